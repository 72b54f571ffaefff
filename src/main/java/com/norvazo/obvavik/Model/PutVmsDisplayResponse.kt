/*
 * Display reply that pairs a numeric Status and a message with a list of VMSData.
 */
package com.norvazo.obvavik.Model

data class PutVmsDisplayResponse(

	val Status: Int,

	val data: ArrayList<VMSData>,

	val message: String
)
