/*
 * Mutable holder of four strings: soid, secretkey, said and a month value kept as text.
 */
package com.norvazo.obvavik.Model

class GetPayslipRequest(
    var soid: String,
    var secretkey: String,
    var said: String,
    var month: String
)
