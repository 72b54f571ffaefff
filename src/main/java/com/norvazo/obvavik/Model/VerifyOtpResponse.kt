/*
 * Immutable result with integer status, message, Long error number and a nested
 * VerifyOtpResponseData.
 */
package com.norvazo.obvavik.Model

data class VerifyOtpResponse(
    val Status: Int,
    val Message: String,
    val ErrorNo: Long,
    val data: VerifyOtpResponseData
)
