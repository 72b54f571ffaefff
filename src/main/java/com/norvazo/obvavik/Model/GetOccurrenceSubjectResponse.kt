/*
 * Immutable result that pairs ErrorNo, Status and message with a list of OccurrenceSubject items.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class GetOccurrenceSubjectResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<OccurrenceSubject>,
    val message: String
)
