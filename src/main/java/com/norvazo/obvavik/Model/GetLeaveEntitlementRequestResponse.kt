/*
 * Holds a leave reply: codes, message, balance, entitlement and a list of dated entries.
 */
package com.norvazo.obvavik.Model

data class GetLeaveEntitlementRequestResponse(
    val ErrorNo: Int,
    val Status: Int,
    val balance: Balance,
    val data: ArrayList<GetLeaveEntitlementRequestResponseData>,
    val entitlement: Entitlement,
    val message: String
)
