/*
 * Drives a patrol from the patrol menu through the route, schedule and point lists, the scanner
 * and the summary, checking each step against the stub server's tour records. The helpers must run
 * in order. `menu` signs in and opens the menu for company 11. `pointList` seeds an attendance
 * record so the menu reports the officer as signed in, then chooses patrolling and day patrol,
 * opens the first route and the first schedule, and hands over to `openPoints`. `openPoints` waits
 * for the "0/3" count and simulates a GPS fix. `start` has to come before `scan`, because every
 * check counts the START transaction. The tests cover the not-signed-in view, a full tour whose
 * submit fails once, failing list requests, a foreign QR code, cancelling, and a clocking made
 * offline that is sent when the connection returns.
 */
package com.norvazo.obvavik

import obvavik.mbinfoways.com.obvavik.Activity.OPSOption
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import obvavik.mbinfoways.com.obvavik.Activity.PatrolMenuActivity
import obvavik.mbinfoways.com.obvavik.Activity.PatrolPointListActivity
import obvavik.mbinfoways.com.obvavik.Activity.PatrolRootActivity
import obvavik.mbinfoways.com.obvavik.Activity.PatrolScheduleActivity
import obvavik.mbinfoways.com.obvavik.Activity.PatrolSummaryActivity
import obvavik.mbinfoways.com.obvavik.Activity.ScannerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.server.AttendanceRecord
import stubs.server.Patrol
import java.time.Duration
import java.util.Calendar

class PatrolTest : ServerTest() {
    /**
     * QR payloads read "site:guid"; the part after the colon is the point GUID that
     * `clockedOnServer` looks up.
     */
    private val lobby = "Marina Tower:7c1e4b2a-lobby"
    private val carPark = "Marina Tower:7c1e4b2a-carpark"
    /**
     * A getter, so each use reads the server store afresh and sees tours recorded since the last
     * read.
     */
    private val tours get() = Patrol.of(server.store).tours

    /** The patrol menu as the company list opens it for Lion Guard Services. */
    private fun menu(): PatrolMenuActivity {
        signIn()
        return launch(PatrolMenuActivity::class.java, Intent().putExtra("SA_ID", "11")
            .putExtra("companyName", "Lion Guard Services").putExtra("companyLogo", "logos/lionguard.png").putExtra("tapPos", OPSOption.PATROL)).get()
    }

    private fun openFirstRow(list: RecyclerView) {
        // Waits on the adapter's item count, because rows exist in the adapter before any child
        // views do. The exact measure and layout at 1080x1920 then creates the children, so
        // `getChildAt(0)` is not null.
        waitFor("rows") { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
    }

    /** Signed in at Marina Tower: Patrolling, day shift, the first route and its first schedule, with a GPS fix at the tower. */
    private fun pointList(): ActivityController<PatrolPointListActivity> {
        // This attendance record is what makes the menu report "Signed in at Marina Tower";
        // without it the menu shows the need-sign-in view, as the first test checks.
        server.store.attendance.add(AttendanceRecord(1, "11", "101", "DAY", "3", "uploads/selfie.png"))
        val menu = menu()
        waitFor("signed in") { menu.findViewById<TextView>(R.id.txtMessaage).text.toString() == "Signed in at Marina Tower" }
        menu.findViewById<ImageView>(R.id.imgPatroling).performClick()
        menu.findViewById<ImageView>(R.id.imgDayPatrol).performClick()
        // The route screen is launched with the very intent the menu started, so it receives the
        // menu's extras.
        val routes = launch(PatrolRootActivity::class.java, nextStarted(menu)!!).get()
        openFirstRow(routes.findViewById(R.id.recyclerViewPatrolingRoute))
        val schedules = launch(PatrolScheduleActivity::class.java, nextStarted(routes)!!).get()
        openFirstRow(schedules.findViewById(R.id.recyclerViewPatrolingSchedule))
        return openPoints(nextStarted(schedules)!!)
    }

    private fun openPoints(intent: Intent): ActivityController<PatrolPointListActivity> {
        val points = launch(PatrolPointListActivity::class.java, intent)
        // "0/3" means the schedule's three points are loaded and none is clocked yet.
        waitFor("points") { points.get().findViewById<TextView>(R.id.txtPlaceCount).text.toString() == "0/3" }
        // The fix is made after the screen opens, with 5 m accuracy and the current time, and is
        // delivered through the shadow location manager.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.2835; longitude = 103.8515; accuracy = 5f; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        return points
    }

    private fun start(points: ActivityController<PatrolPointListActivity>) {
        points.get().findViewById<TextView>(R.id.txtStartPatrolling).performClick()
        // An enabled End button is the only sign the start was accepted; the tour then holds one
        // START transaction.
        waitFor("patrol started") { points.get().findViewById<TextView>(R.id.txtEndPatrolling).isEnabled }
    }

    /** A point's QR code through the scanner, as the camera would deliver it. */
    private fun scan(points: ActivityController<PatrolPointListActivity>, qr: String) {
        points.get().findViewById<TextView>(R.id.qrrCodeScan).performClick()
        val scanner = launch(ScannerActivity::class.java, nextStarted(points.get())!!).get()
        // The point list is paused while the scanner handles the code and resumed afterwards, the
        // lifecycle order a real scan goes through.
        points.pause()
        scanner.handleResult(Result(qr, null, null, BarcodeFormat.QR_CODE))
        points.resume()
    }

    /**
     * Looks up the GUID in the newest tour; null means the server has no clocking for that point.
     */
    private fun clockedOnServer(guid: String) = tours.last().clocked(guid)

    private fun dialogTexts() = texts(latestDialog()!!.window!!.decorView)

    private fun yes() {
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the positive button posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Idles the main looper a second at a time, for the screens' delayed sends. */
    private fun waitAfterDelays(what: String, condition: () -> Boolean) =
        waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); condition() }

