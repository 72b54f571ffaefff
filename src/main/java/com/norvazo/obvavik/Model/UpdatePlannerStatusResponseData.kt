/*
 * Data class holding one non-null string, UPDATED, compared by value.
 */
package com.norvazo.obvavik.Model

data class UpdatePlannerStatusResponseData(
    val UPDATED: String
)
