/*
 * Holds the result of a clocking transaction. Its status property is lowercase, unlike Status in
 * the other responses.
 */
package com.norvazo.obvavik.Model

data class PutClockingTransactionResponse(
    val data: PutClockingTransactionResponseData,
    val message: String,
    val status: Int
)
