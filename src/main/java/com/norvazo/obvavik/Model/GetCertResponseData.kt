package com.norvazo.obvavik.Model

/**
 * Immutable single-field holder of a cert_path string, one per entry in GetCertResponse.
 */
data class GetCertResponseData(
    val cert_path: String
)
