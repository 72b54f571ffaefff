package com.norvazo.obvavik.Model

/**
 * toneplay is "vibrate" or a tone file name.
 */
data class TonesettingsResponseData(
    val toneplay: String
)
