/*
 * Mutable holder with eleven string properties, all starting empty, set one by one after the
 * no-argument constructor.
 */
package com.norvazo.obvavik.Model

class Sosignup2Request {
    var country_code: String = ""
    var otp_verified: String = ""
    var mobile: String = ""
    var model: String = ""
    var otp_code: String = ""
    var deviceid: String = ""
    var version: String = ""
    var platform: String = ""
    var manufacturer: String = ""
    /**
     * Coordinates are strings, so numeric values must be converted to text first.
     */
    var longitude: String = ""
    var latitude: String = ""
}
