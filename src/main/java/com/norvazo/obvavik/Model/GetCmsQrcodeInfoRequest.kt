/*
 * Mutable holder of soid, secretkey and vms_qrcode; since the defaulted secretkey comes before
 * vms_qrcode, skipping secretkey requires passing vms_qrcode by name.
 */
package com.norvazo.obvavik.Model

class GetCmsQrcodeInfoRequest(var soid: String, var secretkey: String = "", var vms_qrcode: String) {

}
