/*
 * Immutable data class describing one category by id, image string and title.
 */
package com.norvazo.obvavik.Model

data class SopCategoryArray(
    val id: Int,
    val sop_category_image: String,
    val sop_category_title: String
)
