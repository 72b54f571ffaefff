/*
 * Immutable result pairing ErrorNo, Status and message with a list of IncidentReportArray items.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class ViewIncidentReportResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<IncidentReportArray>,
    val message: String
)
