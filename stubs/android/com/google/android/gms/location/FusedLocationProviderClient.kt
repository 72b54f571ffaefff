// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Play services location, which needs
// Google Play services on a device). Plain stand-in: the last location is the framework LocationManager's last
// known fix, from the GPS provider, else from the network provider, else null.
package com.google.android.gms.location

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task

class FusedLocationProviderClient internal constructor(private val activity: Activity) {

    @get:JvmName("lastLocation")
    val lastLocation: Task<Location>
        get() {
            val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val fix = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .filter { it in locationManager.allProviders }
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .firstOrNull()
            val task = Task<Location>()
            task.setResult(fix)
            return task
        }

    fun getLastLocation(): Task<Location> = lastLocation
}
