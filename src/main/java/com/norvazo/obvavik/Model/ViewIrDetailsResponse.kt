/*
 * Mirrors ViewIncidentReportResponse, but its data list holds ViewIrDetailsResponseData entries
 * instead.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class ViewIrDetailsResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<ViewIrDetailsResponseData>,
    val message: String
)
