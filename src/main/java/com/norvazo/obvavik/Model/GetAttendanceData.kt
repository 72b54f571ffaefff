/*
 * Pairs an integer ISLOGIN flag with an UPDATED value kept as text.
 */
package com.norvazo.obvavik.Model

data class GetAttendanceData(
    val ISLOGIN: Int,
    val UPDATED: String
)
