/*
 * Mutable holder of five strings, from soid and secretkey through to an occurrence date.
 */
package com.norvazo.obvavik.Model

class GetOccurrenceBookRequest(
    var soid: String,
    var secretkey: String,
    var said: String,
    var site_id: String,
    var occurrence_date: String
)
