/*
 * Response model pairing an integer Status code and a message with a PutNearbyLocationResponseData
 * payload.
 */
package com.norvazo.obvavik.Model

data class PutNearbyLocationResponse(
        val Status: Int,
        val data: PutNearbyLocationResponseData,
        val message: String
)
