/*
 * Bundles five non-null strings, soid and secretkey among them, into one support request.
 */
package com.norvazo.obvavik.Model

data class PutAppSupportRequest(val soid:String,val secretkey:String,val msg_title:String,val mobile_number:String,val suggestion:String)
