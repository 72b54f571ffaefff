package com.norvazo.obvavik.Model

// JSON Response Schedule List to ArrayList
data class GetScheduleListResponse(

    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<Schedule>,
    val message: String
)
