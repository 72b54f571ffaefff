/*
 * A plain class rather than a data class, so equality is by reference; only secretkey may be
 * omitted.
 */
package com.norvazo.obvavik.Model

class PutVmsSoCheckRequest (

    var soid : String,
    var secretkey : String= "",
    var vms_pass_id : String,
    var vms_status : String,
    var said :String,
    var siteid: String
)
