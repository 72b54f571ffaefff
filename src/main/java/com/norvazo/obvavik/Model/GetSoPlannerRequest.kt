/*
 * Holds a soid and a secretkey in mutable fields; the secretkey may be left out when constructing.
 */
package com.norvazo.obvavik.Model

class GetSoPlannerRequest(
    var soid:String,
    var secretkey:String=""
) {
}
