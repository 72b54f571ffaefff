/*
 * Bundles soid, secretkey, bank name and account number. As a plain class with var properties, two
 * instances compare by reference.
 */
package com.norvazo.obvavik.Model

class PutBankDetailsRequest(
    var soid: String,
    var secretkey: String,
    var bank_name: String,
    var account_no: String
)
