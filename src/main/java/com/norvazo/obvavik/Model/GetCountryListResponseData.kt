/*
 * Holds one country entry as four strings, with its order kept as text.
 */
package com.norvazo.obvavik.Model

data class GetCountryListResponseData(
    val country_code: String,
    val country_flag: String,
    val country_name: String,
    val country_order: String
)
