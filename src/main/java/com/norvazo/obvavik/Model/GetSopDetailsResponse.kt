/*
 * Immutable response holding an error number, a status, a message and a list of PdfListArray
 * entries.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class GetSopDetailsResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<PdfListArray>,
    val message: String
)
