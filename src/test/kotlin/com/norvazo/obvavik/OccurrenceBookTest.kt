/*
 * Tests the occurrence book of a site: adding an entry with the device position, listing it by
 * day, deleting it, and the refusals and failures along the way. openBook signs in, records
 * attendance at site "101" and launches the book with the extras the site list gives. addScreen
 * presses "+" and launches the add screen with a subject picked; submit types the notes, feeds the
 * shadow LocationManager a position and presses submit. addToday chains these with the saved
 * dialog and resumes the book so it reloads, and rows lays a list out before reading its children.
 */
package com.norvazo.obvavik

import obvavik.mbinfoways.com.obvavik.Activity.OPSOption
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import obvavik.mbinfoways.com.obvavik.Activity.AddOccurrenceBookActivity
import obvavik.mbinfoways.com.obvavik.Activity.OccurrenceBookActivity
import obvavik.mbinfoways.com.obvavik.Activity.SiteListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.server.AttendanceRecord
import java.util.Calendar

class OccurrenceBookTest : ServerTest() {

    /** The extras RecyclerAdapterSite gives the occurrence book of the site picked in the site list. */
    private fun marinaTower() = Intent().putExtra("companyName", "Lion Guard Services").putExtra("companyLogo", "logos/lionguard.png")
        .putExtra("SA_ID", "11").putExtra("siteID", "101").putExtra("siteName", "Marina Tower").putExtra("siteImage", "sites/marina.png")

    /** The officer signed in at Marina Tower opens its occurrence book; today's page is still empty. */
    private fun openBook(): ActivityController<OccurrenceBookActivity> {
        signIn()
        // Attendance for company "11" at site "101", the book's own site, so adding is allowed.
        server.store.attendance.add(AttendanceRecord(1, "11", "101", "DAY", "3", ""))
        val book = launch(OccurrenceBookActivity::class.java, marinaTower())
        // Today's page starts empty, so the no-data image shows.
        waitFor("today's empty page") { book.get().findViewById<View>(R.id.img_no_OccurrenceBook).visibility == View.VISIBLE }
        return book
    }

    private fun rows(activity: android.app.Activity, id: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(id)
        // A RecyclerView has no child rows until it is measured and laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // A hidden list gives no rows, so rows left in a hidden list never count as shown.
        return if (list.visibility == View.VISIBLE) (0 until list.childCount).map { list.getChildAt(it) } else emptyList()
    }

    private fun notes(book: OccurrenceBookActivity) =
        rows(book, R.id.recyclerViewOccurrenceBook).map { it.findViewById<TextView>(R.id.txtNotes).text.toString() }

    /**
     * Evaluated on each use: the shadow of the app's LocationManager, through which the tests feed
     * positions and read listeners.
     */
    private val gps get() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /** "+" for today: the add screen's intent. */
    private fun addIntent(book: ActivityController<OccurrenceBookActivity>): Intent {
        book.get().findViewById<View>(R.id.toolbar_add).performClick()
        // "+" starts the add screen only after the server's attendance check answers, so the start
        // is awaited before it is taken.
        waitFor("add screen") { shadowOf(book.get()).peekNextStartedActivity() != null }
        return nextStarted(book.get())!!
    }

    /** Notes and submit, with the device's position as GPS gives it. */
    private fun submit(add: AddOccurrenceBookActivity, text: String) {
        add.findViewById<EditText>(R.id.txtOccurrence).setText(text)
        // The time is set to now; the same fix serves both as the last known position and as the
        // live update below.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.2836; longitude = 103.8514; time = System.currentTimeMillis() }
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The enabled provider and last known location are set before the click, so a lookup made
        // on submit finds them.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        add.findViewById<Button>(R.id.btnSubmitOccurrence).performClick()
        // Sent after the click, so a listener registered on submit also receives this fix.
        gps.simulateLocation(fix)
    }

    /** The add screen with its subjects loaded and the second picked. */
    private fun addScreen(book: ActivityController<OccurrenceBookActivity>): AddOccurrenceBookActivity {
        val add = launch(AddOccurrenceBookActivity::class.java, addIntent(book)).get()
        waitFor("subjects") { (add.findViewById<Spinner>(R.id.spinnerSubject).adapter?.count ?: 0) > 0 }
        // Position 1 is the subject later shown in the list as "Suspicious person".
        add.findViewById<Spinner>(R.id.spinnerSubject).setSelection(1)
        return add
    }

    /**
     * The save result shows in a dialog whose label begins "Occurrence Book entry".
     */
    private fun saved() = waitFor("saved") { latestDialog()?.findViewById<TextView>(R.id.lblNotificationText)?.text?.startsWith("Occurrence Book entry") == true }

    /** The add screen for today: a subject, notes, and the device's position as GPS gives it. */
    private fun addToday(book: ActivityController<OccurrenceBookActivity>, text: String) {
        val add = addScreen(book)
        submit(add, text)
        saved()
        latestDialog()!!.findViewById<Button>(R.id.alertDialogOk).performClick()
        assertEquals(true, add.isFinishing)
        // Pausing and resuming the book reloads today's page, which now holds the new entry.
        book.pause().resume()
        waitFor("the new entry") { notes(book.get()).contains(text) }
    }

