/*
 * Holds soid, secretkey, said and occurrence_id as mutable strings that can be reassigned after
 * construction.
 */
package com.norvazo.obvavik.Model

class DeleteOccurrenceRequest(var soid: String, var secretkey: String, var said: String, var occurrence_id: String) {
}
