/*
 * Immutable record of one incident's details: numeric id, photo, seven numbered points, date,
 * time, report number, reporter, severity, site and type title.
 */
package com.norvazo.obvavik.Model

/**
 * Every property except id is a non-null String, and equals, hashCode, toString and copy cover all
 * sixteen fields.
 */
data class ViewIrDetailsResponseData(
    val id: Int,
    val incident_photo: String,
    val incident_point1: String,
    val incident_point2: String,
    val incident_point3: String,
    val incident_point4: String,
    val incident_point5: String,
    val incident_point6: String,
    val incident_point7: String,
    val incident_report_date: String,
    val incident_report_no: String,
    val incident_report_time: String,
    val incident_reported_by: String,
    val incident_severity: String,
    val incident_site_name: String,
    val incident_type_title: String
)
