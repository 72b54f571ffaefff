/*
 * Combines an integer Status, a message and a UserEventLikeResponseData payload.
 */
package com.norvazo.obvavik.Model

data class UserEventLikeResponse(
    val Status: Int,
    val data: UserEventLikeResponseData,
    val message: String
)
