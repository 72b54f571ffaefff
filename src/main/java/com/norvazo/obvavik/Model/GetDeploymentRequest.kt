/*
 * Deployment request pairing soid and secretkey with said and month, all four non-null strings.
 */
package com.norvazo.obvavik.Model

class GetDeploymentRequest(
    var soid: String,
    var secretkey: String,

    var said: String,
    var month: String,
)
