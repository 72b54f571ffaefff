/*
 * Data class for one course entry whose properties are all var, so instances can change after
 * construction.
 */
package com.norvazo.obvavik.Model

data class ELearningModel(
    var sa_company_name: String,
    var course_id: Int,
    var course_trans_id: Int,
    var course_name: String,
    var course_desc: String,
    var course_duration: String,
    var course_image_path: String,
    var so_login_id_fk: Int
)
