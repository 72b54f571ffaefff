/*
 * Wraps one immutable string, UPDATED, which PutVmsSoChecResponse carries as its data.
 */
package com.norvazo.obvavik.Model

data class PutVmsSoChecResponseData(
        val UPDATED: String
)
