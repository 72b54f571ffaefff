/*
 * Data class holding one deployment record as read-only properties, all strings except the integer
 * SITE_ID.
 */
package com.norvazo.obvavik.Model

data class DeployementData(
    val DEPLOY_DATE: String,
    val REMARKS: String,
    val SHIFT: String,
    val SITE_ADDR1: String,
    val SITE_ADDR2: String,
    val SITE_ID: Int,
    val SITE_IMAGE: String,
    val SITE_NAME: String,
    val SITE_POSTAL_CODE: String,
    val SITE_REPORTIMG_TIME: String
)
