/*
 * Response model pairing an integer Status code and a message with a PutResultsResponseData
 * payload.
 */
package com.norvazo.obvavik.Model

data class PutResultsResponse(
    val Status: Int,
    val data: PutResultsResponseData,
    val message: String
)
