/*
 * Holds one schedule entry as an immutable value of five read-only fields.
 */
package com.norvazo.obvavik.Model

data class Schedule(
    val clocking_patrol: String,
    val clocking_patrol_time: String,
    val days: String,
    val id: Int,
    val schedule_image: String
)
