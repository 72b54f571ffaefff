/*
 * Wraps an attendance alert reply: error number, status, message and an AttendanceAlertArray list.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class GetAttendanceAlertResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<AttendanceAlertArray>,
    val message: String
)
