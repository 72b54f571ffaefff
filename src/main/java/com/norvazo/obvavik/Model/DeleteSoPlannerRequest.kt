/*
 * Holds soid, secretkey and planner_id as mutable strings; as a plain class it has no generated
 * equals.
 */
package com.norvazo.obvavik.Model

class DeleteSoPlannerRequest(var soid: String,var secretkey: String,var planner_id: String) {
}
