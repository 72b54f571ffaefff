/*
 * Holds a reply's error number, status, message and list of incident-type entries.
 */
package com.norvazo.obvavik.Model

data class GetIncidentTypeResponse (
    val ErrorNo:Int,
    val Status:Int,
    val data: ArrayList<GetIncidentTypeArray>,
    val message:String
)
