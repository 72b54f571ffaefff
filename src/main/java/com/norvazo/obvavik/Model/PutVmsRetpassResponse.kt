/*
 * Groups an error number, a status, a nested data object and a message as immutable values.
 */
package com.norvazo.obvavik.Model

data class PutVmsRetpassResponse(
        val ErrorNo: Int,
        val Status: Int,
        val data: PutVmsRetpassResponseData,
        val message: String
)
