/*
 * Bundles ErrorNo and Status codes, a message and a mutable java.util.ArrayList of
 * SopCategoryArray items.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class GetSopCategoryResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<SopCategoryArray>,
    val message: String
)
