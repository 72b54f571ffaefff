/*
 * Holds soid, secretkey and said as mutable strings; unlike GetSoPlannerRequest, no field has a
 * default, so all three must be given.
 */
package com.norvazo.obvavik.Model

class GetSopCategoryRequest(
    var soid:String,
    var secretkey:String,
    var said:String
) {
}
