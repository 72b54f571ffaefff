/*
 * Response model with ErrorNo and Status integer codes, a message, and an OccurrenceBookData
 * payload.
 */
package com.norvazo.obvavik.Model

data class PutOccurrenceBookResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: OccurrenceBookData,
    val message: String
)
