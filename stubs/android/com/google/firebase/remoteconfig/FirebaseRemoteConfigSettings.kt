// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Firebase Remote Config, old API,
// not served here): the settings of the Remote Config instance.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(private val developerModeEnabled: Boolean) {

    fun isDeveloperModeEnabled(): Boolean = developerModeEnabled

    class Builder {
        private var developerModeEnabled = false

        fun setDeveloperModeEnabled(enabled: Boolean): Builder {
            developerModeEnabled = enabled
            return this
        }

        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings(developerModeEnabled)
    }
}
