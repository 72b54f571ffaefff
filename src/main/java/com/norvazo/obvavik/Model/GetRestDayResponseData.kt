/*
 * One rest-day entry; every field is a string except the integer status.
 */
package com.norvazo.obvavik.Model

data class GetRestDayResponseData(
	val calendar_date: String,
	val emp_leave_description: String,
	val entitlements: String,
	val leave_approved_by: String,
	val rest_day_working: String,
	val status: Int
)
