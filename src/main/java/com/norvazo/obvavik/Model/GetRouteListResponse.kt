/*
 * Wraps a list of RouteList items with integer error and status codes and a message.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class GetRouteListResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<RouteList>,
    val message: String
)
