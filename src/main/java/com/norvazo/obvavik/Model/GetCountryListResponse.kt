/*
 * Wraps an integer status, a message and a mutable list of country entries.
 */
package com.norvazo.obvavik.Model

data class GetCountryListResponse(
    val Status: Int,
    val data: ArrayList<GetCountryListResponseData>,
    val message: String
)
