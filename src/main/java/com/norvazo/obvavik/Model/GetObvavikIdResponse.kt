/*
 * Bundles an integer Status, a message and one GetObvavikIdResponseData payload.
 */
package com.norvazo.obvavik.Model

data class GetObvavikIdResponse(
    val Status: Int,
    val data: GetObvavikIdResponseData,
    val message: String
)
