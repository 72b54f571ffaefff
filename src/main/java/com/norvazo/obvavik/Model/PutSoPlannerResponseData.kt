/*
 * Holds the single UPDATED string returned by a planner update.
 */
package com.norvazo.obvavik.Model

data class PutSoPlannerResponseData(

    val UPDATED: String
)
