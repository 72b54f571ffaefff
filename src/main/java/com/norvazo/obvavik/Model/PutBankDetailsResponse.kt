/*
 * Holds the result of a bank details update. Unlike the attendance response, it has no ErrorNo
 * field.
 */
package com.norvazo.obvavik.Model

data class PutBankDetailsResponse(
    val Status: Int,
    val data: PutBankDetailsResponseData,
    val message: String
)
