/*
 * Drives the selfie-attendance flow under Robolectric against the test server. menu opens the
 * company menu, signInDayShift picks sign-in and the day shift and launches the selfie screen,
 * gpsFix delivers a location, and selfieAndScan supplies a camera photo and a scanned code. Each
 * test then waits on the screen's texts, the check mark and the latest dialog, or on the
 * attendance records in server.store, because the screens answer asynchronously. Under Robolectric
 * a started activity is not launched, so each Intent a screen starts is taken with nextStarted and
 * launched by hand.
 */
package com.norvazo.obvavik

import obvavik.mbinfoways.com.obvavik.Activity.OPSOption
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import obvavik.mbinfoways.com.obvavik.Activity.AttendanceAlertActivity
import obvavik.mbinfoways.com.obvavik.Activity.ScannerActivity
import obvavik.mbinfoways.com.obvavik.Activity.SelfieAttendanceActivity
import obvavik.mbinfoways.com.obvavik.Activity.SelfieAttendanceMenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.AttendanceRecord
import java.util.Calendar

class AttendanceTest : ServerTest() {

    /** The menu as the company list opens it for Lion Guard Services. */
    private fun menu(): SelfieAttendanceMenuActivity {
        signIn()
        // SA_ID is the company id that a stored record later carries as said, as the first test
        // checks.
        return launch(SelfieAttendanceMenuActivity::class.java, Intent().putExtra("SA_ID", "11")
            .putExtra("companyName", "Lion Guard Services").putExtra("companyLogo", "logos/lionguard.png").putExtra("tapPos", OPSOption.SELFIATTENDACE)).get()
    }

    /** Sign-in, day shift: the selfie screen the menu opens. */
    private fun signInDayShift(): ActivityController<SelfieAttendanceActivity> {
        val menu = menu()
        menu.findViewById<ImageView>(R.id.imgAttendanceSignIn).performClick()
        menu.findViewById<ImageView>(R.id.imgDay).performClick()
        // nextStarted returns the Intent the day tap started; if the taps started nothing it is
        // null and !! throws.
        return launch(SelfieAttendanceActivity::class.java, nextStarted(menu)!!)
    }

