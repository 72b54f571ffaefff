/*
 * Wraps the UPDATED string nested inside a bank details update response.
 */
package com.norvazo.obvavik.Model

data class PutBankDetailsResponseData(
    val UPDATED: String
)
