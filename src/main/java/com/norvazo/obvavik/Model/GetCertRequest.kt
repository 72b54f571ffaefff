/*
 * Mutable holder of soid and secretkey, with secretkey empty unless the caller passes one.
 */
package com.norvazo.obvavik.Model

class GetCertRequest(var soid: String, var secretkey: String = "") {

}
