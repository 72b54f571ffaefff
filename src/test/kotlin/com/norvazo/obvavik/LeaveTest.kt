/*
 * Tests the leave screens reached from the leave menu against the test server: applying for leave,
 * the entitlement and its balances, rest days by month and public holidays. fromMenu signs in,
 * launches the leave menu with the extras the company list gives for a company, clicks a tile,
 * checks which screen the tile started and launches it, then waits for its loading dialog to
 * close. apply drives a whole application for days 10 and 11 of the current month and returns the
 * text of the server's answer dialog, so tests compare that text.
 */
package com.norvazo.obvavik

import obvavik.mbinfoways.com.obvavik.Activity.OPSOption
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import obvavik.mbinfoways.com.obvavik.Activity.ApplyLeaveActivity
import obvavik.mbinfoways.com.obvavik.Activity.LeaveEntitlementActivity
import obvavik.mbinfoways.com.obvavik.Activity.LeaveMenuActivity
import obvavik.mbinfoways.com.obvavik.Activity.PublicHolidaysActivity
import obvavik.mbinfoways.com.obvavik.Activity.RestDayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.YearMonth

/**
 * A 1400dp tall screen lets the lists and calendar lay out all the rows the assertions read.
 */
@Config(qualifiers = "h1400dp")
class LeaveTest : ServerTest() {

    /** A tile of the leave menu, opened as the company list opens the menu for company `said`. */
    private fun <T : Activity> fromMenu(tile: Int, type: Class<T>, said: String = "11"): T {
        signIn()
        val company = server.store.company(said)
        val menu = launch(LeaveMenuActivity::class.java, Intent().putExtra("SA_ID", said)
            .putExtra("companyName", company["name"].asString).putExtra("companyLogo", company["logo"].asString).putExtra("tapPos", OPSOption.APPLYLEAVE)).get()
        menu.findViewById<View>(tile).performClick()
        val next = nextStarted(menu)!!
        assertEquals(type.name, next.component!!.className)
        // also runs loaded after the launch, so the screen is returned only once the server's
        // answer has arrived.
        return launch(type, next).get().also { loaded() }
    }

    /**
     * The answer has arrived when the latest dialog, the loader, is no longer showing.
     */
    private fun loaded() = waitFor("the server's answer") { latestDialog()?.isShowing == false }

    private fun rowTexts(recycler: RecyclerView): List<List<String>> = rows(recycler).map { texts(it) }

    /** Picks the leave type, taps days 10 and 11 of this month on the calendar, applies and confirms; the server's answer. */
    private fun apply(said: String, type: Int): String {
        val screen = fromMenu(R.id.imgLeaveApplyLeave, ApplyLeaveActivity::class.java, said)
        // type is the spinner index: in these tests, 0 is Annual Leave and 1 is Medical Leave.
        screen.findViewById<Spinner>(R.id.spinnerLeave).setSelection(type)
        tapDays(screen, 10, 11)
        // Two tapped days produce the count label "2 Day Leave Selected".
        assertEquals("2 Day Leave Selected", screen.findViewById<TextView>(R.id.txtLeaveCount).text.toString())
        screen.findViewById<View>(R.id.btnSubmitLeave).performClick()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the answer") { latestDialog()?.findViewById<TextView>(R.id.lblNotificationText) != null }
        val answer = latestDialog()!!.findViewById<TextView>(R.id.lblNotificationText).text.toString()
        latestDialog()!!.findViewById<View>(R.id.alertDialogOk).performClick()
        // Pressing OK on the answer closes the apply screen.
        assertTrue(screen.isFinishing)
        return answer
    }

