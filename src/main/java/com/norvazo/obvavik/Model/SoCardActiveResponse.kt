/*
 * Immutable data class grouping status and error codes, a message and a nested
 * SoCardActiveResponseData payload.
 */
package com.norvazo.obvavik.Model

data class SoCardActiveResponse(
    val Status: Int,
    val ErrorNo: Int,
    val data: SoCardActiveResponseData,
    val Message: String
)
