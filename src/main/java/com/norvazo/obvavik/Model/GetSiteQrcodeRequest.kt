/*
 * Adds a site_qrcode_value string to the soid, secretkey and said fields.
 */
package com.norvazo.obvavik.Model

class GetSiteQrcodeRequest(
    var soid:String,
    var secretkey:String,
    var said:String,
    var site_qrcode_value:String
)
