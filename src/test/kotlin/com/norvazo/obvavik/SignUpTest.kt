/*
 * Walks sign-up from phone entry. VerifyYourPhoneNumberActivity asks for confirmation in an
 * AlertDialog. Then it either starts OtpVerifyActivity for an unknown number, or signs in a
 * registered one and goes to ProfileInfoActivity. The server's store is read for the OTP it issued
 * and the officer it holds. USER_DATA is read for what the app saved: SO_ID, SECRETKEY, OTP_CODE
 * and isLogin. Started screens are launched by the test from the intents they left, and routing is
 * awaited with peekNextStartedActivity, which leaves the intent for nextStarted.
 */
package com.norvazo.obvavik

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Activity.OtpVerifyActivity
import com.norvazo.obvavik.Activity.ProfileInfoActivity
import com.norvazo.obvavik.Activity.SplashActivity
import com.norvazo.obvavik.Activity.VerifyYourPhoneNumberActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SignUpTest : ServerTest() {

    private fun enterPhone(number: String): VerifyYourPhoneNumberActivity {
        // Marks the terms as accepted, as agreeing on MainActivity does.
        userData.edit().putInt("TermsAndConditions", 1).commit()
        val verify = launch(VerifyYourPhoneNumberActivity::class.java).get()
        // The country list comes from the server; the code field reading "+ 65" shows it has
        // loaded before a number is typed.
        waitFor("country list") { verify.findViewById<EditText>(R.id.txtCountryCode).text.toString() == "+ 65" }
        verify.findViewById<EditText>(R.id.txtPhoneNumber).setText(number)
        verify.findViewById<Button>(R.id.btnNext).performClick()
        return verify
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog or the cast
     * fails.
     */
    private fun confirm(activity: Activity) =
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun banner(activity: Activity) = activity.findViewById<TextView>(R.id.notificationMessage)?.text.toString()

    @Test
    fun aNewNumberGetsAnOtpAndOnlyTheRightOneOpensTheProfile() {
        val verify = enterPhone("91234567")
        confirm(verify)
        waitFor("OTP screen") { shadowOf(verify).peekNextStartedActivity() != null }
        val toOtp = nextStarted(verify)!!
        // The code and the number are joined by a space, exactly as the OTP screen shows them.
        assertEquals("+ 65 91234567", toOtp.getStringExtra("phoneNumber"))
        // The store keys pending codes by country code and number without the plus sign.
        val otp = server.store.pendingOtp["65 91234567"]!!
        assertEquals(otp, userData.getLong("OTP_CODE", 0))

        val otpScreen = launch(OtpVerifyActivity::class.java, toOtp).get()
        assertEquals("+ 65 91234567", otpScreen.findViewById<TextView>(R.id.lblPhoneNumber).text.toString())
        // The value is always wrong and six digits long: otp + 1, or 100000 when otp is 999999.
        // For example, 123456 gives 123457, and 999999 gives 100000 rather than the seven-digit
        // 1000000.
        otpScreen.findViewById<EditText>(R.id.txtOtp).setText((if (otp == 999999L) 100000 else otp + 1).toString())
        otpScreen.findViewById<Button>(R.id.btnVerifyOtp).performClick()
        // Asserted straight after the click with no wait, so the mismatch must be shown at once.
        assertEquals("Please Enter Valid OTP", banner(otpScreen))

        otpScreen.findViewById<EditText>(R.id.txtOtp).setText(otp.toString())
        otpScreen.findViewById<Button>(R.id.btnVerifyOtp).performClick()
        waitFor("profile screen") { shadowOf(otpScreen).peekNextStartedActivity() != null }
        assertEquals(ProfileInfoActivity::class.java.name, nextStarted(otpScreen)!!.component!!.className)
        val officer = server.store.findByPhone("65", "91234567")!!
        assertEquals(officer.SO_ID, userData.getInt("SO_ID", 0))
        assertEquals(officer.SECRETKEY, userData.getString("SECRETKEY", ""))
        // A successful check resets the saved code to 0.
        assertEquals(0L, userData.getLong("OTP_CODE", 0))
    }

    @Test
    fun aRegisteredNumberLogsInThroughSologin() {
        // A number the seed already holds for officer 1, so no OTP step follows the confirmation.
        val verify = enterPhone("81234567")
        confirm(verify)
        waitFor("profile screen") { shadowOf(verify).peekNextStartedActivity() != null }
        assertEquals(ProfileInfoActivity::class.java.name, nextStarted(verify)!!.component!!.className)
        assertEquals(1, userData.getInt("SO_ID", 0))
        assertEquals(server.store.officers.first { it.SO_ID == 1 }.SECRETKEY, userData.getString("SECRETKEY", ""))
    }

    @Test
    fun savingTheProfileOpensHomeAndTheNextStartGoesStraightHome() {
        signIn()
        // signIn sets isLogin to 1; resetting it means only saving the profile can set it again.
        userData.edit().putInt("isLogin", 0).commit()
        val profile = launch(ProfileInfoActivity::class.java).get()
        profile.findViewById<android.view.View>(R.id.iv_gallery).performClick()
        val camera = nextStarted(profile)!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // receiveResult answers the camera intent with a 40x30 bitmap under "data", the extra a
        // capture returns as its thumbnail.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
        profile.findViewById<EditText>(R.id.txtFullName).setText("Ravi K")
        profile.findViewById<Button>(R.id.btnNextProfile).performClick()
        waitFor("home") { shadowOf(profile).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, nextStarted(profile)!!.component!!.className)
        assertEquals(1, userData.getInt("isLogin", 0))
        val officer = server.store.officers.first { it.SO_ID == 1 }
        assertEquals("Ravi K", officer.name)
        // The image path must differ from the seed's, which shows that the new photo was sent.
        assertNotEquals("uploads/ravi.png", officer.image)

        val splash = launch(SplashActivity::class.java).get()
        // Each check idles 200 ms of looper time, so a delayed route out of the splash gets to
        // run.
        waitFor("splash to route") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, nextStarted(splash)!!.component!!.className)
        assertEquals(4, launch(HomeActivity::class.java).get().findViewById<TabLayout>(R.id.tabLayoutHome).tabCount)
    }

    @Test
    fun invalidPhoneNumbersAreRefusedWithTheirMessages() {
        val verify = enterPhone("")
        assertEquals("Please Enter Valid Phone Number", banner(verify))
        // "12" gets past the banner check and reaches the confirmation; the refusal comes as a
        // dialog titled "Invalid mobile number", which is waited for.
        verify.findViewById<EditText>(R.id.txtPhoneNumber).setText("12")
        verify.findViewById<Button>(R.id.btnNext).performClick()
        confirm(verify)
        waitFor("refusal") { (latestDialog() as? AlertDialog)?.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)?.text?.startsWith("Invalid mobile number") == true }
        // No screen was started for the refused number.
        assertEquals(null, shadowOf(verify).peekNextStartedActivity())
    }
}
