/*
 * Immutable value holding status, error number, message and a nested sign-in payload.
 */
package com.norvazo.obvavik.Model

data class CheckattendanceSigninResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: CheckattendanceSigninResponseData,
    val message: String
)
