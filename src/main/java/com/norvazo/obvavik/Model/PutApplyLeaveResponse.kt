/*
 * Combines ErrorNo, Status, message and a PutApplyLeaveResponseData holding one UPDATED string.
 */
package com.norvazo.obvavik.Model

data class PutApplyLeaveResponse(val ErrorNo:Int,val Status:Int,val data:PutApplyLeaveResponseData,val message:String)
