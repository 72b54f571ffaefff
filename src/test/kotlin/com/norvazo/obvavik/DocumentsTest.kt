/*
 * Opens each document screen of the company menu as the company list would, with the company's
 * name and logo from server.store and its tile option. It then checks what each screen shows from
 * the server: the handbook and KET PDFs, SOP categories and their PDFs, monthly payslips and
 * deployment sites. PDFs are expected inside the viewer URL prefix wrapping the server's link.
 * With the server unreachable, the screens are expected to show their no-data state and the
 * tryAgain toast.
 */
package com.norvazo.obvavik

import obvavik.mbinfoways.com.obvavik.Activity.OPSOption
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import obvavik.mbinfoways.com.obvavik.Activity.DeploymentActivity
import obvavik.mbinfoways.com.obvavik.Activity.HandBookActivity
import obvavik.mbinfoways.com.obvavik.Activity.KETActivity
import obvavik.mbinfoways.com.obvavik.Activity.PaySlipActivity
import obvavik.mbinfoways.com.obvavik.Activity.PaySlipPDFViewActivity
import obvavik.mbinfoways.com.obvavik.Activity.SOPActivity
import obvavik.mbinfoways.com.obvavik.Activity.SOPPDFListActivity
import obvavik.mbinfoways.com.obvavik.Activity.SOPViewPDFActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "h1400dp")
class DocumentsTest : ServerTest() {

    /** The screen as the company list opens it for company `said`. */
    private fun <T : Activity> open(type: Class<T>, said: String = "11"): T {
        signIn()
        val company = server.store.company(said)
        return launch(type, Intent().putExtra("SA_ID", said).putExtra("companyName", company["name"].asString)
            .putExtra("companyLogo", company["logo"].asString).putExtra("tapPos", tiles[type])).get()
    }

    /**
     * open looks the screen class up here; a class missing from the map is launched with a null
     * tapPos extra.
     */
    private val tiles: Map<Class<*>, OPSOption> = mapOf(HandBookActivity::class.java to OPSOption.EMPLOYEEHANDBOOK, KETActivity::class.java to OPSOption.KET,
        SOPActivity::class.java to OPSOption.SOP, PaySlipActivity::class.java to OPSOption.PAYSLIP, DeploymentActivity::class.java to OPSOption.DEPLOYMENT)

    /**
     * This is true only once a dialog exists and is hidden, so it also keeps waiting while no
     * dialog has appeared; a screen that never shows one never satisfies it.
     */
    private fun loaded() = waitFor("the server's answer") { latestDialog()?.isShowing == false }

    /**
     * The loaded URL carries the PDF link percent-encoded, so decoding lets the assertions compare
     * plain text; with nothing loaded, the empty string fails the comparison instead of throwing.
     */
    private fun pdfShown(web: WebView): String = Uri.decode(shadowOf(web).lastLoadedUrl ?: "")

