/*
 * Deployment reply: ErrorNo and Status codes, a list of DeployementData entries, and a message.
 */
package com.norvazo.obvavik.Model

data class GetDeploymentResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<DeployementData>,
    val message: String
)
