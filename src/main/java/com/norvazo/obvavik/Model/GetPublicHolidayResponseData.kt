/*
 * One holiday entry whose date, day, image path and working fields are all strings.
 */
package com.norvazo.obvavik.Model

data class GetPublicHolidayResponseData(
	val holiday_description: String,
	val holiday_img_path: String,
	val public_holiday_date: String,
	val public_holiday_day: String,
	val public_holiday_working: String
)