    @Test
    fun notSignedInShowsTheNeedSignInView() {
        val menu = menu()
        waitFor("sign-in check") { menu.findViewById<LinearLayout>(R.id.needSignIn).visibility == View.VISIBLE }
        assertEquals(View.GONE, menu.findViewById<View>(R.id.dataScrollView).visibility)
        assertEquals("Please sign in at your site first", menu.findViewById<TextView>(R.id.txtMessaage).text.toString())
    }

    @Test
    fun aTourOverTwoPointsEndsInTheSummaryAndFinishIsRecordedAfterASubmitThatFailed() {
        val points = pointList()
        start(points)
        assertEquals("START", tours.last().transactions.single().tag)
        scan(points, lobby)
        waitFor("lobby clocked") { clockedOnServer("7c1e4b2a-lobby") != null }
        scan(points, carPark)
        waitFor("two clocked") { points.get().findViewById<TextView>(R.id.txtPlaceCount).text.toString() == "2/3" }
        // Expected date format is day/month/year without zero padding; `Calendar.MONTH` counts
        // from 0, hence +1, so day 5 of the third month reads "5/3/…".
        val today = Calendar.getInstance().let { "${it.get(Calendar.DAY_OF_MONTH)}/${it.get(Calendar.MONTH) + 1}/${it.get(Calendar.YEAR)}" }
        assertEquals(today, clockedOnServer("7c1e4b2a-carpark")!!.date)

        points.get().findViewById<TextView>(R.id.txtEndPatrolling).performClick()
        yes()
        val summary = launch(PatrolSummaryActivity::class.java, nextStarted(points.get())!!).get()
        // Three points in total and two scanned, so 3 − 2 = 1 is reported missed.
        assertEquals(listOf("3", "2", "1"), listOf(R.id.txtTotalPoint, R.id.txtScannedPoint, R.id.txtMissedPoint)
            .map { summary.findViewById<TextView>(it).text.toString() })

        // the missed point's send fails; Submit again sends it
        serverUnreachable()
        summary.findViewById<TextView>(R.id.txtSubmit).performClick()
        // Two seconds of looper time let the delayed submit run against the unreachable server;
        // the dialog closing marks the end of that failed send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor("the failed send") { latestDialog()?.isShowing == false }
        // Points the app back at the stub server before Submit is tapped a second time.
        System.setProperty("obvavik.baseurl", server.baseUrl)
        summary.findViewById<TextView>(R.id.txtSubmit).performClick()
        waitAfterDelays("finish") { tours.last().state == "FINISHED" }
        // The third, unscanned point is the missed one; it is sent with the status and remarks
        // asserted below.
        val missed = tours.last().transactions.single { it.pointGuid == "7c1e4b2a-loading" }
        assertEquals(listOf("2", "RadioButton 1"), listOf(missed.status, missed.remarks))
        assertEquals("FINISH", tours.last().transactions.last().tag)
        waitFor("back to the menu") { shadowOf(summary).peekNextStartedActivity() != null }
        assertEquals(PatrolMenuActivity::class.java.name, nextStarted(summary)!!.component!!.className)
    }

