/*
 * Immutable result that pairs ErrorNo, Status and message with a list of PayslipData entries.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class GetPayslipResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<PayslipData>,
    val message: String
)
