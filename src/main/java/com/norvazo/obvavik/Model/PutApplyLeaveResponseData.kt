/*
 * Wraps a single UPDATED string as the payload of PutApplyLeaveResponse.
 */
package com.norvazo.obvavik.Model

data class PutApplyLeaveResponseData(val UPDATED:String)
