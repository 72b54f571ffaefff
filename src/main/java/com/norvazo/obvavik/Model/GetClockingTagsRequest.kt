package com.norvazo.obvavik.Model

/**
 * Mutable holder of six string identifiers; unlike the shorter request classes, secretkey has no
 * default, so every argument must be given.
 */
class GetClockingTagsRequest(
    var soid: String,
    var secretkey: String,
    var said: String,
    var siteid: String,
    var routeid: String,
    var scheduleid: String
) {
}
