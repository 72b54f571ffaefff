/*
 * Data holder of three mutable String fields, with equals, hashCode and copy generated from all
 * three.
 */
package com.norvazo.obvavik.Model

data class SajobDetailRequest(
        var soid: String,
        var secretkey: String,
        var job_id: String
)
