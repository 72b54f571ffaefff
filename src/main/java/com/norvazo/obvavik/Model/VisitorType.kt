/*
 * Holds one visitor type entry, pairing a sort order with a title.
 */
package com.norvazo.obvavik.Model

data class VisitorType(val ORDER: Int, val TITLE_NAME : String)
