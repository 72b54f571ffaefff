/*
 * Immutable holder for a single UPDATED string, with value-based equality and copy().
 */
package com.norvazo.obvavik.Model

data class OccurrenceBookData(
        val UPDATED: String
)
