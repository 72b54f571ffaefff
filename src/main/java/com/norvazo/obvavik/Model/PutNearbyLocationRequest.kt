/*
 * Sends district, postal code and distance together with soid and secretkey. Note that my_distance
 * is typed as a String, not a number.
 */
package com.norvazo.obvavik.Model

class PutNearbyLocationRequest(
    var soid: String,
    var secretkey: String,
    var my_district: String,
    var my_postal_code: String,
    var my_distance: String
)
