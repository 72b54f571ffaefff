/*
 * Immutable pair of country code and mobile number strings, compared by value.
 */
package com.norvazo.obvavik.Model

data class VerifyOtpRequest(
    val country_code: String,
    val mobile: String
)
