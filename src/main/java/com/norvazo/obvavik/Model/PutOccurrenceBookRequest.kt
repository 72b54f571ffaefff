/*
 * Plain mutable class rather than a data class, so it gets no generated equals, copy or toString;
 * all twelve fields, dates, sequence and coordinates included, are Strings.
 */
package com.norvazo.obvavik.Model

class PutOccurrenceBookRequest(var soid: String, var secretkey: String, var said: String, var site_id: String, var occurrence_date: String, var occurrence_seq: String,
                               var occurrence_time: String, var occurrence_subject_id: String, var occurrence_subject: String,
                               var occurrence_notes: String, var longitude: String, var latitude: String)
