/*
 * Tests filing an incident report and reading it back, driving the screens from the incident
 * report menu against the test server. openMenu signs in, stores an attendance record and launches
 * the menu with the extras the company list would give; open clicks a menu icon and launches
 * whatever the click started. The main test fills the form, attaches a camera photo through a
 * faked activity result and submits. It then follows the report through the list into its details,
 * comparing each field with what was typed.
 */
package com.norvazo.obvavik

import obvavik.mbinfoways.com.obvavik.Activity.OPSOption
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import obvavik.mbinfoways.com.obvavik.Activity.IncidentReportMenuActivity
import obvavik.mbinfoways.com.obvavik.Activity.NewIncidentReportActivity
import obvavik.mbinfoways.com.obvavik.Activity.ViewIncidentReportActivity
import obvavik.mbinfoways.com.obvavik.Activity.ViewIncidentReportDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.AttendanceRecord

class IncidentReportTest : ServerTest() {

    /** The officer, signed in at Orchard Plaza, opens the incident report menu as the company list starts it. */
    private fun openMenu(): IncidentReportMenuActivity {
        signIn()
        // Adds an attendance record at site "102" for company "11"; the form's site spinner is
        // expected to default to this site.
        server.store.attendance.add(AttendanceRecord(1, "11", "102", "DAY", "3", ""))
        // as RecyclerAdapterCompanyList starts the incident report tile's screen
        val menu = launch(IncidentReportMenuActivity::class.java, Intent().putExtra("SA_ID", "11")
            .putExtra("companyName", "Lion Guard Services").putExtra("companyLogo", "logos/lionguard.png").putExtra("tapPos", OPSOption.INCIDENTREPORT)).get()
        // The menu's data view turns visible once the server has answered.
        waitFor("the menu") { menu.findViewById<View>(R.id.dataView).visibility == View.VISIBLE }
        return menu
    }

    private fun <T : Activity> open(from: Activity, icon: Int, type: Class<T>): T {
        from.findViewById<View>(icon).performClick()
        // nextStarted must return the intent the click queued; the !! fails the test when the icon
        // started nothing.
        return launch(type, nextStarted(from)!!).get()
    }

    private fun newReport(menu: Activity): NewIncidentReportActivity {
        val form = open(menu, R.id.imgNewIncidentReport, NewIncidentReportActivity::class.java)
        // The spinners are filled from the server, so the form is only usable once the assignment
        // spinner has items.
        waitFor("types and sites") { (form.findViewById<Spinner>(R.id.spinnerAssignment).adapter?.count ?: 0) > 0 }
        return form
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun aNewReportWithAPhotoShowsInTheListAndItsDetails() {
        val menu = openMenu()
        val form = newReport(menu)
        assertEquals("Orchard Plaza", form.findViewById<Spinner>(R.id.spinnerAssignment).selectedItem)
        form.findViewById<EditText>(R.id.txtincidentID).setText("OP-0012")
        // Position 1 of the type spinner is later shown as "Trespass", and position 1 of severity
        // as "Medium".
        form.findViewById<Spinner>(R.id.spinnerType).setSelection(1)
        form.findViewById<Spinner>(R.id.spinnerSeverity).setSelection(1)
        val points = listOf(R.id.txtIncidentWhatHappened to "Bicycle taken from the rack", R.id.txtIncidentWhenDidItHappened to "17/12 night",
            R.id.txtIncidentWheredidItHappened to "Basement B1", R.id.txtIncidentWhoWasInvolved to "Two youths",
            R.id.txtIncidentHowDidItHappened to "Lock cut", R.id.txtIncidentWhyDidItHappened to "Rack not covered by CCTV",
            R.id.txtIncidentReportingOfficer to "Ravi Kumar")
        points.forEach { (id, value) -> form.findViewById<EditText>(id).setText(value) }

        form.findViewById<View>(R.id.imgCam).performClick()
        (latestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val camera = shadowOf(form).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // Hands back a 40 by 30 bitmap under "data", the extra in which an image capture intent
        // returns its thumbnail.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
        form.findViewById<Button>(R.id.btnSubmitReport).performClick()
        // The submit result appears in a dialog whose label names the incident ID.
        waitFor("submitted") { latestDialog()?.findViewById<TextView>(R.id.lblNotificationText)?.text == "Incident report OP-0012 submitted" }
        latestDialog()!!.findViewById<Button>(R.id.alertDialogOk).performClick()
        // Exactly one file, the photo, reaches the server's uploads.
        assertEquals(1, server.store.uploads.listFiles()!!.size)

        val list = open(menu, R.id.imgViewIncidentReport, ViewIncidentReportActivity::class.java)
        waitFor("the list") { list.findViewById<RecyclerView>(R.id.recyclerViewIncident).adapter?.itemCount == 1 }
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerViewIncident)
        // Measuring and laying out the list turns its rows into child views, so getChildAt(0)
        // returns the report row.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        val row = recycler.getChildAt(0)
        assertEquals("OP-0012", row.findViewById<TextView>(R.id.txtIncidentid).text.toString())
        assertEquals("Trespass", row.findViewById<TextView>(R.id.txtIncidentTypeTitle).text.toString())
        row.performClick()

        val details = launch(ViewIncidentReportDetailsActivity::class.java, nextStarted(list)!!).get()
        waitFor("the details") { text(details, R.id.txtDetailIncidentID) == "OP-0012" }
        assertEquals(listOf("Trespass", "Orchard Plaza", "Medium", "YES"),
            listOf(R.id.txtDetailSpinnerType, R.id.txtDetailSpinnerAssignment, R.id.txtDetailSpinnerSeverity, R.id.txtDetailSpinnerSecuirty).map { text(details, it) })
        // The seven free-text answers must come back in the same order as they were typed.
        assertEquals(points.map { it.second }, listOf(R.id.txtIncidentDetailWhatHappened, R.id.txtIncidentDetailWhenDidItHappened,
            R.id.txtIncidentDetailWheredidItHappened, R.id.txtIncidentDetailWhoWasInvolved, R.id.txtIncidentDetailHowDidItHappened,
            R.id.txtIncidentDetailWhyDidItHappened, R.id.txtIncidentDetailReportingOfficer).map { text(details, it) })
        // The form's date label and the details' date must match, whatever the current date is.
        assertEquals(text(form, R.id.txtIncidentDate), text(details, R.id.txtIncidentDetailDate))
    }

    @Test
    fun submittingWithoutTheIncidentIdShowsItsMessage() {
        val form = newReport(openMenu())
        form.findViewById<Button>(R.id.btnSubmitReport).performClick()
        // A missing ID is caught on the device: the toast is read right after the click without
        // waiting, and no upload reaches the server.
        assertEquals("Please Enter Incident ID.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.store.uploads.listFiles()!!.size)
    }
}
