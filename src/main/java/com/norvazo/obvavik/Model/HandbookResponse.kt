/*
 * Wraps a handbook reply: error number, message, status and one file record.
 */
package com.norvazo.obvavik.Model

data class HandbookResponse(
        val ErrorNo: Int,
        val Message: String,
        val Status: Int,
        val data: HandbookResponseData
)
