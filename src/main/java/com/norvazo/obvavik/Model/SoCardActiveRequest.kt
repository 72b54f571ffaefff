/*
 * Plain class rather than data class, so instances compare by reference and have no copy method.
 */
package com.norvazo.obvavik.Model

class SoCardActiveRequest(
    var soid: String,
    var secretkey: String,
    var which_card: String
)
