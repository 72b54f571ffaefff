/*
 * Pass reply whose status field is lowercase, unlike Status in the other response classes.
 */
package com.norvazo.obvavik.Model

data class PutVmsIpassRequestResponse(

	val data: PutVmsIpassRequestResponseData,

	val message: String,

	val status: Int
)
