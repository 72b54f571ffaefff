/*
 * Carries the DATE, TIME and UPDATED values of a clocking transaction, all kept as strings rather
 * than parsed types.
 */
package com.norvazo.obvavik.Model

data class PutClockingTransactionResponseData(
    val DATE: String,
    val TIME: String,
    val UPDATED: String
)
