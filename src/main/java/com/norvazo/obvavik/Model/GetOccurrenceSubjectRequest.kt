/*
 * Mutable holder of just two strings, soid and secretkey, with no other fields.
 */
package com.norvazo.obvavik.Model

class GetOccurrenceSubjectRequest(
    var soid: String,
    var secretkey: String
)
