/*
 * Mutable holder of three strings, soid, secretkey and said, with no date or month field.
 */
package com.norvazo.obvavik.Model

class GetPublicHolidayRequest(
    var soid: String,
    var secretkey: String,
    var said: String
)
