/*
 * Bundles soid, secretkey, said, siteid and routeid as mutable strings for schedule listing.
 */
package com.norvazo.obvavik.Model

class GetScheduleListRequest (

    var soid:String,
    var secretkey:String,
    var said:String,
    var siteid:String,
    var routeid:String
)
