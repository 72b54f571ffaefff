/*
 * Holds a visitor-pass reply: error number, status, message and one non-null detail record.
 */
package com.norvazo.obvavik.Model

data class GetVmsVisitorPassResponse(
        val ErrorNo: Int,
        val Status: Int,
        val data: GetVmsVisitorPassResponseData,
        val message: String
)
