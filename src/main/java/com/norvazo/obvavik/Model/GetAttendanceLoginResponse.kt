package com.norvazo.obvavik.Model

/**
 * Wraps an attendance login reply holding a single GetAttendanceData, not a list.
 */
data class GetAttendanceLoginResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: GetAttendanceData,
    val message: String
)
