/*
 * Holds one job detail record as an immutable value, with every field a read-only constructor
 * property set once when the object is built.
 */
package com.norvazo.obvavik.Model

/**
 * company_assignment and post_title are typed Any, so callers must check their runtime type before
 * use.
 */
data class SajobDetailResponseData(
    val assignment_type: String,
    val attire: String,
    val benefits: String,
    val company_assignment: Any,
    val company_grade: String,
    val employment_type: String,
    val for_day: String,
    val id: Int,
    val job_scope: String,
    val location_area: String,
    val pay_salary: String,
    val plrd_notification: String,
    val position_for: String,
    val post_img_path: String,
    val post_title: Any,
    val pwm_certifciates: String,
    val pwm_grade: String,
    val remarks: String,
    val sa_company_name: String,
    val sa_id_fk: String,
    val sa_login_id_fk: Int,
    val shift: String,
    val emp_plrd_verified: Int,
    val emp_nric_verified: Int


)
