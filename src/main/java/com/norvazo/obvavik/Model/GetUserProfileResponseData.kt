/*
 * Immutable employee fields, every one held as a String; as a data class, instances compare by
 * field values.
 */
package com.norvazo.obvavik.Model

data class GetUserProfileResponseData(
    val emp_dob: String,
    val emp_email: String,
    val emp_gender: String,
    val emp_name: String,
    val emp_nric: String,
    val emp_photo: String
)
