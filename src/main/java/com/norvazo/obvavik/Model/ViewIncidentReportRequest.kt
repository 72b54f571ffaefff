/*
 * Carries three mutable strings, soid, secretkey and said, none defaulted or validated.
 */
package com.norvazo.obvavik.Model

class ViewIncidentReportRequest(
    var soid:String,
    var secretkey:String,
    var said:String
)
