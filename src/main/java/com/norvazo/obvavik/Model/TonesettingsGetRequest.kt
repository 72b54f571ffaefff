package com.norvazo.obvavik.Model

/**
 * Asks for the stored notification tone of the SO.
 */
class TonesettingsGetRequest(
    var soid: String,
    var secretkey: String
)
