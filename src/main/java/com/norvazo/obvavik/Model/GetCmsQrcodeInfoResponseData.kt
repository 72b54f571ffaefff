/*
 * Holds eight required string fields and gets value equality and copy from being a data class.
 */
package com.norvazo.obvavik.Model

data class GetCmsQrcodeInfoResponseData(
    val COMPANY_NAME: String,
    val COUNTRY_CODE: String,
    val MOBILE: String,
    val NAME: String,
    val NRIC: String,
    val PHOTO: String,
    val PROFESSION: String,
    val VEHICLE_NO: String

)
