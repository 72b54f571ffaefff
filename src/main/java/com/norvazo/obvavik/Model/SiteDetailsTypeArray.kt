/*
 * Immutable data class pairing a site id with its name, compared by value.
 */
package com.norvazo.obvavik.Model

data class SiteDetailsTypeArray(
    val id: Int,
    val site_name: String
)
