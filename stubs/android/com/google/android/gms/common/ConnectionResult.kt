// Stand-in for com.google.android.gms.common.ConnectionResult (Play services base): why a GoogleApiClient could not connect.
package com.google.android.gms.common

class ConnectionResult(errorCode: Int) {

    @get:JvmName("errorCode")
    val errorCode: Int = errorCode

    fun getErrorCode(): Int = errorCode
}
