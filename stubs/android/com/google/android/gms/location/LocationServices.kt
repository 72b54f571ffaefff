// Stand-in for com.google.android.gms.location.LocationServices (Play services location): the entry points to
// the fused location provider, here handing on to the framework's LocationManager.
package com.google.android.gms.location

import android.app.Activity
import com.google.android.gms.common.api.Api

object LocationServices {
    @JvmField
    val API = Api("LocationServices.API")

    @JvmField
    val FusedLocationApi = FusedLocationProviderApi()

    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient = FusedLocationProviderClient(activity)
}
