/*
 * Plain class with mutable fields, not a data class, so instances compare by identity; it bundles
 * IDs, a secret key, a date and a status.
 */
package com.norvazo.obvavik.Model

class PutVmsDisplayRequest (

	var soid: String,

	var secretkey: String,

	var said: String,

	var siteid: String,

	var vms_date: String,

	var vms_status: String

)
