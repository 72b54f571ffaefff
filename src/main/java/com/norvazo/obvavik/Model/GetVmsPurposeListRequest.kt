/*
 * Plain class rather than a data class, so equality is by reference; callers may omit secretkey,
 * which then defaults to String().
 */
package com.norvazo.obvavik.Model

class GetVmsPurposeListRequest(
    var soid: String,
    var secretkey: String = String(),
)
