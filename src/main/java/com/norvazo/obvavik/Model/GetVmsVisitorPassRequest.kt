/*
 * Mutable request fields where only secretkey has a default, so soid, vms_pass_id and vms_status
 * must always be passed.
 */
package com.norvazo.obvavik.Model

class GetVmsVisitorPassRequest(
    var soid: String,
    var secretkey: String = String(),
    var vms_pass_id: String,
    var vms_status:String
)
