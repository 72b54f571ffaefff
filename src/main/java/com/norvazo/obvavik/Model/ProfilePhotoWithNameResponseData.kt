/*
 * Groups three non-null strings, image, name and toneplay, into one value.
 */
package com.norvazo.obvavik.Model

data class ProfilePhotoWithNameResponseData(val image:String,val name:String,val toneplay:String)
