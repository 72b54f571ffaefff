/*
 * Holds one chat list row's job, company and message fields, which can be changed, and compares by
 * identity, not value.
 */
package com.norvazo.obvavik.Model

class ChatListModel(
    var JOB_ID: Int,
    var COMPANY_LOGO: String,
    var COMPANY_NAME: String,
    var COMPANY_GRADE: String,
    var COMPANY_ASSIGNMENT: String,
    var COMPANY_ASSIGNMENT_TYPE: String,
    var EMPLOYMENT_TYPE: String,
    var MSG_DATE: String,
    var MSG_TIME: String,
    var MSG_STATUS: Int,
    var ErrorNo: Int
)
