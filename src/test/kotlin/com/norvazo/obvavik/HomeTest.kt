/*
 * Walks a signed-in officer from the splash screen into Home and across its four tabs, checking
 * that each tab loads its list from the test server. On the second tab, every operations tile must
 * open the company list carrying its own OPSOption, and one company row then opens KETActivity
 * with that company's SA_ID. Intents are consumed one at a time through nextStarted, so each
 * assertion reads the start caused by the click just before it.
 */
package com.norvazo.obvavik

import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Activity.SplashActivity
import obvavik.mbinfoways.com.obvavik.Activity.CompanyListingActivity
import obvavik.mbinfoways.com.obvavik.Activity.KETActivity
import obvavik.mbinfoways.com.obvavik.Activity.OPSOption
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Runs with a 360dp by 1400dp screen, tall enough for the tiles and list rows checked below to be
 * laid out.
 */
@Config(qualifiers = "w360dp-h1400dp")
class HomeTest : ServerTest() {

    /**
     * Returns zero while the list or its adapter does not exist yet, so wait conditions can poll
     * it without throwing.
     */
    private fun rows(home: HomeActivity, id: Int) = home.findViewById<RecyclerView>(id)?.adapter?.itemCount ?: 0

    @Test
    fun aSignedInOfficerWalksFromSplashThroughHomesFourTabs() {
        signIn()
        val splash = launch(SplashActivity::class.java).get()
        // Each poll advances the main looper by 200 ms until the splash queues a start; peek
        // leaves that intent in place for nextStarted below.
        waitFor("splash to route") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); shadowOf(splash).peekNextStartedActivity() != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java, nextStarted(splash)).setup().visible().get()
        val tabs = home.findViewById<TabLayout>(R.id.tabLayoutHome)

        // Once jobs load, the Jobs tab's title gains an unread count in parentheses.
        waitFor("the jobs and their unread count") { tabs.getTabAt(0)!!.text.toString().startsWith("Jobs (") && rows(home, R.id.recyclerViewJob) > 0 }

        tabs.getTabAt(1)!!.select()
        val tiles = mapOf(R.id.imgHandBook to OPSOption.EMPLOYEEHANDBOOK, R.id.imgKet to OPSOption.KET,
            R.id.imgSelfieAttendance to OPSOption.SELFIATTENDACE, R.id.imgPatrol to OPSOption.PATROL,
            R.id.imgIncidentreport to OPSOption.INCIDENTREPORT, R.id.imgApplyLeave to OPSOption.APPLYLEAVE,
            R.id.imgSOP to OPSOption.SOP, R.id.imgPaySlip to OPSOption.PAYSLIP, R.id.imgOccurrence to OPSOption.OCCURRENCEBOOK,
            R.id.imgDeployment to OPSOption.DEPLOYMENT, R.id.imgVMS to OPSOption.VMS, R.id.imgSecurityCheck to OPSOption.SecurityCheck)
        // Each click's started intent is taken before the next click, so a tile that starts
        // nothing, or the wrong screen, fails on its own pair.
        for ((tile, option) in tiles) {
            home.findViewById<View>(tile).performClick()
            val toList = nextStarted(home)!!
            assertEquals(CompanyListingActivity::class.java.name, toList.component!!.className)
            assertEquals(option, toList.getSerializableExtra("pos"))
        }
        home.findViewById<View>(R.id.imgKet).performClick()
        val list = Robolectric.buildActivity(CompanyListingActivity::class.java, nextStarted(home)).setup().visible().get()
        val companies = list.findViewById<RecyclerView>(R.id.recyclerViewCompany)
        // childCount counts laid-out rows, and two companies are expected.
        waitFor("companies") { companies.childCount == 2 }
        companies.getChildAt(0).performClick()
        val toKet = nextStarted(list)!!
        assertEquals(KETActivity::class.java.name, toKet.component!!.className)
        // The first company row carries company "11".
        assertEquals("11", toKet.getStringExtra("SA_ID"))

        tabs.getTabAt(2)!!.select()
        waitFor("courses") { rows(home, R.id.recyclerViewELearning) > 0 }
        tabs.getTabAt(3)!!.select()
        waitFor("events") { rows(home, R.id.recyclerViewEvents) > 0 }
    }
}
