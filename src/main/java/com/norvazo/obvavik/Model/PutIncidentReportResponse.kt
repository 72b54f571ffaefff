/*
 * Holds the result of an incident report update, with the same ErrorNo, Status, data and message
 * layout as the attendance response.
 */
package com.norvazo.obvavik.Model

data class PutIncidentReportResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: PutIncidentReportResponseData,
    val message: String
)
