/*
 * Holds remaining annual, hospital and medical leave counts as whole numbers.
 */
package com.norvazo.obvavik.Model

data class Balance(
    val bal_annual_leave: Int,
    val bal_hospital_leave: Int,
    val bal_medical_leave: Int
)
