/*
 * Holds one attendance record's date, in and out times, duration, shift and site.
 */
package com.norvazo.obvavik.Model

data class AttendanceAlertArray(
    val calendar_date: String,
    val date_time_in: String,
    val date_time_out: String,
    val duration: String,
    val emp_shift: String,
    val id: Int,
    val site_name: String
)
