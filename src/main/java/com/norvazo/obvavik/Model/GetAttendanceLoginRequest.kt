/*
 * Carries soid, said, secretkey, site_id and occurrence_date for an attendance login query.
 */
package com.norvazo.obvavik.Model

class GetAttendanceLoginRequest(
    var soid: String,
    var secretkey: String,
    var said: String,
    var site_id: String,
    var occurrence_date: String
)
