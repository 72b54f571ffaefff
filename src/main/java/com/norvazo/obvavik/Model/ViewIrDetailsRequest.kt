/*
 * Holds ViewIncidentReportRequest's three strings plus incident_id, all four mutable and required.
 */
package com.norvazo.obvavik.Model

class ViewIrDetailsRequest(
    var soid:String,
    var secretkey:String,
    var said:String,
    var incident_id:String
)
