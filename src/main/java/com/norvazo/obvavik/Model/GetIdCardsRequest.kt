/*
 * Request carrying a soid and a secretkey that callers may leave out when constructing it.
 */
package com.norvazo.obvavik.Model

class GetIdCardsRequest (
    var soid : String,
    var secretkey : String = ""
)
