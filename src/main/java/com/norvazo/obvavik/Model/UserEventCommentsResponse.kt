/*
 * Pairs an integer Status and message with a UserEventCommentsResponseData payload.
 */
package com.norvazo.obvavik.Model

data class UserEventCommentsResponse(
    val Status: Int,
    val data: UserEventCommentsResponseData,
    val message: String
)
