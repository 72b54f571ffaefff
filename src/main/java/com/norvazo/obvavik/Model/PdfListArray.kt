/*
 * Immutable record with id, title, description, cover image and PDF strings.
 */
package com.norvazo.obvavik.Model

data class PdfListArray(
        val id: Int,
        val sop_cover_image: String,
        val sop_description: String,
        val sop_pdfiles: String,
        val sop_title: String

)
