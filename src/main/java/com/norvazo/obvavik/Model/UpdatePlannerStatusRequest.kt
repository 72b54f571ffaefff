package com.norvazo.obvavik.Model

/**
 * secretkey is nullable because callers pass the preference value unchecked.
 */
class UpdatePlannerStatusRequest(var soid: String,var secretkey: String?,var planner_id: String,var available_status: String) {
}
