/*
 * Wraps the course_presentation string that GetCourseSlidesResponse carries in its data field.
 */
package com.norvazo.obvavik.Model

data class GetCourseSlidesData(
    var course_presentation: String
)
