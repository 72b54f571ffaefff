/*
 * Slides reply: a Status code, a GetCourseSlidesData payload and a message string.
 */
package com.norvazo.obvavik.Model

data class GetCourseSlidesResponse(
    val Status: Int,
    val data: GetCourseSlidesData,
    val message: String
)
