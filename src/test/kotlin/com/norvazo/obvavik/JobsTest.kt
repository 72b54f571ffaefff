package com.norvazo.obvavik

import android.content.DialogInterface
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.widget.PopupMenu
import android.widget.TextView
import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Activity.MessageListActivity
import com.norvazo.obvavik.Fragment.JobFragment
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_job_near_by.*
import kotlinx.android.synthetic.main.activity_message_list.*
import obvavik.mbinfoways.com.obvavik.Activity.JobNearByActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class JobsTest : ServerTest() {
    /**
     * Kept so a test can cycle Home through pause and resume and see the unread count fetched
     * again.
     */
    private lateinit var homeController: ActivityController<HomeActivity>
    private lateinit var jobs: JobFragment

    /** Home with the Jobs tab's fragment shown, its list loaded. */
    private fun jobsTab(): HomeActivity {
        signIn()
        homeController = launch(HomeActivity::class.java)
        jobs = JobFragment()
        homeController.get().showPage("Jobs", jobs)
        // Waits for three laid-out rows, the postings shown to this officer.
        waitFor("job rows") { jobs.recyclerViewJob?.childCount == 3 }
        return homeController.get()
    }

    /**
     * Tab 0 is Jobs, and its text carries the unread count, such as "Jobs (2)".
     */
    private fun tabTitle(home: HomeActivity) = home.tabLayoutHome.getTabAt(0)!!.text.toString()

    /** The text of the message dialog the screens show (alert_dialog's or activity_base's label), once it shows. */
    private fun dialogText(): String {
        // Waits until the latest dialog shows and has a message label, so a latest dialog without
        // that label keeps the wait going.
        waitFor("message") { latestDialog()?.isShowing == true && latestDialog()!!.findViewById<TextView>(R.id.lblNotificationText) != null }
        return latestDialog()!!.findViewById<TextView>(R.id.lblNotificationText).text.toString()
    }

    @Test
    fun theJobsTabListsTheOfficersPostingsWithTheUnreadCount() {
        val shown = screenTexts(jobsTab())
        assertTrue(shown.containsAll(listOf("Lion Guard Services", "A, Full Time", "14/12/2026", "09:30", "Harbour Watch Security", "B, Part Time", "A, Relief")))
        // If another officer's posting is listed, the assertion fails with this message.
        assertFalse("another officer's posting", shown.contains("B, Full Time"))
        // Two of the listed postings are unread.
        assertEquals("Jobs (2)", tabTitle(homeController.get()))
    }

    @Test
    fun openingAJobMarksItReadAndIAmInterestedIsStored() {
        val home = jobsTab()
        jobs.recyclerViewJob!!.getChildAt(0).performClick()
        val details = launch(MessageListActivity::class.java, nextStarted(home)!!).get()
        waitFor("job details") { details.lblJobTitle.text.toString() == "Lion Guard Services" }
        assertEquals("JOB ID : 501", details.txtJobId.text.toString())
        assertTrue(screenTexts(details).contains("- Patrol the premises\n- Manage visitor passes"))
        details.imgDetailsJop.performClick()
        val zoom = nextStarted(details)!!
        // The picture opens in a zoom screen that is given the posting's image URL.
        assertEquals("obvavik.mbinfoways.com.obvavik.Activity.ImageViewZoomActivity", zoom.component!!.className)
        assertEquals("http://www.acmejobs.example/posts/501.png", zoom.getStringExtra("imageURL"))

        details.btnIamInterested.performClick()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The button text turns to Applied only after the server accepts the request.
        waitFor("applied") { details.btnIamInterested.text.toString() == "Applied" }
        assertEquals("Thank you. HR Officer from Lion Guard Services will call you for an interview.", dialogText())

        // Pausing and resuming Home makes it fetch the count again. Opening the first job marked
        // it read, so two unread become one.
        homeController.pause().resume()
        waitFor("one unread left") { tabTitle(home) == "Jobs (1)" }
        jobs.recyclerViewJob!!.getChildAt(0).performClick()
        val again = launch(MessageListActivity::class.java, nextStarted(home)!!).get()
        // The reopened job's intent carries status 2, and its button already reads Applied.
        assertEquals(2, again.intent.getIntExtra("jobidUserStatus", 0))
        assertEquals("Applied", again.btnIamInterested.text.toString())
    }

    @Test
    fun failedRequestsOnTheJobDetailsSaySo() {
        val home = jobsTab()
        jobs.recyclerViewJob!!.getChildAt(0).performClick()
        // The intent is kept so the details screen can be launched again after the server becomes
        // unreachable.
        val open = nextStarted(home)!!
        val details = launch(MessageListActivity::class.java, open).get()
        waitFor("job details") { details.lblJobTitle.text.toString() == "Lion Guard Services" }
        // From here on requests fail; the apply must report tryAgain and leave the button text
        // unchanged.
        serverUnreachable()
        details.btnIamInterested.performClick()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the apply failure told") { ShadowToast.getTextOfLatestToast() == tryAgain }
        assertEquals("I am interested", details.btnIamInterested.text.toString())

        // Clears recorded toasts so the wait below can only match a toast from the new launch.
        ShadowToast.reset()
        val offline = launch(MessageListActivity::class.java, open).get()
        waitFor("the load failure told") { ShadowToast.getTextOfLatestToast() == tryAgain }
        offline.imgDetailsJop.performClick()
        // Because the details never loaded, tapping the picture starts no zoom screen.
        assertNull(nextStarted(offline))
    }

    @Test
    fun aFailedRefreshSaysSoAndStopsTheSpinner() {
        jobsTab()
        serverUnreachable()
        // Set by hand so the test can tell that the failed load turned the spinner off.
        jobs.mSwipeRefreshLayoutJob!!.isRefreshing = true
        jobs.sogetmsgAPICall()
        waitFor("the failure told") { ShadowToast.getTextOfLatestToast() == tryAgain }
        assertFalse(jobs.mSwipeRefreshLayoutJob!!.isRefreshing)
    }

    @Test
    fun aNotificationReloadsTheListOnceAfterItsViewIsRecreated() {
        val home = jobsTab()
        /** The loaders a notification opens, one for each list it reloads. */
        fun reloadsOnANotification(): Int {
            // Starts from a state with no dialog showing, so the count below holds only the
            // dialogs the broadcast opens.
            waitFor("loaded") { ShadowDialog.getShownDialogs().none { it.isShowing } }
            val before = ShadowDialog.getShownDialogs().size
            // sendBroadcastSync runs the receivers before it returns, so the dialogs they open are
            // already counted.
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(Intent("NotificationFromFireBase").putExtra("message", "A new job").putExtra("tabID", "1").putExtra("image", ""))
            return ShadowDialog.getShownDialogs().size - before
        }
        val reloads = reloadsOnANotification()
        // Detaching and attaching recreates the fragment's view. The same count afterward shows
        // the notification still triggers one reload per list, with no extra reload for the
        // recreated view.
        home.supportFragmentManager.beginTransaction().detach(jobs).commitNow()
        home.supportFragmentManager.beginTransaction().attach(jobs).commitNow()
        assertEquals(reloads, reloadsOnANotification())
    }

    @Test
    fun aJobAlertSavedIsPrefilledOnReopening() {
        signIn()
        val home = launch(HomeActivity::class.java).get()
        // The PopupMenu serves only to provide a Menu for the activity to inflate its options
        // into.
        val menu = PopupMenu(home, home.window.decorView).menu
        home.onCreateOptionsMenu(menu)
        home.onOptionsItemSelected(menu.findItem(R.id.menuJobNearBy))
        val open = nextStarted(home)!!
        val alert = launch(JobNearByActivity::class.java, open).get()
        // Five districts are expected once loaded, with the saved postal code and Central
        // prefilled.
        waitFor("districts") { alert.spinnerDistrict.adapter?.count == 5 }
        assertEquals("238801", alert.txtMyPostalCode.text.toString())
        assertEquals("Central", alert.spinnerDistrict.selectedItem)

        alert.txtMyPostalCode.setText("560123")
        // Progress 8 is shown as "8 KM", and position 2 of the district spinner is North-East.
        alert.distanceSeekBar.progress = 8
        alert.spinnerDistrict.setSelection(2)
        alert.bntAlertMe.performClick()
        assertEquals("You will be alerted of jobs within 8 KM of 560123 (North-East)", dialogText())
        latestDialog()!!.findViewById<TextView>(R.id.alertDialogOk).performClick()
        // Pressing OK on the confirmation closes the screen.
        assertTrue(alert.isFinishing)

        // Launching again with the same intent must show the values just saved.
        val reopened = launch(JobNearByActivity::class.java, open).get()
        waitFor("districts") { reopened.spinnerDistrict.adapter?.count == 5 }
        assertEquals("560123", reopened.txtMyPostalCode.text.toString())
        assertEquals("8 KM", reopened.txtDistanceValue.text.toString())
        assertEquals("North-East", reopened.spinnerDistrict.selectedItem)
    }

    @Test
    fun anAlertAskedWhenTheDistrictsDidNotLoadIsAnswered() {
        signIn()
        // With the stored key replaced by "expired", the districts are not expected to load.
        userData.edit().putString("SECRETKEY", "expired").commit()
        val alert = launch(JobNearByActivity::class.java).get()
        // The wait ends when the latest dialog has closed.
        waitFor("the saved alert asked") { latestDialog()?.isShowing == false }
        alert.txtMyPostalCode.setText("560123")
        alert.bntAlertMe.performClick()
        // The alert request is still sent, and the server's session message is shown.
        assertEquals("Invalid session, please sign in again", dialogText())
    }
}
