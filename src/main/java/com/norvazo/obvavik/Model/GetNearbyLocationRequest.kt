/*
 * Mutable request holder where secretkey defaults to empty, so callers may pass only soid.
 */
package com.norvazo.obvavik.Model

class GetNearbyLocationRequest(
    var soid: String,
    var secretkey: String = ""
)
