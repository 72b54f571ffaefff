/*
 * Immutable record of one leave type: integer status code, short name and title.
 */
package com.norvazo.obvavik.Model

data class LeaveTypeResponseData(
        val leave_status_code: Int,
        val leave_short_name: String,
        val leave_title: String
)
