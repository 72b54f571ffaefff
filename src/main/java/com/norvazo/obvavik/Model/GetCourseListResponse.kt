/*
 * Wraps an integer status, a message and a mutable list of ELearningModel items.
 */
package com.norvazo.obvavik.Model

data class GetCourseListResponse(
    val Status: Int,
    val data: ArrayList<ELearningModel>,
    val message: String
)
