/*
 * Mutable request holder whose secretkey defaults to an empty string, so it can be built from soid
 * alone.
 */
package com.norvazo.obvavik.Model

class SogetmsgRequest(
    var soid: String,
    var secretkey: String = ""
)
