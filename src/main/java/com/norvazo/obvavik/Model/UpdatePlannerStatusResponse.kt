package com.norvazo.obvavik.Model

/**
 * data holds a single UpdatePlannerStatusResponseData object, not a list.
 */
data class UpdatePlannerStatusResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: UpdatePlannerStatusResponseData,
    val message: String
)
