/*
 * Wraps the single UPDATED string nested inside an attendance update response.
 */
package com.norvazo.obvavik.Model

data class PutAttendanceResponseData(
    val UPDATED: String
)
