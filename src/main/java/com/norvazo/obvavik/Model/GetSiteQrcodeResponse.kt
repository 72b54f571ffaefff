package com.norvazo.obvavik.Model

// JSON Response SiteQR Code to ArrayList
data class GetSiteQrcodeResponse(

    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<GetSiteQrcodeResponseData>,
    val message: String

)
