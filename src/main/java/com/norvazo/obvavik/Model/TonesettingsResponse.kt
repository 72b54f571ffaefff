package com.norvazo.obvavik.Model

/**
 * Answer of both gettonesettings and tonesettings; data holds the stored tone.
 */
data class TonesettingsResponse(
    val Status: Int,
    val message: String,
    val data: TonesettingsResponseData
)
