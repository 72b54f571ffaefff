/*
 * Holds a list of holiday entries with integer error and status codes and a message.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class GetPublicHolidayResponse(
	val ErrorNo: Int,
	val Status: Int,
	val data: ArrayList<GetPublicHolidayResponseData>,
	val message: String
)
