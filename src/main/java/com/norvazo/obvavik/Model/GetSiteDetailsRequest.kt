/*
 * Bundles the three mutable strings soid, secretkey and said, with no defaults.
 */
package com.norvazo.obvavik.Model

class GetSiteDetailsRequest(
    var soid:String,
    var secretkey:String,
    var said:String
)
