/*
 * Groups four mutable strings; as a plain class, instances compare by identity.
 */
package com.norvazo.obvavik.Model

class UserEventCommentsRequest(
    var soid: String,
    var secretkey: String,
    var event_id: String,
    var comments: String
)
