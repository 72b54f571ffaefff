/*
 * Groups soid, secretkey, event_id and status as mutable strings; identity equality.
 */
package com.norvazo.obvavik.Model

class UserEventLikeRequest(
    var soid: String,
    var secretkey: String,
    var event_id: String,
    var status: String
)
