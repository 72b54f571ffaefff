/*
 * Wraps one immutable string, UPDATED, which PutVmsRetpassResponse carries as its data.
 */
package com.norvazo.obvavik.Model

data class PutVmsRetpassResponseData(
        val UPDATED: String
)
