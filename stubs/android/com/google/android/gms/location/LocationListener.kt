// Stand-in for com.google.android.gms.location.LocationListener (Play services location): told each new location fix.
package com.google.android.gms.location

import android.location.Location

interface LocationListener {
    fun onLocationChanged(location: Location)
}
