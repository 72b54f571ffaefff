/*
 * Holds a distance as an Int, plus the district and postal code as strings.
 */
package com.norvazo.obvavik.Model

data class GetNearbyLocationResponseData(
    val EMP_DISTANCE: Int,
    val EMP_DISTRICT: String,
    val EMP_POSTAL_CODE: String
)
