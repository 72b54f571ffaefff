/*
 * Holds the single handbook file value as a non-null string.
 */
package com.norvazo.obvavik.Model

data class HandbookResponseData(
        val HANDBOOK_FILE: String
)
