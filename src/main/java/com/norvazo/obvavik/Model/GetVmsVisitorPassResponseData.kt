/*
 * Carries one visitor pass's details as non-null strings: the visitor's name, mobile, photo and
 * vehicle, the issuer's name, mobile and photo, and the address fields.
 */
package com.norvazo.obvavik.Model

data class GetVmsVisitorPassResponseData(
        val BLDG_NAME: String,
        val BLOCK_NO: String,
        val COUNTRY: String,
        val ISSUED_BY_MOBILE: String,
        val ISSUED_BY_NAME: String,
        val ISSUED_BY_PHOTO: String,
        val MOBILE: String,
        val NAME: String,
        val PHOTO: String,
        val POSTAL_CODE: String,
        val STREET_NAME: String,
        val UNIT_NO: String,
        val VEHICLE_NO: String,
        val REMARKS: String
)
