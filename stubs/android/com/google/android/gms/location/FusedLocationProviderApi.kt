// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Play services location, which needs
// Google Play services on a device). Plain stand-in handing on to the framework's LocationManager: updates come
// from both the GPS and the network provider (those that exist), as the fused provider mixes them.
package com.google.android.gms.location

import android.content.Context
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.common.api.GoogleApiClient

class FusedLocationProviderApi internal constructor() {

    /** Registers the listener with LocationManager on the GPS and network providers, fixes arriving on the main thread. */
    fun requestLocationUpdates(client: GoogleApiClient, request: LocationRequest?, listener: LocationListener) {
        check(client.isConnected()) { "GoogleApiClient is not connected yet." }
        val locationManager = client.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val registration = client.locationRegistrations.getOrPut(listener) {
            android.location.LocationListener { location -> listener.onLocationChanged(location) }
        }
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (provider in locationManager.allProviders) {
                locationManager.requestLocationUpdates(provider, request!!.intervalMillis, 0f, registration, Looper.getMainLooper())
            }
        }
    }
}
