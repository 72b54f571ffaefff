/*
 * Wraps a single UPDATED string that DeleteOccurrenceResponse exposes as its data field.
 */
package com.norvazo.obvavik.Model

data class DeleteOccurrenceData(
    val UPDATED: String
)
