/*
 * Mutable holder of soid and secretkey; secretkey defaults to an empty string when not supplied.
 */
package com.norvazo.obvavik.Model

class GetBankDetailsRequest(var soid: String, var secretkey: String = "") {
}
