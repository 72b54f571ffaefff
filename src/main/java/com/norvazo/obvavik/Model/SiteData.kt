/*
 * Immutable data class holding a site's id, image string and name, compared by value.
 */
package com.norvazo.obvavik.Model

data class SiteData(
    val id: Int,
    val site_image: String,
    val site_name: String
)
