/*
 * Payload holding a single UPDATED string, carried as the data field of PutNearbyLocationResponse.
 */
package com.norvazo.obvavik.Model

data class PutNearbyLocationResponseData(
        val UPDATED: String
)
