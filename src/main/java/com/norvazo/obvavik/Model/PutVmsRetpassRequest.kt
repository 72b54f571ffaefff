/*
 * Holds six mutable string fields, and every one must be given at construction.
 */
package com.norvazo.obvavik.Model

data class PutVmsRetpassRequest (

    var soid : String,
    var secretkey : String,
    var said :String,
    var siteid: String,
    var vms_pass_id: String,
    var vms_status: String

)
