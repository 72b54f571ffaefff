/*
 * Immutable result with error number, status, message and a java.util.ArrayList of leave-type
 * entries.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class LeaveTypeResponse(
        val ErrorNo: Int,
        val Status: Int,
        val data: ArrayList<LeaveTypeResponseData>,
        val message: String
)
