/*
 * Carries the same soid, secretkey and said as GetSopCategoryRequest plus sop_category_id_fk; all
 * four are required mutable strings.
 */
package com.norvazo.obvavik.Model

class GetSopDetailsRequest(
    var soid:String,
    var secretkey:String,
    var said:String,
    var sop_category_id_fk:String
) {
}
