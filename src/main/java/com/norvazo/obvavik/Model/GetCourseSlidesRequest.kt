/*
 * Request for a course's slides, carrying soid, secretkey and course_id as mutable strings.
 */
package com.norvazo.obvavik.Model

class GetCourseSlidesRequest(
    var soid: String,
    var secretkey: String,
    var course_id: String
)
