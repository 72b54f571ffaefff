/*
 * Video reply: a Status code, a GetCourseVideoResponseData payload and a message string.
 */
package com.norvazo.obvavik.Model

data class GetCourseVideoResponse(
    val Status: Int,
    val data: GetCourseVideoResponseData,
    val message: String
)
