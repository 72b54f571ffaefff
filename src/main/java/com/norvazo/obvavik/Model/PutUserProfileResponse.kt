/*
 * Wraps a profile update reply with a numeric Status, an UPDATED payload and a message.
 */
package com.norvazo.obvavik.Model

data class PutUserProfileResponse(

	val Status: Int,

	val data: PutUserProfileResponseData,

	val message: String
)
