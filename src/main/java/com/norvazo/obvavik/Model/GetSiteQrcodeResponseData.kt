/*
 * Describes one site: its id, sa_id_fk, name, latitude and longitude as doubles, an integer
 * site_distance_meters and an integer site_gps_check.
 */
package com.norvazo.obvavik.Model

data class GetSiteQrcodeResponseData(
    val id: Int,
    val sa_id_fk: String,
    val site_distance_meters: Int,
    val site_latitude: Double,
    val site_longitude: Double,
    val site_name: String,
    val site_gps_check: Int
)
