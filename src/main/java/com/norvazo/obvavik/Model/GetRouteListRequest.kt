/*
 * Mutable string fields soid, secretkey, said and siteid; a plain class, so it has no generated
 * equals.
 */
package com.norvazo.obvavik.Model

class GetRouteListRequest (
    var soid: String,
    var secretkey: String,
    var said: String,
    var siteid: String
)
