// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config, old API, not served
// here). Plain stand-in: Google's servers can't be had, so fetch() completes with nothing fetched, activateFetched()
// has nothing to activate, and the getters answer the defaults read from the XML resource given to setDefaults
// (a <defaultsMap> of <entry><key/><value/></entry>). The resources come from the application context that
// FirebaseInitProvider keeps, so that provider must be declared in the manifest, as Firebase's own is.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.provider.FirebaseInitProvider
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor(private val context: Context) {

    private var configSettings = FirebaseRemoteConfigSettings.Builder().build()
    private val defaults = HashMap<String, String>()

    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
        configSettings = settings
    }

    fun getInfo(): FirebaseRemoteConfigInfo = FirebaseRemoteConfigInfo(configSettings)

    /** Replaces the defaults with the entries of the XML resource. */
    fun setDefaults(resourceId: Int) {
        val parsed = HashMap<String, String>()
        val parser = context.resources.getXml(resourceId)
        try {
            var key: String? = null
            var value: String? = null
            var tag: String? = null
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        tag = parser.name
                        if (tag == "entry") {
                            key = null
                            value = null
                        }
                    }
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text
                        "value" -> value = parser.text
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "entry" && key != null) parsed[key] = value ?: ""
                        tag = null
                    }
                }
                event = parser.next()
            }
        } finally {
            parser.close()
        }
        defaults.clear()
        defaults.putAll(parsed)
    }

    /** Completes at once: there is no server to fetch from, so nothing is fetched. */
    fun fetch(cacheExpirationSeconds: Long): Task<Void> {
        val task = Task<Void>()
        task.setResult(null)
        return task
    }

    /** Nothing is ever fetched, so there is nothing to activate. */
    fun activateFetched(): Boolean = false

    fun getString(key: String): String = defaults[key] ?: ""

    fun getBoolean(key: String): Boolean = defaults[key]?.trim()?.lowercase() in TRUE_VALUES

    companion object {
        private val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")
        private var instance: FirebaseRemoteConfig? = null

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig {
            instance?.let { return it }
            val context = FirebaseInitProvider.applicationContext
                ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process: declare com.google.firebase.provider.FirebaseInitProvider in the manifest")
            return FirebaseRemoteConfig(context).also { instance = it }
        }
    }
}
