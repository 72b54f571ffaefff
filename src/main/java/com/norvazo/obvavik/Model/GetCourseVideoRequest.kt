/*
 * Has the same three fields as GetCourseSlidesRequest, but is used to request a course's video.
 */
package com.norvazo.obvavik.Model

class GetCourseVideoRequest(
    var soid: String,
    var secretkey: String,
    var course_id: String
)
