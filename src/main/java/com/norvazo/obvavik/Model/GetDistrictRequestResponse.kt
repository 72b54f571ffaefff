/*
 * Holds a district reply: an error number, a list of Location entries, a message and a status.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class GetDistrictRequestResponse (
    val ErrorNo : Int,
    val Location : ArrayList<Location>,
    val Message : String,
    val Status : Int
)
