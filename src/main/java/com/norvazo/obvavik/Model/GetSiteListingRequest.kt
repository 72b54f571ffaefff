/*
 * Only soid must be given, while secretkey and said default to empty strings.
 */
package com.norvazo.obvavik.Model

class GetSiteListingRequest (
    var soid:String,
    var secretkey: String="",
    var said: String="")
