/*
 * Read-only data holder that pairs an integer Status and a message String with a
 * SajobDetailResponseData payload.
 */
package com.norvazo.obvavik.Model

data class SajobDetailResponse(
        val Status: Int,
        val data: SajobDetailResponseData,
        val message: String)
