/*
 * Request carrying soid, secretkey and said, all held as mutable strings.
 */
package com.norvazo.obvavik.Model

class GetIncidentTypeRequest (
    var soid : String,
    var secretkey : String,
    var said : String
)
