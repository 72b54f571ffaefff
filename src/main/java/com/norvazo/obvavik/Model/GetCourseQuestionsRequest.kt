/*
 * Mutable request carrying soid, secretkey and course_id, all required, as a plain class.
 */
package com.norvazo.obvavik.Model

class GetCourseQuestionsRequest(
    var soid: String,
    var secretkey: String,
    var course_id: String
)
