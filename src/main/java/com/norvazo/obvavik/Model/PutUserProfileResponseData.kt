/*
 * Carries the UPDATED string that sits as data inside PutUserProfileResponse.
 */
package com.norvazo.obvavik.Model

data class PutUserProfileResponseData(

	val UPDATED: String
)
