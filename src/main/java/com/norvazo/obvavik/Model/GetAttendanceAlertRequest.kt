/*
 * Carries the soid, said, secretkey and month for an attendance alert query.
 */
package com.norvazo.obvavik.Model

class GetAttendanceAlertRequest(
    var soid: String,
    var secretkey: String,
    var said: String,
    var month: String
)
