package com.norvazo.obvavik.Model

/**
 * toneplay is "vibrate" or a tone file name such as "sotone1.mp3".
 */
class TonesettingsRequest(
    var soid: String,
    var secretkey: String,
    var toneplay: String
)
