/*
 * Holds a list of rest-day entries with integer error and status codes and a message.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class GetRestDayResponse(
	val ErrorNo: Int,
	val Status: Int,
	val data: ArrayList<GetRestDayResponseData>,
	val message: String
)
