/*
 * Immutable record of one incident report: numeric id, plus photo, date, report number, time and
 * type title as strings.
 */
package com.norvazo.obvavik.Model

data class IncidentReportArray(
        val id: Int,
        val incident_photo: String,
        val incident_report_date: String,
        val incident_report_no: String,
        val incident_report_time: String,
        val incident_type_title: String
)
