package com.norvazo.obvavik.Model

/**
 * SO_ID and DISPLAY_ADS are Ints; the other fields are Strings.
 */
data class Sosignup2ResponsetData(
    val SO_ID: Int,
    val SECRETKEY: String,
    val DISPLAY_ADS: Int,
    val DISPLAY_URL_PATH: String,
    val DISPLAY_MESSAGE: String
)
