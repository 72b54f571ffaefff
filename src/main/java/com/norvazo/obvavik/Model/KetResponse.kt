/*
 * Immutable result combining error number, message, status and a single KetResponseData payload.
 */
package com.norvazo.obvavik.Model

data class KetResponse(
        val ErrorNo: Int,
        val Message: String,
        val Status: Int,
        val data: KetResponseData
)
