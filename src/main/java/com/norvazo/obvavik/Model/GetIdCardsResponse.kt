/*
 * Holds an ID card reply: a status, a single data record and a message.
 */
package com.norvazo.obvavik.Model

data class GetIdCardsResponse(
    val Status : Int,
	val data : GetIdCardsResponseData,
    val message: String
)
