/*
 * The first test follows a fresh install from the splash to MainActivity. It prints and saves that
 * screen, checks that the terms text mentions both documents, and checks that agreeing stores
 * TermsAndConditions and starts phone verification. The second test calls the permission callback
 * with empty results. NATIVE graphics and the fixed w360dp-h640dp xhdpi qualifiers give the window
 * a real size to draw into.
 */
package com.norvazo.obvavik

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.norvazo.obvavik.Activity.MainActivity
import com.norvazo.obvavik.Activity.SplashActivity
import com.norvazo.obvavik.Activity.VerifyYourPhoneNumberActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start, as the README's start command runs it: SplashActivity (the manifest's launcher) routes, and the
 * screen it reaches is printed with its texts and drawn to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest : ServerTest() {

    @Test
    fun newInstallShowsTheTermsAndAgreeOpensPhoneVerification() {
        val splash = launch(SplashActivity::class.java).get()
        // Each check idles 200 ms of looper time, so a delayed route out of the splash gets to
        // run.
        waitFor("splash to route") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); shadowOf(splash).peekNextStartedActivity() != null }
        val next = nextStarted(splash)!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // visible() attaches the window so the decor view gets a width and height; createBitmap
        // throws on a zero size.
        val terms = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        val shown = screenTexts(terms)
        println("Screen reached: ${terms.javaClass.simpleName}\n" + shown.joinToString("\n") { "  $it" })
        val root = terms.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory; PNG is lossless, so the quality argument
        // has no effect.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(shown.any { it.contains("Terms of service") && it.contains("Privacy Policy") })

        terms.findViewById<android.view.View>(R.id.btnAgreeAndContinue).performClick()
        assertEquals(VerifyYourPhoneNumberActivity::class.java.name, nextStarted(terms)!!.component!!.className)
        assertEquals(1, userData.getInt("TermsAndConditions", 0))
    }

    @Test
    fun anInterruptedPermissionRequestLeavesTheTermsOpen() {
        val terms = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Request code 100 with empty permission and result arrays, as a cancelled request
        // returns; the terms screen must stay on show.
        terms.onRequestPermissionsResult(100, emptyArray(), IntArray(0))
        assertTrue(screenTexts(terms).contains("Agree and continue"))
    }
}
