/*
 * Carries a secretkey and a soid as mutable strings for an events request.
 */
package com.norvazo.obvavik.Model

class GetEventsRequest (
    var secretkey : String,
    var soid : String
)
