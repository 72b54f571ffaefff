/*
 * Holds front and back photo strings and an integer verified value for each of the nric and plrd
 * cards.
 */
package com.norvazo.obvavik.Model

data class GetIdCardsResponseData(
    val emp_nric_photo_front : String,
	val emp_nric_photo_back : String,
    val emp_plrd_verified: Int,
	val emp_plrd_photo_back : String,
	val emp_plrd_photo_front : String,
	val emp_nric_verified : Int
)
