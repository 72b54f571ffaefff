/*
 * Holds one visitor purpose entry, pairing a sort order with a title.
 */
package com.norvazo.obvavik.Model

data class VisitorPurpose(val ORDER: Int, val TITLE_NAME : String)
