/*
 * Immutable payslip record with id, date, cover image and PDF strings.
 */
package com.norvazo.obvavik.Model

data class PayslipData(
        val id: Int,
        val payslip_cover_image: String,
        val payslip_date: String,
        val payslip_pdfiles: String
)
