/*
 * Immutable data class of route fields, where equality compares all five values.
 */
package com.norvazo.obvavik.Model

data class RouteList(
    val id: Int,
    val no_of_points: Int,
    val route_desc: String,
    val route_image: String,
    val route_tag: String
)
