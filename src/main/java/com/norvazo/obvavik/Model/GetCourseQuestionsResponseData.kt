/*
 * Holds one quiz question with its option list and an Int correct_answer; @Parcelize generates the
 * Parcelable code so it can travel in an Android Bundle.
 */
package com.norvazo.obvavik.Model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GetCourseQuestionsResponseData(
    val correct_answer: Int,
    val id: Int,
    val options: ArrayList<Option>,
    val question: String
) : Parcelable
