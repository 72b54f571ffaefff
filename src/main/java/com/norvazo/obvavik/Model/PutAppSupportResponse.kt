/*
 * Holds ErrorNo, Status, Message and a payload that carries one CCID integer.
 */
package com.norvazo.obvavik.Model

data class PutAppSupportResponse(val ErrorNo:Int,val Status:Int,val data:PutAppSupportResponseData,val Message:String)
