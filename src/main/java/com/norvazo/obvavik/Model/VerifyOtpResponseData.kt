/*
 * Immutable holder of a mobile number string, a Long OTP code and a status string.
 */
package com.norvazo.obvavik.Model

data class VerifyOtpResponseData(
    val MOBILE_NO: String,
    val OTP_CODE: Long,
    val SMS_STATUS: String
)