    @Test
    fun theHandbookShowsTheCompanysPdfAndHidesTheSpinnerOnceLoaded() {
        val handbook = open(HandBookActivity::class.java)
        val web = handbook.findViewById<WebView>(R.id.mywebView)
        waitFor("handbook") { shadowOf(web).lastLoadedUrl != null }
        assertEquals("https://docs.google.com/gview?embedded=true&url=http://www.backend.example/handbooks/lionguard-handbook-2026.pdf", pdfShown(web))
        // Robolectric's WebView loads nothing, so the page-finished callback is fired by hand to
        // reach the code that hides the spinner.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, handbook.findViewById<View>(R.id.progressbar).visibility)

        // Company 12 has no handbook, so the no-handbook image shows.
        val none = open(HandBookActivity::class.java, "12")
        loaded()
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.imgNoHandBook).visibility)

        // From here on requests fail, so the third screen takes the failure path.
        serverUnreachable()
        val failed = open(HandBookActivity::class.java)
        loaded()
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.imgNoHandBook).visibility)
        assertEquals(View.GONE, failed.findViewById<View>(R.id.progressbar).visibility)
        assertEquals(tryAgain, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theKetShowsTheOfficersTermsAtThatCompany() {
        val ket = open(KETActivity::class.java, "12")
        loaded()
        assertEquals("https://docs.google.com/gview?embedded=true&url=http://www.app-host.example/ket/harbourwatch-so1-ket.pdf",
            pdfShown(ket.findViewById(R.id.webKet)))
    }

    @Test
    fun anSopCategoryListsItsPdfsAndOneOpensWithItsTitle() {
        val sop = open(SOPActivity::class.java)
        loaded()
        val categories = rows(sop.findViewById(R.id.recyclerViewCategory))
        assertEquals(listOf(listOf("Fire Safety"), listOf("Access Control")), categories.map { texts(it) })
        // Tapping the first category opens its PDF list, whose rows use the same
        // recyclerViewCategory id.
        categories[0].performClick()
        val list = launch(SOPPDFListActivity::class.java, nextStarted(sop)!!).get()
        loaded()
        val pdfs = rows(list.findViewById(R.id.recyclerViewCategory))
        assertEquals(listOf("Fire Evacuation", "Fire Extinguishers"), pdfs.map { texts(it)[0] })
        // The second PDF's view button opens it, and its title must become the action bar title.
        pdfs[1].findViewById<Button>(R.id.btnViewPdf).performClick()
        val pdf = launch(SOPViewPDFActivity::class.java, nextStarted(list)!!).get()
        assertEquals("Fire Extinguishers", pdf.supportActionBar!!.title)
        assertEquals("https://docs.google.com/gview?embedded=true&url=http://www.sop-host.example/sop/fire-extinguishers.pdf",
            pdfShown(pdf.findViewById(R.id.webSop)))
    }

    @Test
    fun eachMonthHasItsOwnPayslipAndAMonthWithoutOneOpensNothing() {
        val payslip = open(PaySlipActivity::class.java)
        loaded()
        // Picks the month, waits for its answer, taps the payslip image, and returns the Intent
        // that tap started, or null when it started none.
        fun tapImageOf(monthLabel: Int): Intent? {
            payslip.findViewById<TextView>(monthLabel).performClick()
            loaded()
            payslip.findViewById<ImageView>(R.id.imgPaySlip).performClick()
            return nextStarted(payslip)
        }
        val march = tapImageOf(R.id.lblPaySlipMonth3)!!
        assertEquals("https://www.staffhub.example/payslips/so1-2026-03.pdf", march.getStringExtra("loadURLPDF"))
        assertEquals("https://www.staffhub.example/payslips/so1-2026-02.pdf", tapImageOf(R.id.lblPaySlipMonth2)!!.getStringExtra("loadURLPDF"))
        // Month 5 has no payslip: its tap starts nothing, and the image shows the no-data
        // drawable.
        assertNull(tapImageOf(R.id.lblPaySlipMonth5))
        assertEquals(R.drawable.ic_no_leave_data, shadowOf(payslip.findViewById<ImageView>(R.id.imgPaySlip).drawable).createdFromResId)

        // Launched from the Intent kept from the March tap, after two other months have been
        // picked.
        val pdf = launch(PaySlipPDFViewActivity::class.java, march).get()
        assertEquals("Pay Slip for March", pdf.supportActionBar!!.title)
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://www.staffhub.example/payslips/so1-2026-03.pdf",
            pdfShown(pdf.findViewById(R.id.webPaySlip)))
    }

    @Test
    fun theDeploymentOfAMonthListsItsSitesAndAnEmptyMonthShowsNoData() {
        val deployment = open(DeploymentActivity::class.java)
        loaded()
        deployment.findViewById<TextView>(R.id.lblDeployementMonth3).performClick()
        loaded()
        val sites = rows(deployment.findViewById(R.id.recyclerViewDeployement))
        assertEquals(listOf("2/3/2026", "Marina Tower", "10 Marina Boulevard", "Tower 1 Lobby", "018983", "Reporting Time:  7:45 AM",
            "Remarks: Lobby counter", "Take me there"), texts(sites[0]))
        assertEquals("Orchard Plaza", texts(sites[1])[1])
        sites[0].findViewById<View>(R.id.txtTakeMeThere).performClick()
        // The map query is the postal code shown as the row's fifth text.
        assertEquals("http://maps.google.co.in/maps?q=018983", nextStarted(deployment)!!.dataString)

        deployment.findViewById<TextView>(R.id.lblDeployementMonth5).performClick()
        loaded()
        assertEquals(View.VISIBLE, deployment.findViewById<View>(R.id.imgDeployementNoData).visibility)
        assertEquals(View.GONE, deployment.findViewById<View>(R.id.recyclerViewDeployement).visibility)

        // a month whose request fails shows no sites of the month before
        deployment.findViewById<TextView>(R.id.lblDeployementMonth3).performClick()
        loaded()
        // Month 3 has just been reloaded, so the rows that the failing month-4 request must clear
        // are on screen.
        serverUnreachable()
        deployment.findViewById<TextView>(R.id.lblDeployementMonth4).performClick()
        loaded()
        assertEquals(View.VISIBLE, deployment.findViewById<View>(R.id.imgDeployementNoData).visibility)
        assertEquals(View.GONE, deployment.findViewById<View>(R.id.recyclerViewDeployement).visibility)
        assertEquals(tryAgain, ShadowToast.getTextOfLatestToast())
    }
}
