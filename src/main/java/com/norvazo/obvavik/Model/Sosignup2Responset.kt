package com.norvazo.obvavik.Model

/**
 * Login response: data carries the SO_ID and SECRETKEY that every later request sends.
 */
data class Sosignup2Responset(
    val Status: Int,
    val message: String,
    val ErrorNo: Int,
    val data: Sosignup2ResponsetData
)
