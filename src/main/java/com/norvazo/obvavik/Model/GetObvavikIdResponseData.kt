/*
 * Holds two read-only strings, emp_so_id and emp_id_card, with value-based equality.
 */
package com.norvazo.obvavik.Model

data class GetObvavikIdResponseData(
    val emp_so_id: String,
    val emp_id_card: String
)
