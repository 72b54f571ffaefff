/*
 * Immutable wrapper around one string, KET_PDF_FILE, with value-based equality and copy().
 */
package com.norvazo.obvavik.Model

data class KetResponseData(
        val KET_PDF_FILE: String
)