    @Test
    fun aRouteOrScheduleListThatFailsShowsItsEmptyImageAndSaysSo() {
        server.store.attendance.add(AttendanceRecord(1, "11", "101", "DAY", "3", "uploads/selfie.png"))
        val menu = menu()
        waitFor("signed in") { menu.findViewById<TextView>(R.id.txtMessaage).text.toString() == "Signed in at Marina Tower" }
        menu.findViewById<ImageView>(R.id.imgPatroling).performClick()
        menu.findViewById<ImageView>(R.id.imgDayPatrol).performClick()
        val toRoutes = nextStarted(menu)!!
        val routes = launch(PatrolRootActivity::class.java, toRoutes).get()
        openFirstRow(routes.findViewById(R.id.recyclerViewPatrolingRoute))
        val toSchedules = nextStarted(routes)!!
        // Both intents were captured while the server answered, so the two screens relaunched
        // below get valid extras but failing requests.
        serverUnreachable()
        for ((screen, empty) in listOf(launch(PatrolRootActivity::class.java, toRoutes).get() to R.id.imageNoPatrolingRoute,
                launch(PatrolScheduleActivity::class.java, toSchedules).get() to R.id.imageNoPatrolSchedule)) {
            waitFor("empty image") { screen.findViewById<View>(empty).visibility == View.VISIBLE }
            assertEquals(tryAgain, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun aQrThatIsNoPointOfTheScheduleShowsWrongQrCode() {
        val points = pointList()
        start(points)
        scan(points, "Harbour Gate:b44f0c19-gate")
        assertTrue(dialogTexts().contains("Wrong QR Code"))
        // A QR code from another site clocks nothing: START stays the tour's only transaction.
        assertEquals(1, tours.last().transactions.size)
    }

    @Test
    fun cancelAsksFirstAndOnYesRecordsCancel() {
        val points = pointList()
        start(points)
        points.get().findViewById<TextView>(R.id.txtCancelPatrolling).performClick()
        assertTrue(dialogTexts().contains("Are you sure you want to Cancel?"))
        // The question alone records nothing; the tour stays in progress until Yes.
        assertEquals("IN PROGRESS", tours.last().state)
        yes()
        waitFor("cancel recorded") { tours.last().state == "CANCELLED" }
        // The cancel is sent as a transaction whose point sequence is "888".
        assertEquals("888", tours.last().transactions.last().pointSequence)
        waitFor("back to the menu") { shadowOf(points.get()).peekNextStartedActivity() != null }
        assertEquals(PatrolMenuActivity::class.java.name, nextStarted(points.get())!!.component!!.className)
    }

    @Test
    fun aClockingMadeOfflineIsSentOnceWhenTheConnectionReturns() {
        // the point list left once and opened again
        val left = pointList().apply { pause().stop().destroy() }
        val points = openPoints(left.intent)
        start(points)
        val connectivity = shadowOf(points.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // A null active network makes the device offline for the scan below.
        connectivity.setActiveNetworkInfo(null)
        scan(points, lobby)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Even after two seconds of looper time, the scan made offline has not reached the server.
        assertEquals(null, clockedOnServer("7c1e4b2a-lobby"))

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Announces the returned connection, which is what has the screen send the clocking it
        // held back.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitAfterDelays("offline clocking sent") { clockedOnServer("7c1e4b2a-lobby") != null }
        waitFor("counted") { points.get().findViewById<TextView>(R.id.txtPlaceCount).text.toString() == "1/3" }
        // Three more seconds give a duplicate send time to happen; the transactions must still be
        // exactly START and one lobby clocking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("START", "7c1e4b2a-lobby"), tours.last().transactions.map { if (it.tag == "START") it.tag else it.pointGuid })
    }
}
