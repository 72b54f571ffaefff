/*
 * Immutable value pairing an occurrence subject string with its integer id.
 */
package com.norvazo.obvavik.Model

data class OccurrenceSubject(
        val occurrence_subject: String,
        val occurrence_subject_id: Int)
