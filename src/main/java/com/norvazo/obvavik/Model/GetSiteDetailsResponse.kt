package com.norvazo.obvavik.Model

// JSON Response GetSite Details
data class GetSiteDetailsResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<SiteDetailsTypeArray>,
    val message: String
)
