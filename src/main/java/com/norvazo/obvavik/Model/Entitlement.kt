/*
 * Data class holding three read-only integer leave counts: annual, hospital and medical.
 */
package com.norvazo.obvavik.Model

data class Entitlement(
    val ent_annual_leave: Int,
    val ent_hospital_leave: Int,
    val ent_medical_leave: Int
)
