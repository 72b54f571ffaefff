/*
 * Immutable record of one company's grade, logo, name and SA_ID strings; CompanylistResponse
 * carries a list of these.
 */
package com.norvazo.obvavik.Model

data class Companylist(
    val COMPANY_GRADE: String,
    val COMPANY_LOGO: String,
    val COMPANY_NAME: String,
    val SA_ID: String
)
