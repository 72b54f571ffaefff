/*
 * Immutable record of one occurrence, with its date, time, subject and notes all kept as strings.
 */
package com.norvazo.obvavik.Model

data class GetOccurrence(
    val id: Int,
    val occurrence_date: String,
    val occurrence_notes: String,
    val occurrence_serial_no: Int,
    val occurrence_subject: String,
    val occurrence_time: String
)
