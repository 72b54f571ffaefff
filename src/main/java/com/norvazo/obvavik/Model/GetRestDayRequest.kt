/*
 * Mutable string fields soid, secretkey, said and month; a plain class, so it has no generated
 * equals.
 */
package com.norvazo.obvavik.Model

class GetRestDayRequest(
	var soid: String,
	var secretkey: String,
	var said: String,
	var month: String
)
