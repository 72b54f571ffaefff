/*
 * Value holding an answer text and its integer q_id.
 */
package com.norvazo.obvavik.Model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so Option can travel in Bundles.
 */
@Parcelize
data class Option(
        val answer: String,
        val q_id: Int
): Parcelable
