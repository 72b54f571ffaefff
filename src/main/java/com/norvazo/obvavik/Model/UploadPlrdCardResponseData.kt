/*
 * Carries one string, image, as the data payload of UploadPlrdCardResponse.
 */
package com.norvazo.obvavik.Model

data class UploadPlrdCardResponseData(
    val image: String
)
