/*
 * Holds the course_video string that GetCourseVideoResponse nests under its data field.
 */
package com.norvazo.obvavik.Model

data class GetCourseVideoResponseData(
    var course_video:String
)