    private fun tapDays(screen: Activity, vararg days: Int) {
        val calendar = screen.findViewById<View>(R.id.calanderLeave)
        for (day in days) {
            val cells = ArrayList<View>()
            // Each calendar cell is found by a content description equal to the ISO date, which
            // for day 10 is the year, the month and 10 joined by dashes. single() fails when no
            // cell, or more than one, matches.
            calendar.findViewsWithText(cells, YearMonth.now().atDay(day).toString(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
            cells.single().performClick()
        }
    }

    @Test
    fun twoDaysOfAnnualLeaveAreStoredAndLowerTheBalance() {
        // The server's answer writes each day as day/month/year without zero padding, which is how
        // monthValue and year print.
        val days = listOf(10, 11).map { "$it/${YearMonth.now().monthValue}/${YearMonth.now().year}" }
        assertEquals("Annual Leave applied for 2 day(s): ${days.joinToString()}. Waiting for approval.", apply("11", 0))

        val entitlement = fromMenu(R.id.imgLeaveEntitlement, LeaveEntitlementActivity::class.java)
        // 14 days of annual leave, one taken in January and the two just applied for
        assertEquals(listOf("14", "14", "60", "11", "13", "60"), listOf(R.id.lblLeaveAnnual, R.id.lblLeaveMedical, R.id.lblLeaveHospitalization,
            R.id.lblBalanceAnnual, R.id.lblBalanceMedical, R.id.lblBalanceHospitalization).map { entitlement.findViewById<TextView>(it).text.toString() })
        // Only pending rows are kept, so earlier leave in the record does not affect the check;
        // each row reads date, type and status.
        assertEquals(days.map { listOf(it, "Annual Leave", "Pending approval") }, rowTexts(entitlement.findViewById(R.id.recycleViewLeave)).filter { "Pending approval" in it })
    }

    @Test
    fun moreDaysThanTheBalanceHoldsAreRefusedWithTheServersMessage() {
        // Medical Leave 2 a year: one day taken this year, one last year, which does not count
        assertEquals("Not enough Medical Leave balance: 2 days asked, 1 left", apply("12", 1))
    }

    @Test
    fun applyingWithNoDateOrNoLeaveTypeAsksForIt() {
        val screen = fromMenu(R.id.imgLeaveApplyLeave, ApplyLeaveActivity::class.java)
        screen.findViewById<View>(R.id.btnSubmitLeave).performClick()
        assertEquals("Please select date for leave first.", ShadowToast.getTextOfLatestToast())
        // Neither check opens the confirmation dialog.
        assertNull(latestDialog() as? AlertDialog)

        // the leave types refused, so the spinner stays empty
        userData.edit().putString("SECRETKEY", "expired").commit()
        // Copies the first screen's intent so the same company opens again, this time with the
        // expired key.
        val noTypes = launch(ApplyLeaveActivity::class.java, Intent(screen.intent)).get().also { loaded() }
        // One day is enough to pass the date check, so only the missing type remains.
        tapDays(noTypes, 10)
        noTypes.findViewById<View>(R.id.btnSubmitLeave).performClick()
        assertEquals("Please select leave type first.", ShadowToast.getTextOfLatestToast())
        assertNull(latestDialog() as? AlertDialog)
    }

    @Test
    fun restDaysOfTheChosenMonth() {
        val restDays = fromMenu(R.id.imgRestDay, RestDayActivity::class.java)
        // The second month label loads that month's rest days.
        restDays.findViewById<View>(R.id.lblMonth2).performClick()
        loaded()
        // Each row reads date, rest-day status and name.
        assertEquals(listOf(listOf("1/2/2026", "Weekly rest day : Off", "Tan Wei Ming"), listOf("15/2/2026", "Weekly rest day : Working (paid 1.5x)", "Tan Wei Ming")),
            rowTexts(restDays.findViewById(R.id.recyclerViewRestDay)))

        // a month whose request fails shows no rest days of the month before
        serverUnreachable()
        restDays.findViewById<View>(R.id.lblMonth3).performClick()
        loaded()
        // The failed month shows the no-data image and hides the list, so the previous month's
        // rows are not left on screen.
        assertEquals(View.VISIBLE, restDays.findViewById<View>(R.id.img_no_month_data).visibility)
        assertEquals(View.GONE, restDays.findViewById<View>(R.id.recyclerViewRestDay).visibility)
        assertEquals(tryAgain, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun publicHolidaysOfTheCompany() {
        val holidays = fromMenu(R.id.imgPublicHolidy, PublicHolidaysActivity::class.java)
        // Each holiday row reads date, weekday, and name with its status.
        assertEquals(listOf(listOf("1/1/2026", "Thursday", "New Year's Day : Off"), listOf("17/2/2026", "Tuesday", "Chinese New Year : Working"),
            listOf("9/8/2026", "Sunday", "National Day : Working")), rowTexts(holidays.findViewById(R.id.recyclerViewHolidays)))
    }
}
