/*
 * Each test starts from Home, launched for officer 1, and reaches a settings screen through
 * clickMenuItem and the option views. It then checks both what the screen shows and what reached
 * the server: the officer's toneplay in the store, the stored support messages, and the USER_DATA
 * preferences. Robolectric does not run a started activity by itself. So fromSettings takes the
 * intent Home started, checks its class and launches it, as the app would.
 */
package com.norvazo.obvavik

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.norvazo.obvavik.Activity.HomeActivity
import obvavik.mbinfoways.com.obvavik.Activity.CustomerSupportActivity
import obvavik.mbinfoways.com.obvavik.Activity.NotificationSettingActivity
import obvavik.mbinfoways.com.obvavik.Activity.RingTonListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.profile
import java.time.Duration

/** Settings from Home's menu, and the notification mode, ringtone and customer support screens it leads to. */
class SettingsTest : ServerTest() {
    /**
     * Recreated before every test by openHome, so no state of the screen carries between tests.
     */
    private lateinit var home: HomeActivity
    /**
     * A getter, so each read looks up officer 1 again and sees whatever the app's requests have
     * changed in the store.
     */
    private val officer get() = server.store.officers.first { it.SO_ID == 1 }

    @Before
    fun openHome() {
        signIn()
        home = launch(HomeActivity::class.java).get()
    }

    /**
     * Clicking a menu item can post work to the main looper; idling runs it before the caller
     * looks for the page's views.
     */
    private fun openPage(menuId: Int) {
        shadowOf(home).clickMenuItem(menuId)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Settings → one of its two options; the screen it starts, launched as the app would. */
    private fun <T : android.app.Activity> fromSettings(optionId: Int, type: Class<T>): T {
        openPage(R.id.menuSettings)
        home.findViewById<View>(optionId).performClick()
        // nextStarted takes the intent off Home's queue; the !! fails the test if the option
        // started nothing.
        val started = nextStarted(home)!!
        assertEquals(type.name, started.component!!.className)
        return launch(type, started).get()
    }

    private fun openNotificationSetting(): NotificationSettingActivity {
        val screen = fromSettings(R.id.txtSettingOption1, NotificationSettingActivity::class.java)
        // The screen shows a dialog while it fetches the current tone; once the dialog is no
        // longer showing, the switch reflects the server's value.
        waitFor("the tone setting") { latestDialog()?.isShowing == false }
        return screen
    }

    @Test
    fun settingsShowTheNameAndTheEmailTheProfileHolds() {
        openPage(R.id.menuMyProfile)
        // The email check depends on the profile being fetched first; the wait ends once that
        // answer has put a non-empty email into USER_DATA.
        waitFor("the profile") { userData.getString("email", "") != "" }
        openPage(R.id.menuSettings)
        assertEquals("Ravi Kumar", home.findViewById<TextView>(R.id.txtSettingUserName).text.toString())
        assertEquals("ravi.kumar@mail.example", home.findViewById<TextView>(R.id.txtSettingEmailID).text.toString())
    }

    @Test
    fun vibrateChosenStaysVibrateAfterReopening() {
        val screen = openNotificationSetting()
        val switch = screen.findViewById<Switch>(R.id.txtVibrateSettingSwitch)
        // The seeded officer starts without vibrate, so the switch starts unchecked.
        assertEquals(false, switch.isChecked)
        switch.performClick()
        // A toast is the sign that the server has answered the switch's request.
        waitFor("the answer") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("vibrate", officer.toneplay)
        assertEquals("1", userData.getString("isVibrate", ""))

        // A fresh launch with no extras checks that the choice survives reopening: the switch is
        // checked and the ringtone card is hidden.
        val again = launch(NotificationSettingActivity::class.java).get()
        waitFor("the tone setting") { latestDialog()?.isShowing == false }
        assertTrue(again.findViewById<Switch>(R.id.txtVibrateSettingSwitch).isChecked)
        assertEquals(View.GONE, again.findViewById<View>(R.id.txtRingtonSettingCard).visibility)
        assertEquals("1", userData.getString("isVibrate", ""))
    }

    @Test
    fun vibrateOnThenOffSendsTheChosenToneAgain() {
        // Set on the server's record before the screen opens, so turning vibrate off must send
        // this tone back and not a default.
        officer.toneplay = "sotone11.mp3"
        val switch = openNotificationSetting().findViewById<Switch>(R.id.txtVibrateSettingSwitch)
        switch.performClick()
        // Both conditions are awaited so that the second click starts only after the first request
        // has finished.
        waitFor("vibrate on") { officer.toneplay == "vibrate" && latestDialog()?.isShowing == false }
        switch.performClick()
        waitFor("vibrate off") { latestDialog()?.isShowing == false }
        assertEquals("sotone11.mp3", officer.toneplay)
    }

    @Test
    fun aRingtoneSetIsSentAndKept() {
        val setting = openNotificationSetting()
        setting.findViewById<View>(R.id.txtRingtonSetting).performClick()
        val list = launch(RingTonListActivity::class.java, nextStarted(setting)!!).get()
        // Idling 100 ms lets the list lay out its rows; an unlaid row has no view holder, and the
        // !! below would fail on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val rows = list.findViewById<RecyclerView>(R.id.ringtonlist)
        // Row position 4 is the fifth tone, which the wait below expects to be sotone5.mp3.
        rows.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        list.findViewById<Button>(R.id.btnSetRingTon).performClick()
        waitFor("the tone sent") { officer.toneplay == "sotone5.mp3" }
        assertEquals("sotone5.mp3", userData.getString("RingTon", ""))

        val again = launch(RingTonListActivity::class.java).get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val row = again.findViewById<RecyclerView>(R.id.ringtonlist).findViewHolderForAdapterPosition(4)!!.itemView
        // The selected mark on the same row shows the saved tone is preselected when the list is
        // reopened.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.isSelectedRing).visibility)
    }

    /** Customer support with its form filled in. */
    private fun supportForm(): CustomerSupportActivity {
        val support = fromSettings(R.id.txtSettingOption2, CustomerSupportActivity::class.java)
        support.findViewById<EditText>(R.id.txtTitle).setText("Roster")
        support.findViewById<EditText>(R.id.txtNumber).setText("81234567")
        support.findViewById<EditText>(R.id.txtSuggestion).setText("Please show next week's roster")
        return support
    }

    @Test
    fun aSupportMessageIsStored() {
        val support = supportForm()
        support.findViewById<Button>(R.id.btnSubmit).performClick()
        // The wait is on the server's store rather than the screen, so it holds as soon as the
        // request has been handled.
        waitFor("the message stored") { server.store.profile.supportMessages.isNotEmpty() }
        val message = server.store.profile.supportMessages.single()
        assertEquals(listOf(1, "Roster", "81234567", "Please show next week's roster"),
            listOf(message.SO_ID, message.msg_title, message.mobile_number, message.suggestion))
        // The form is cleared only after the send succeeds; the failure test checks that the title
        // stays.
        waitFor("the form cleared") { support.findViewById<EditText>(R.id.txtTitle).text.isEmpty() }
    }

    @Test
    fun aSupportMessageThatFailsToSendIsTold() {
        val support = supportForm()
        // The address is switched only after the form has opened and been filled, so only the
        // submit request fails.
        serverUnreachable()
        support.findViewById<Button>(R.id.btnSubmit).performClick()
        waitFor("the failure told") { ShadowToast.getTextOfLatestToast() == tryAgain }
        assertEquals("Roster", support.findViewById<EditText>(R.id.txtTitle).text.toString())
    }
}
