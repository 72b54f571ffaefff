/*
 * Mutable request holding soid and secretkey; as a data class, two requests with equal fields are
 * equal.
 */
package com.norvazo.obvavik.Model

data class GetUserProfileRequest(
    var soid:String,
    var secretkey:String
)
