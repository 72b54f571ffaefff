/*
 * Immutable result that pairs ErrorNo, Status and message with a list of GetOccurrence entries.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class GetOccurrenceBookResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<GetOccurrence>,
    val message: String
)
