/*
 * Plain mutable class holding three string fields, compared by reference rather than by value.
 */
package com.norvazo.obvavik.Model

class SoreadmsgRequest(
    var soid: String,
    var secretkey: String,
    var jobid: String
)
