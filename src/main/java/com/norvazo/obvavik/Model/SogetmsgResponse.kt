/*
 * Mutable response holder with status, message, error number and a mutable ArrayList of
 * ChatListModel entries.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

class SogetmsgResponse(
    var Status: Int,
    var Message: String,
    var ErrorNo: Int,
    var data: ArrayList<ChatListModel>
)
