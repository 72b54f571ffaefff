/*
 * Immutable response that wraps one GetUserProfileResponseData record together with a status code
 * and a message.
 */
package com.norvazo.obvavik.Model

data class GetUserProfileResponse(
    val Status: Int,
    val data: GetUserProfileResponseData,
    val message: String
)
