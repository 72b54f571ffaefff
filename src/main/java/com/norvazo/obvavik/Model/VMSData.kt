/*
 * Immutable holder of seventeen values, all non-null strings except one integer and one Any; the
 * data class generates value-based equality, hashing, toString and copy.
 */
package com.norvazo.obvavik.Model

/**
 * vms_out_date is typed Any, so it accepts a value of any non-null type, while vms_status alone
 * holds an Int.
 */
data class VMSData(
    val pass_id: String,
    val updated_by: String,
    val vms_block_no: String,
    val vms_company_name: String,
    val vms_country_code: String,
    val vms_date: String,
    val vms_duration: String,
    val vms_in_date: String,
    val vms_mobile_number: String,
    val vms_name: String,
    val vms_nric_fin: String,
    val vms_out_date: Any,
    val vms_purpose: String,
    val vms_status: Int,
    val vms_time: String,
    val vms_trans_photo: String,
    val vms_unit_no: String
)
