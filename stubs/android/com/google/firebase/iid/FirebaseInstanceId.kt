// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, whose servers can't be had).
// Plain stand-in: the token is generated here, once per process, and kept.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {

    @get:JvmName("token")
    val token: String? by lazy { UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "") }

    fun getToken(): String? = token

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
