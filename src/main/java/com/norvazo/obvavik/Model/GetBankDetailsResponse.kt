package com.norvazo.obvavik.Model

/**
 * Immutable result holder pairing a Status code and message with a single
 * GetBankDetailsResponseData object.
 */
data class GetBankDetailsResponse(
    val Status: Int,
    val data: GetBankDetailsResponseData,
    val message: String
)
