/*
 * Pairs ErrorNo, Message and Status with a mutable ArrayList of Companylist entries.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class CompanylistResponse(
        val ErrorNo: Int,
        val Message: String,
        val Status: Int,
        val data: ArrayList<Companylist>
)
