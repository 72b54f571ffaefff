package com.norvazo.obvavik.Model

import java.util.ArrayList

/**
 * Result holder carrying an ErrorNo code beside Status and message, plus an ArrayList of Clocking
 * entries.
 */
data class GetClockingTagsResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<Clocking>,
    val message: String
)
