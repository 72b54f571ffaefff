/*
 * Holds ErrorNo, Status, message and the returned SiteData entries as an ArrayList.
 */
package com.norvazo.obvavik.Model

data class GetSiteListingResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<SiteData>,
    val message: String
)
