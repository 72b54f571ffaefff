/*
 * Only soid is required, because secretkey has a default value and a one-argument constructor call
 * compiles.
 */
package com.norvazo.obvavik.Model

class GetDistrictRequest(
    var soid: String,
    var secretkey: String = String()
)
