/*
 * Shows the splash layout, clears the stored notification message list and fetches Firebase Remote
 * Config. Every completion path of the fetch calls moveTonNextScreen, which posts mRunnable after
 * one second. mRunnable picks the next screen from the USER_DATA preferences and finishes the
 * splash. onDestroy removes any pending mRunnable, so a splash that is torn down early does not
 * launch a screen.
 */
package com.norvazo.obvavik.Activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log

import com.norvazo.obvavik.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * SplashActivity - Class of Splash screen
 */
class SplashActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before the fetch, so the completion callback can always use it.
     */
    private lateinit var remoteConfig: FirebaseRemoteConfig

    private val SPLASH_DELAY: Long = 1000 // 1 second
    private var mDelayHandler: Handler? = null

    /**
     * Runs on the thread whose Handler posted it. The isFinishing check skips navigation when the
     * activity is already closing.
     */
    internal val mRunnable: Runnable = Runnable {
        if (!isFinishing) {

            var mainIntent = Intent(applicationContext, MainActivity::class.java)

            var notificationinfo = getSharedPreferences("NotificationData", Context.MODE_PRIVATE)
            var notification = notificationinfo.getString("Notification", "")

            val userInfo = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val isTermsAndConditions = userInfo.getInt("TermsAndConditions", 0)


            // TermsAndConditions 1 with isLogin 1 leads to HomeActivity, and TermsAndConditions 1
            // alone leads to VerifyYourPhoneNumberActivity. Any other value keeps MainActivity.
            if (isTermsAndConditions == 1) {


                mainIntent = Intent(this@SplashActivity, VerifyYourPhoneNumberActivity::class.java)


                var isLogin = userInfo.getInt("isLogin", 0)
                if (isLogin == 1) {
                    mainIntent = Intent(this@SplashActivity, HomeActivity::class.java)
                }
            }


            startActivity(mainIntent)
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        //clear out the notificationMessagelist
        val notificationInfo = getSharedPreferences("NotificationMessageList", Context.MODE_PRIVATE)
        // commit writes synchronously, so the list is cleared before anything later reads it.
        notificationInfo.edit().remove("NotificationMessageList").commit()

        remoteConfig = FirebaseRemoteConfig.getInstance()

        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build()
        remoteConfig.setConfigSettings(configSettings)
        // The XML defaults answer the getBoolean and getString calls until fetched values are
        // activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults)
        // A one-hour expiration means a fetch within an hour of the last successful one may be
        // served from the local cache.
        var cacheExpiration: Long = 3600 // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (remoteConfig.getInfo().configSettings.isDeveloperModeEnabled()) {
            cacheExpiration = 0
        }

        // Registering the listener with the activity ties it to the activity's lifecycle, and the
        // Task API removes it when the activity stops.
        remoteConfig.fetch(cacheExpiration)
            .addOnCompleteListener(this ) { task ->
                if (task.isSuccessful()) {
                    val updated = task.result
                    // Activation makes the fetched values visible to the get calls below; before
                    // it, they return the defaults or earlier activated values.
                    remoteConfig.activateFetched()
                    remoteConfig.fetch(3600)
                    val forceUpdateRequired = remoteConfig.getBoolean("force_update_required")
                    val force_update_current_version = remoteConfig.getString("force_update_current_version")
                    val force_update_store_url = remoteConfig.getString("force_update_store_url")
                    if(forceUpdateRequired)
                    {

                        val storeVersion=remoteConfig.getString("force_update_current_version")

                        val currentVersion = getAppVersion(this@SplashActivity)

                        val storeUrl = remoteConfig.getString("force_update_store_url")


                        // Both outcomes of this comparison call moveTonNextScreen.
                        if (!TextUtils.equals(storeVersion, currentVersion))
                        {
                            moveTonNextScreen()
                        } else {
                            moveTonNextScreen()
                        }
                    }
                    else
                    {
                        moveTonNextScreen()
                    }


                } else {
                    moveTonNextScreen()
                }

            }

    }

    /**
     * Creates a Handler on the calling thread's looper, here the main thread. It is kept in a
     * field so onDestroy can cancel the delayed runnable.
     */
    fun moveTonNextScreen()
    {
        mDelayHandler = Handler()
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
    }

    /**
     * Returns versionCode as a string with letters and hyphens removed, for example 12 becomes
     * "12". On NameNotFoundException it returns the initial empty string.
     */
    private fun getAppVersion(context: Context): String {
        var version = ""
        try {
            val pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            version = pInfo.versionCode.toString()
            version = version.replace("[a-zA-Z]|-".toRegex(), "")
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("version", e.message)
        }

        return version
    }

    /**
     * Builds a dialog whose Update button passes updateUrl to redirectStore.
     */
    fun onUpdateNeeded(updateUrl: String) {
        AlertDialog.Builder(this)
            .setTitle("New version available")
            .setMessage("Please, update SO App new version to continue reposting.")
            .setPositiveButton("Update",
                DialogInterface.OnClickListener { dialog, which -> redirectStore(updateUrl) }).create().show()
    }

    private fun redirectStore(updateUrl: String) {
        // ACTION_VIEW on the parsed URL lets the system choose an app that can open it.
        // FLAG_ACTIVITY_NEW_TASK starts that app in its own task.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun onDestroy() {
        if (mDelayHandler != null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
        }
        super.onDestroy()
    }


    override fun onStop() {
        super.onStop()
        System.gc()
    }
}
