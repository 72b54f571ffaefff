// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (Firebase Remote Config, old API,
// not served here): what the instance knows about itself, here its settings.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigInfo internal constructor(val configSettings: FirebaseRemoteConfigSettings)
