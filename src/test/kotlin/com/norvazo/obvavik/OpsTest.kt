/*
 * Checks, under Robolectric against the stub server, how the company listing screen hands each
 * operations option on to its own screen and how it behaves when there is no company to show.
 * `companyList` builds `CompanyListingActivity` with the same `title` and `pos` extras an
 * operations tile sends. The first test walks every `OPSOption` through the list, taps the second
 * row and inspects the intent that results. The second test empties the signed-in officer's
 * companies and then makes the server unreachable. Both cases must end on the empty image, and the
 * failure must also show the retry toast.
 */
package com.norvazo.obvavik

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import obvavik.mbinfoways.com.obvavik.Activity.CompanyListingActivity
import obvavik.mbinfoways.com.obvavik.Activity.DeploymentActivity
import obvavik.mbinfoways.com.obvavik.Activity.HandBookActivity
import obvavik.mbinfoways.com.obvavik.Activity.IncidentReportMenuActivity
import obvavik.mbinfoways.com.obvavik.Activity.KETActivity
import obvavik.mbinfoways.com.obvavik.Activity.LeaveMenuActivity
import obvavik.mbinfoways.com.obvavik.Activity.OPSOption
import obvavik.mbinfoways.com.obvavik.Activity.PatrolMenuActivity
import obvavik.mbinfoways.com.obvavik.Activity.PaySlipActivity
import obvavik.mbinfoways.com.obvavik.Activity.SOPActivity
import obvavik.mbinfoways.com.obvavik.Activity.ScanVisitorPassActivity
import obvavik.mbinfoways.com.obvavik.Activity.SelfieAttendanceMenuActivity
import obvavik.mbinfoways.com.obvavik.Activity.SiteListActivity
import obvavik.mbinfoways.com.obvavik.Activity.VMSMenuActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import org.robolectric.Robolectric

class OpsTest : ServerTest() {

    /** CompanyListingActivity as OPSFragment's tiles start it. */
    private fun companyList(option: OPSOption) = Robolectric.buildActivity(CompanyListingActivity::class.java,
        Intent(app, CompanyListingActivity::class.java).putExtra("title", "Company Listing").putExtra("pos", option)).setup().visible().get()

    @Test
    fun eachOptionLeadsThroughTheCompanyListToItsScreenForTheChosenCompany() {
        signIn()
        val screens = mapOf(
            OPSOption.EMPLOYEEHANDBOOK to HandBookActivity::class.java, OPSOption.KET to KETActivity::class.java,
            OPSOption.DEPLOYMENT to DeploymentActivity::class.java, OPSOption.SELFIATTENDACE to SelfieAttendanceMenuActivity::class.java,
            OPSOption.APPLYLEAVE to LeaveMenuActivity::class.java, OPSOption.SOP to SOPActivity::class.java,
            OPSOption.INCIDENTREPORT to IncidentReportMenuActivity::class.java, OPSOption.OCCURRENCEBOOK to SiteListActivity::class.java,
            OPSOption.PATROL to PatrolMenuActivity::class.java, OPSOption.PAYSLIP to PaySlipActivity::class.java,
            OPSOption.VMS to VMSMenuActivity::class.java, OPSOption.SecurityCheck to ScanVisitorPassActivity::class.java
        )
        // Ties the map to the enum: an `OPSOption` added without a screen here makes the counts
        // differ, so the test fails before the loop runs.
        assertEquals(OPSOption.values().size, screens.size)
        for ((option, screen) in screens) {
            val list = companyList(option)
            val rows = list.findViewById<RecyclerView>(R.id.recyclerViewCompany)
            // The officer has two companies here; the tap goes to the second row, whose ID "12"
            // and name the extras below are checked against.
            waitFor("companies") { rows.childCount == 2 }
            rows.getChildAt(1).performClick()
            // `nextStarted` yields the intent the list started; `!!` fails the test when nothing
            // was started.
            val started = nextStarted(list)!!
            assertEquals(screen.name, started.component!!.className)
            assertEquals("12", started.getStringExtra("SA_ID"))
            assertEquals("Harbour Watch Security", started.getStringExtra("companyName"))
            // The option sent in as `pos` must come back unchanged as the serializable `tapPos`
            // extra, compared as the enum constant.
            assertEquals(option, started.getSerializableExtra("tapPos"))
        }
    }

    @Test
    fun anOfficerWithNoCompanyOrAFailedRequestSeesTheEmptyList() {
        // `signIn` returns the officer's `SO_ID`, which picks that officer's store record;
        // clearing its companies makes the list request succeed with nothing in it.
        server.store.officers.first { it.SO_ID == signIn() }.companies.clear()
        val list = companyList(OPSOption.KET)
        waitFor("empty state") { list.findViewById<View>(R.id.imageNoCompany).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.findViewById<View>(R.id.recyclerViewCompany).visibility)

        // From here the request fails instead. The same empty image must show, and only the
        // `tryAgain` toast tells this case apart from the empty answer above.
        serverUnreachable()
        val failed = companyList(OPSOption.KET)
        waitFor("empty state") { failed.findViewById<View>(R.id.imageNoCompany).visibility == View.VISIBLE }
        assertEquals(tryAgain, ShadowToast.getTextOfLatestToast())
    }
}
