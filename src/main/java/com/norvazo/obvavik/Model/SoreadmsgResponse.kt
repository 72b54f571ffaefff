/*
 * Mutable response holder whose data field nests a SoreadmsgResponsedata instance.
 */
package com.norvazo.obvavik.Model

class SoreadmsgResponse(
    var Status: Int,
    var Message: String,
    var ErrorNo: Int,
    var data: SoreadmsgResponsedata
)
