/*
 * Wraps an integer Status, a message and an UploadPlrdCardResponseData payload.
 */
package com.norvazo.obvavik.Model

data class UploadPlrdCardResponse(
    val Status: Int,
    val data: UploadPlrdCardResponseData,
    val message: String
)
