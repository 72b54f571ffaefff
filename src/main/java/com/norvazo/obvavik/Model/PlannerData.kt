/*
 * Immutable planner record holding availability, location, shift, remarks and SO details.
 */
package com.norvazo.obvavik.Model

/**
 * Data class equality compares all eleven fields, so records differing only by REC_ID are unequal.
 */
data class PlannerData(
        val AVAILABLE_DATE: String,
        val AVAILABLE_FOR: String,
        val AVAILABLE_STATUS: Int,
        val MY_LOCATION: String,
        val PWM_GRADE: String,
        val REC_ID: Int,
        val REMARKS: String,
        val SHIFT: String,
        val SO_FULL_NAME: String,
        val SO_MOBILE: String,
        val SO_PHOTO: String
)
