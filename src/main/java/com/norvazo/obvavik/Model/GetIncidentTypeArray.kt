/*
 * Describes one incident type with a numeric id, a photo string and a title.
 */
package com.norvazo.obvavik.Model

data class GetIncidentTypeArray (
    val id : Int,
    val incident_photo : String,
    val incident_title : String
)
