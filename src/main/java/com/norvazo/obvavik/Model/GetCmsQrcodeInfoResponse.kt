package com.norvazo.obvavik.Model

/**
 * Immutable result holder with ErrorNo, Status and message around one GetCmsQrcodeInfoResponseData
 * object.
 */
data class GetCmsQrcodeInfoResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: GetCmsQrcodeInfoResponseData,
    val message: String
)
