package com.norvazo.obvavik.Model

import java.util.ArrayList

/**
 * Result holder with Status, message and an ArrayList of GetCertResponseData entries; val fixes
 * the reference, but the list contents stay mutable.
 */
data class GetCertResponse(
    val Status: Int,
    val data: ArrayList<GetCertResponseData>,
    val message: String
)
