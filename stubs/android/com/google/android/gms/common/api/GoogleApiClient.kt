// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Play services base, which needs Google Play
// services on a device). Plain stand-in: the only API here is location, served by the framework's LocationManager,
// so connect() always succeeds: it reports onConnected on the main thread. disconnect() drops the location updates
// requested through this client.
package com.google.android.gms.common.api

import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.location.LocationListener

class GoogleApiClient private constructor(
    internal val context: Context,
    private val connectionCallbacks: List<ConnectionCallbacks>,
    private val connectionFailedListeners: List<OnConnectionFailedListener>,
    private val apis: List<Api>
) {

    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(cause: Int)
    }

    interface OnConnectionFailedListener {
        fun onConnectionFailed(result: ConnectionResult)
    }

    class Builder(private val context: Context) {
        private val connectionCallbacks = ArrayList<ConnectionCallbacks>()
        private val connectionFailedListeners = ArrayList<OnConnectionFailedListener>()
        private val apis = ArrayList<Api>()

        fun addConnectionCallbacks(listener: ConnectionCallbacks): Builder {
            connectionCallbacks.add(listener)
            return this
        }

        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener): Builder {
            connectionFailedListeners.add(listener)
            return this
        }

        fun addApi(api: Api): Builder {
            apis.add(api)
            return this
        }

        fun build(): GoogleApiClient = GoogleApiClient(context, connectionCallbacks, connectionFailedListeners, apis)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var connecting = false
    private var connected = false

    /** The framework listeners registered with LocationManager for each location listener of this client. */
    internal val locationRegistrations = HashMap<LocationListener, android.location.LocationListener>()

    fun isConnected(): Boolean = connected

    fun connect() {
        if (connected || connecting) return
        connecting = true
        handler.post {
            if (!connecting) return@post
            connecting = false
            connected = true
            connectionCallbacks.forEach { it.onConnected(null) }
        }
    }

    fun disconnect() {
        connecting = false
        connected = false
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationRegistrations.values.forEach { locationManager.removeUpdates(it) }
        locationRegistrations.clear()
    }
}
