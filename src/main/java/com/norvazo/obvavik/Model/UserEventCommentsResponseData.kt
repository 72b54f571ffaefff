/*
 * Holds two non-null strings, GET_COMMENTS and PUT_COMMENTS, nested in UserEventCommentsResponse.
 */
package com.norvazo.obvavik.Model

data class UserEventCommentsResponseData(
    val GET_COMMENTS: String,
    val PUT_COMMENTS: String
)
