/*
 * Pairs an integer Status and message with one ProfilePhotoWithNameResponseData payload.
 */
package com.norvazo.obvavik.Model

data class ProfilePhotoWithNameResponse(val Status:Int,val message:String,val data:ProfilePhotoWithNameResponseData)
