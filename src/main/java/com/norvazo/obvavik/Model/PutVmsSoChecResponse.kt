/*
 * Has the same shape as PutVmsRetpassResponse, but nests PutVmsSoChecResponseData as its data.
 */
package com.norvazo.obvavik.Model

data class PutVmsSoChecResponse(
        val ErrorNo: Int,
        val Status: Int,
        val data: PutVmsSoChecResponseData,
        val message: String
)
