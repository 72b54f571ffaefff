/*
 * Immutable response with a status, an error number and a message, alongside separate
 * VisitorPurpose and VisitorType lists.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class GetVmsPurposeListResponse(
    val ErrorNo: Int,
    val Message: String,
    val Status: Int,
    val Visitor_Purpose: ArrayList<VisitorPurpose>,
    val Visitor_Type: ArrayList<VisitorType>
)
