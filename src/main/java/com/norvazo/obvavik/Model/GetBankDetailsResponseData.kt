/*
 * Immutable holder of the emp_account_no and emp_bank_name strings nested inside
 * GetBankDetailsResponse.
 */
package com.norvazo.obvavik.Model

data class GetBankDetailsResponseData(
    val emp_account_no: String,
    val emp_bank_name: String
)
