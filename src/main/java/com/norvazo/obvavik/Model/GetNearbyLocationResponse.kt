/*
 * Holds a status, a message and a single location data object rather than a list.
 */
package com.norvazo.obvavik.Model

data class GetNearbyLocationResponse(
    val Status: Int,
    val data: GetNearbyLocationResponseData,
    val message: String
)
