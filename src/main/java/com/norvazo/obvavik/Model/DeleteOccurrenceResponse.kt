/*
 * Pairs ErrorNo and Status with DeleteOccurrenceData; the text field is lowercase message, unlike
 * Message in CompanylistResponse.
 */
package com.norvazo.obvavik.Model

data class DeleteOccurrenceResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: DeleteOccurrenceData,
    val message: String
)
