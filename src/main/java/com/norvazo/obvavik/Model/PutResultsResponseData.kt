/*
 * Payload holding a single UPDATE string, carried as the data field of PutResultsResponse.
 */
package com.norvazo.obvavik.Model

data class PutResultsResponseData(
    val UPDATE: String
)
