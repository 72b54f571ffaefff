/*
 * Pairs ErrorNo, Status and lowercase message with a DeleteSoPlannerResponseData payload.
 */
package com.norvazo.obvavik.Model

data class DeleteSoPlannerResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: DeleteSoPlannerResponseData,
    val message: String
)
