/*
 * Payload of PutVmsIpassRequestResponse: DATE, TIME and UPDATED strings, a Long PASS_ID and an Int
 * VMS_ID.
 */
package com.norvazo.obvavik.Model

data class PutVmsIpassRequestResponseData(

	val DATE: String,

	val PASS_ID: Long,

	val TIME: String,

	val UPDATED: String,

	val VMS_ID: Int
)
