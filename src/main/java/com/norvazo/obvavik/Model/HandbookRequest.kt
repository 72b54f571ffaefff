/*
 * Holds three mutable strings, soid, secretkey and said, for a handbook request.
 */
package com.norvazo.obvavik.Model

class HandbookRequest(

        var soid: String,
        var secretkey: String,
        var said: String
)
