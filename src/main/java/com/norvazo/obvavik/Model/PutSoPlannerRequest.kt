/*
 * Plain mutable class rather than a data class, holding eight String fields, with available_dates
 * kept as one string.
 */
package com.norvazo.obvavik.Model

class PutSoPlannerRequest(
    var soid: String,
    var secretkey: String,
    var available_for: String,
    var pwm_grade: String,
    var shift: String,
    var my_location: String,
    var remarks: String,
    var available_dates: String
)
