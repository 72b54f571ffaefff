/*
 * Mutable request carrying soid and secretkey, as a plain class without data-class equality.
 */
package com.norvazo.obvavik.Model

class GetCourseListRequest(
    var soid: String,
    var secretkey: String = ""
)
