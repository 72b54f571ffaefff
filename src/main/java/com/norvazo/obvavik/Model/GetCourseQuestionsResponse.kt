/*
 * Holds status, message, a question list and an integer pass count, while @Parcelize generates its
 * Parcelable writing and reading.
 */
package com.norvazo.obvavik.Model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GetCourseQuestionsResponse(
    val Status: Int,
    val data: ArrayList<GetCourseQuestionsResponseData>,
    val message: String,
    val total_pass_answer: Int
) : Parcelable
