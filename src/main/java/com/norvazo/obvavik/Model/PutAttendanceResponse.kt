/*
 * Holds the result of an attendance update: the ErrorNo and Status codes, a nested payload and a
 * message.
 */
package com.norvazo.obvavik.Model

data class PutAttendanceResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: PutAttendanceResponseData,
    val message: String
)
