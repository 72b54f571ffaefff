/*
 * Holds three mutable strings; as a plain class, not a data class, its equality compares identity.
 */
package com.norvazo.obvavik.Model

class GetLeaveEntitlementRequest(
    var soid: String,
    var secretkey: String,
    var said: String
)