    /** A GPS fix at the given place, as the device would deliver it. */
    private fun gpsFix(latitude: Double, longitude: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; accuracy = 5f; time = System.currentTimeMillis()
        }
        // The shadowed LocationManager hands the fix to the listeners registered with it.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
    }

    /** Selfie from the camera, then the guard-house QR through the scanner. */
    private fun selfieAndScan(screen: ActivityController<SelfieAttendanceActivity>, qr: String): SelfieAttendanceActivity {
        val selfie = screen.get()
        selfie.findViewById<ImageView>(R.id.imgTakeSelfie).performClick()
        val camera = shadowOf(selfie).nextStartedActivityForResult
        // The camera result is a 32x32 bitmap under the data extra, the form in which a capture
        // Intent returns its thumbnail.
        shadowOf(selfie).receiveResult(camera.intent, android.app.Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)))
        selfie.findViewById<ImageView>(R.id.imgScanQRCode).performClick()
        val scanner = launch(ScannerActivity::class.java, nextStarted(selfie)!!).get()
        // Pausing the selfie screen before the scanner handles its result, and resuming it
        // afterwards, follows the lifecycle of the scanner covering the selfie screen and then
        // closing.
        screen.pause()
        scanner.handleResult(Result(qr, null, null, BarcodeFormat.QR_CODE))
        assertTrue(scanner.isFinishing)
        screen.resume()
        return selfie
    }

    private fun siteName(selfie: SelfieAttendanceActivity) = selfie.findViewById<TextView>(R.id.lblSiteName).text.toString()

    /**
     * android.R.id.message is the message view of an AlertDialog; with no dialog yet, !! throws.
     */
    private fun dialogMessage() = latestDialog()!!.findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun aDaySignInWithSelfieQrAndPlaceInsideTheSiteIsStoredAndConfirmed() {
        val screen = signInDayShift()
        gpsFix(1.2840, 103.8518)
        val selfie = selfieAndScan(screen, "SA Portal:MT-101")
        waitFor("site name") { siteName(selfie) == "Marina Tower" }
        assertEquals(View.VISIBLE, selfie.findViewById<ImageView>(R.id.imgCheck).visibility)

        selfie.findViewById<Button>(R.id.btnUploadMySelfie).performClick()
        // Waits until the newest stored record has sign_status 3, the value this sign-in is
        // expected to be stored with.
        waitFor("attendance stored") { server.store.attendance.lastOrNull()?.sign_status == "3" }
        val record = server.store.attendance.last()
        // said 11 is the menu's SA_ID extra, site_id 101 is the number after the dash in the
        // scanned code, and DAY is the shift tapped.
        assertEquals(listOf(1, "11", "101", "DAY"), listOf(record.SO_ID, record.said, record.site_id, record.shift))
        assertTrue(record.photo.startsWith("uploads/"))
        waitFor("confirmation") { latestDialog()?.isShowing == true && dialogMessage() == "Signed in at Marina Tower for the DAY shift" }
    }

    @Test
    fun theSameWithNoFixYetOrOutsideTheSiteDistanceIsRefused() {
        // Counts the records first, so the end can prove that neither refused attempt stored one.
        val stored = server.store.attendance.size
        val screen = signInDayShift()
        // This scan comes before any fix has been delivered, so the screen answers with the
        // location alert instead of a site.
        selfieAndScan(screen, "SA Portal:MT-101")
        waitFor("location alert") { latestDialog()?.findViewById<TextView>(R.id.lblNotificationText)?.text?.startsWith("Location Not Found") == true }
        latestDialog()!!.dismiss()
        // This fix is 0.0160 degrees of latitude north of the fix used in the first test, about
        // 1.8 km, which the screen must treat as outside the site distance.
        gpsFix(1.3000, 103.8515)
        val selfie = selfieAndScan(screen, "SA Portal:MT-101")
        waitFor("distance check") { siteName(selfie) == "Marina Tower" && latestDialog()?.isShowing == true }
        assertEquals("Offficer you are out of Assignment Guard House, Go to the Guard House and Scan Again..", dialogMessage())
        assertEquals(View.GONE, selfie.findViewById<ImageView>(R.id.imgCheck).visibility)

        latestDialog()!!.dismiss()
        // After the refusal, the upload still asks for a scan, so the refused site counts as never
        // scanned.
        selfie.findViewById<Button>(R.id.btnUploadMySelfie).performClick()
        assertEquals("Scan the QR Code Pasted in the Guard House to know, which assignment you are working with...", dialogMessage())
        assertEquals(stored, server.store.attendance.size)
    }

    @Test
    fun aQrThatIsNotASitePortalCodeShowsItsMessage() {
        val screen = signInDayShift()
        val selfie = selfieAndScan(screen, "WIFI:S:GuardHouse;;")
        assertEquals("Not a SA Portal valid QR Code format", siteName(selfie))
    }

    @Test
    fun aGuardHouseOfAnotherCompanyShowsTheServersMessageAndTheSiteScannedBeforeIsNotUsed() {
        val stored = server.store.attendance.size
        val screen = signInDayShift()
        gpsFix(1.2840, 103.8518)
        // A first valid scan sets the check mark, so the later refusal must also clear the site
        // that this scan gave.
        selfieAndScan(screen, "SA Portal:MT-101")
        waitFor("check mark") { screen.get().findViewById<ImageView>(R.id.imgCheck).visibility == View.VISIBLE }
        val selfie = selfieAndScan(screen, "SA Portal:HG-201")
        waitFor("the refusal") { siteName(selfie) == "This QR Code is not a guard house of this company" }
        assertEquals(View.GONE, selfie.findViewById<ImageView>(R.id.imgCheck).visibility)
        selfie.findViewById<Button>(R.id.btnUploadMySelfie).performClick()
        assertEquals(stored, server.store.attendance.size)
    }

    @Test
    fun theAlertsOfAMonthListWhatTheServerHoldsForThatMonth() {
        // Builds a time in the current year; month is 1-based here and Calendar's is 0-based, so
        // at(3, 9, 20) sets Calendar month 2.
        fun at(month: Int, day: Int, hour: Int) = Calendar.getInstance().apply { set(get(Calendar.YEAR), month - 1, day, hour, 0, 0) }.timeInMillis
        server.store.attendance.add(AttendanceRecord(1, "11", "102", "NIGHT", "3", "uploads/a.png", at(3, 9, 20)))
        server.store.attendance.add(AttendanceRecord(1, "11", "102", "NIGHT", "4", "uploads/b.png", at(3, 10, 8)))
        server.store.attendance.add(AttendanceRecord(1, "11", "101", "DAY", "3", "uploads/c.png", at(4, 2, 8)))
        server.store.attendance.add(AttendanceRecord(1, "11", "101", "DAY", "4", "uploads/d.png", at(4, 2, 17)))
        val menu = menu()
        menu.findViewById<ImageView>(R.id.imgAttendanceAlert).performClick()
        val alerts = launch(AttendanceAlertActivity::class.java, nextStarted(menu)!!).get()

        alerts.findViewById<TextView>(R.id.lblAttandanceAlertMonth3).performClick()
        val list = alerts.findViewById<RecyclerView>(R.id.recyclerViewAttandanceAlert)
        // Only the pair of month-3 records makes a row; the two month-4 records must not appear.
        waitFor("March rows") { list.adapter?.itemCount == 1 }
        // A RecyclerView makes its rows only when it is measured and laid out, so without these
        // two calls texts would find none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // 12h 0m is the span from the 20:00 record to the 08:00 record on the next day.
        assertEquals(listOf("Assignment: Orchard Plaza", "NIGHT", "12h 0m", "9/3/${Calendar.getInstance().get(Calendar.YEAR)}\n20:00",
            "9/3/${Calendar.getInstance().get(Calendar.YEAR)}\n08:00"), texts(list))
    }
}
