/*
 * Single-property immutable data class nested in SoCardActiveResponse as its data field.
 */
package com.norvazo.obvavik.Model

data class SoCardActiveResponseData(val UPDATED: String)
