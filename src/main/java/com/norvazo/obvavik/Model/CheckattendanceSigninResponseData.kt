/*
 * Immutable value carrying a login indicator, site id, site name and update text.
 */
package com.norvazo.obvavik.Model

data class CheckattendanceSigninResponseData(
    val ISLOGIN: Int,
    val SITEID: Int,
    val UPDATED: String,
    val SITENAME: String
)
