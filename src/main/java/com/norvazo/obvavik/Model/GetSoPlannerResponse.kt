/*
 * Bundles ErrorNo and Status codes, a message and a mutable java.util.ArrayList of PlannerData
 * entries.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class GetSoPlannerResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<PlannerData>,
    val message: String
)
