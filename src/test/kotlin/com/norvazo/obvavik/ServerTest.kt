package com.norvazo.obvavik

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/** Runs each test against a fresh in-process stand-in server, as the app would reach its own server. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    lateinit var server: StubServer
    val app: Context get() = RuntimeEnvironment.getApplication()
    val userData: SharedPreferences get() = app.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

    @Before
    fun startServer() {
        server = StubServer().start()
        System.setProperty("obvavik.baseurl", server.baseUrl)
        // the manifest's providers, which Robolectric leaves to the host to create
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("obvavik.baseurl")
    }

    /**
     * Idles the main looper until the condition holds, as the screens wait for the server's answer. A condition that
     * throws (a view or dialog not there yet, or still the loader) counts as not yet.
     */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (try { condition() } catch (notYet: RuntimeException) { false }) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The app's own text for a request that failed. */
    val tryAgain = "There are some problem, Please try again after some time."

    /** Points the app at a port where nothing listens, as when the network or the server fails. */
    fun serverUnreachable() {
        System.setProperty("obvavik.baseurl", "http://127.0.0.1:${java.net.ServerSocket(0).use { it.localPort }}/")
    }

    /** An officer of the seed, signed in as sologin would leave the preferences. */
    fun signIn(soId: Int = 1): Int {
        val officer = server.store.officers.first { it.SO_ID == soId }
        userData.edit().putInt("TermsAndConditions", 1).putInt("isLogin", 1).putInt("SO_ID", soId)
            .putString("SECRETKEY", server.store.newSecretKey(officer)).putString("name", officer.name)
            .putString("image", "http://www.media.example/" + officer.image).commit()
        return soId
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): ActivityController<T> =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup()

    /** The next activity the screen started, or null. */
    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Every text shown in a view tree, in order. */
    fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> if (view.visibility == View.VISIBLE && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        else -> emptyList()
    }

    fun screenTexts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The first view of the type in a view tree, or null. */
    fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), type) }.firstOrNull()
        else -> null
    }

    /** A list's row views, once every row of its adapter is laid out. */
    fun rows(recycler: RecyclerView): List<View> {
        waitFor("rows") { recycler.adapter != null && recycler.childCount == recycler.adapter!!.itemCount }
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }
}
