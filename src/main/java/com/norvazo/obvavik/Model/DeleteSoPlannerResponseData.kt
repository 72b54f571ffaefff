/*
 * Wraps a single UPDATED string, the same shape as DeleteOccurrenceData but a separate type.
 */
package com.norvazo.obvavik.Model

data class DeleteSoPlannerResponseData(
    val UPDATED: String
)
