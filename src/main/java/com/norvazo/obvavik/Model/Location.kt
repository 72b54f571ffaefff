/*
 * Immutable pair of an integer ORDER and a TITLE_NAME string, compared by value.
 */
package com.norvazo.obvavik.Model

data class Location(
        val ORDER: Int,
        val TITLE_NAME: String
)