    @Test
    fun anEntryAddedTodayWithItsLocationShowsOnTodayOnly() {
        val book = openBook()
        addToday(book, "Side door found unlocked at 02:10")
        val row = rows(book.get(), R.id.recyclerViewOccurrenceBook).single()
        assertEquals("Suspicious person", row.findViewById<TextView>(R.id.txtSubject).text.toString())
        // The first entry of the day is numbered 1.
        assertEquals("1", row.findViewById<TextView>(R.id.txtSNo).text.toString())

        val today = Calendar.getInstance().get(Calendar.DATE)
        val days = book.get().findViewById<LinearLayout>(R.id.dateHorizontalScrollView)
        // When today is the 1st, the second cell is taken instead of the first, so the page opened
        // is another day's, as the wait below expects.
        days.getChildAt(if (today == 1) 1 else 0).findViewById<TextView>(R.id.lblDate).performClick()
        waitFor("another day's page") { book.get().findViewById<View>(R.id.img_no_OccurrenceBook).visibility == View.VISIBLE }
        assertEquals(emptyList<String>(), notes(book.get()))
    }

    @Test
    fun aFailedSaveSaysSoAndSubmittingAgainSavesAndNoSubjectLoadedAsksForOne() {
        val book = openBook()
        val add = addScreen(book)
        serverUnreachable()
        submit(add, "Fire door propped open")
        waitFor("the failure") { ShadowToast.getTextOfLatestToast() == tryAgain }
        // After the failed save, no location listener is left registered.
        assertEquals(emptyList<Any>(), gps.locationUpdateListeners)
        // Points the base-URL property at the test server, after which the same submit is expected
        // to save.
        System.setProperty("obvavik.baseurl", server.baseUrl)
        submit(add, "Fire door propped open")
        saved()

        val toAdd = addIntent(book)
        // With the key replaced by "expired", the subject list is refused and the spinner stays
        // empty.
        userData.edit().putString("SECRETKEY", "expired").commit()
        val noSubjects = launch(AddOccurrenceBookActivity::class.java, toAdd).get()
        waitFor("subjects refused") { latestDialog()?.isShowing == false }
        submit(noSubjects, "Fire door propped open")
        // A submit with no subject is caught before any save.
        assertEquals("Select Occurrence Subject", ShadowToast.getTextOfLatestToast())

        // a sign-in check that fails says so
        val shown = ShadowToast.shownToastCount()
        serverUnreachable()
        launch(OccurrenceBookActivity::class.java, marinaTower())
        // Exactly one toast is expected, from the launch's failed sign-in check.
        waitFor("the failure") { ShadowToast.shownToastCount() == shown + 1 }
        assertEquals(tryAgain, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deletingAnEntryRemovesIt() {
        val book = openBook()
        addToday(book, "Lift 3 out of service")
        rows(book.get(), R.id.recyclerViewOccurrenceBook).single().findViewById<View>(R.id.imgDelete).performClick()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the emptied page") { book.get().findViewById<View>(R.id.img_no_OccurrenceBook).visibility == View.VISIBLE }
        assertEquals(emptyList<String>(), notes(book.get()))
    }

    @Test
    fun addingAfterSigningOutShowsTheServersMessage() {
        val book = openBook()
        // After this further attendance record for site "101", the server refuses "+" and no add
        // screen starts.
        server.store.attendance.add(AttendanceRecord(1, "11", "101", "DAY", "4", ""))
        book.get().findViewById<View>(R.id.toolbar_add).performClick()
        waitFor("the refusal") { latestDialog()?.findViewById<TextView>(R.id.lblNotificationText)?.text == "You are not signed in at this site" }
        assertNull(shadowOf(book.get()).peekNextStartedActivity())
    }

    @Test
    fun aSitePickedInTheSiteListOpensItsOccurrenceBook() {
        signIn()
        // signed in at Orchard Plaza, the officer picks Marina Tower
        server.store.attendance.add(AttendanceRecord(1, "11", "102", "DAY", "3", ""))
        // as RecyclerAdapterCompanyList starts the occurrence book tile's screen
        val sites = launch(SiteListActivity::class.java, Intent().putExtra("SA_ID", "11")
            .putExtra("companyName", "Lion Guard Services").putExtra("companyLogo", "logos/lionguard.png").putExtra("tapPos", OPSOption.OCCURRENCEBOOK)).get()
        // The site list shows two sites for company "11".
        waitFor("the company's sites") { rows(sites, R.id.recyclerViewSite).size == 2 }
        // The row is found by its label rather than by position, so the order of the two sites
        // does not matter.
        rows(sites, R.id.recyclerViewSite).first { it.findViewById<TextView>(R.id.txtCategoryName).text == "Marina Tower" }.performClick()
        val toBook = nextStarted(sites)!!
        assertEquals(OccurrenceBookActivity::class.java.name, toBook.component!!.className)
        // The picked site's ID is passed in siteID.
        assertEquals("101", toBook.getStringExtra("siteID"))
        val book = launch(OccurrenceBookActivity::class.java, toBook).get()
        waitFor("its occurrence book") { book.findViewById<TextView>(R.id.textOccurrenceBookSiteName).text == "Marina Tower" }
        assertEquals("Lion Guard Services", book.findViewById<TextView>(R.id.textOccurrenceBookCompanyName).text.toString())
        // Attendance is at site "102", not at the picked site "101", so adding is refused.
        book.findViewById<View>(R.id.toolbar_add).performClick()
        waitFor("the refusal") { latestDialog()?.findViewById<TextView>(R.id.lblNotificationText)?.text == "You are not signed in at this site" }
    }
}
