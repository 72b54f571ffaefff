/*
 * One dated leave entry, with entitlements kept as a String and status as an Int.
 */
package com.norvazo.obvavik.Model

data class GetLeaveEntitlementRequestResponseData(
    val calendar_date: String,
    val emp_leave_description: String,
    val entitlements: String,
    val status: Int,
    val leave_approved_by: String
)
