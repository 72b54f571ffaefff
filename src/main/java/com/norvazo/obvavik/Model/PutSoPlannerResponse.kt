/*
 * Response model with ErrorNo and Status integer codes, a message, and a PutSoPlannerResponseData
 * payload.
 */
package com.norvazo.obvavik.Model

data class PutSoPlannerResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: PutSoPlannerResponseData,
    val message: String
)
