/*
 * Mutable holder for soid, secretkey and said; as a plain class, it uses identity equality.
 */
package com.norvazo.obvavik.Model

class KetRequest(
        var soid: String,
        var secretkey: String,
        var said: String
)
