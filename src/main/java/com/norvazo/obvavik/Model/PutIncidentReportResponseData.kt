/*
 * Wraps the UPDATED string nested inside an incident report response.
 */
package com.norvazo.obvavik.Model

data class PutIncidentReportResponseData(
    val UPDATED: String
)
