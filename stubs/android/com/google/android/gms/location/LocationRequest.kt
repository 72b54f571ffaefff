// Stand-in for com.google.android.gms.location.LocationRequest (Play services location): how often, and how
// precisely, location updates are wanted.
package com.google.android.gms.location

/**
 * Unlike Play services, which throws on them, this stub accepts negative intervals and unknown
 * priorities.
 */
class LocationRequest private constructor() {

    internal var priorityLevel = PRIORITY_BALANCED_POWER_ACCURACY
    internal var intervalMillis = 3_600_000L
    internal var fastestIntervalMillis = 600_000L

    fun setPriority(priority: Int): LocationRequest {
        priorityLevel = priority
        return this
    }

    fun setInterval(millis: Long): LocationRequest {
        intervalMillis = millis
        return this
    }

    fun setFastestInterval(millis: Long): LocationRequest {
        fastestIntervalMillis = millis
        return this
    }

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        private const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic
        fun create(): LocationRequest = LocationRequest()
    }
}
