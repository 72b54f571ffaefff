/*
 * Holds an integer id and five non-null strings, nested in UserEventLikeResponse.
 */
package com.norvazo.obvavik.Model

data class UserEventLikeResponseData(
    val created_at: String,
    val event_id_fk: String,
    val id: Int,
    val so_id_fk: String,
    val status: String,
    val updated_at: String
)
