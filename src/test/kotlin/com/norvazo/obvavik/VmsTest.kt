/*
 * Exercises the visitor screens for officer 1: the VMS menu, issuing a pass, the day's visitor
 * log, returning a pass, and the security check by scanning. Screens are reached by clicking a
 * tile and launching the intent it started, so the extras each tile sets are what gets tested.
 * Scans skip the camera: scan writes ScannerValue into USER_DATA and cycles the screen through
 * pause and resume. Three tests first issue a pass through issuePass, then find it by the PASS ID
 * parsed from the success dialog.
 */
package com.norvazo.obvavik

import obvavik.mbinfoways.com.obvavik.Activity.OPSOption
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import obvavik.mbinfoways.com.obvavik.Activity.ImageViewZoomActivity
import obvavik.mbinfoways.com.obvavik.Activity.IssuePassActivity
import obvavik.mbinfoways.com.obvavik.Activity.ReturnPassDisplayActivity
import obvavik.mbinfoways.com.obvavik.Activity.ScanVisitorPassActivity
import obvavik.mbinfoways.com.obvavik.Activity.ScannerActivity
import obvavik.mbinfoways.com.obvavik.Activity.VMSDisplayActivity
import obvavik.mbinfoways.com.obvavik.Activity.VMSMenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.server.AttendanceRecord

class VmsTest : ServerTest() {

    /** The officer of the seed, signed in at Marina Tower (site 101 of company 11). */
    @Before
    fun signedInAtMarinaTower() {
        signIn()
        // Added after signIn for every test, so the sign-in checks the screens make find the
        // officer at the site.
        server.store.attendance.add(AttendanceRecord(1, "11", "101", "DAY", "3", ""))
    }

    /**
     * The extras a company entry carries, with OPSOption.VMS as tapPos.
     */
    private fun company() = Intent().putExtra("SA_ID", "11").putExtra("companyName", "Lion Guard Services")
        .putExtra("companyLogo", "logos/lionguard.png").putExtra("tapPos", OPSOption.VMS)

    /** The VMS menu as the company list opens it, once the sign-in check has given it the site. */
    private fun menu(): VMSMenuActivity {
        val menu = launch(VMSMenuActivity::class.java, company()).get()
        waitFor("sign-in check") { menu.findViewById<TextView>(R.id.txtMessaageVMS).text.toString() == "Signed in at Marina Tower" }
        return menu
    }

    /** The screen a menu tile starts, with the extras the tile put. */
    private fun <T : Activity> open(menu: Activity, tile: Int, type: Class<T>): ActivityController<T> {
        menu.findViewById<View>(tile).performClick()
        // nextStarted takes the intent off the menu's queue; the !! fails the test if the tile
        // started nothing.
        val intent = nextStarted(menu)!!
        assertEquals(type.name, intent.component!!.className)
        return launch(type, intent)
    }

    /** A scan as ScannerActivity delivers it: it stores USER_DATA ScannerValue and finishes, and the screen resumes. */
    private fun scan(screen: ActivityController<out Activity>, scanIcon: Int, value: String) {
        screen.get().findViewById<View>(scanIcon).performClick()
        // ScannerActivity is never run; the test writes its result into USER_DATA itself.
        assertEquals(ScannerActivity::class.java.name, nextStarted(screen.get())!!.component!!.className)
        userData.edit().putString("ScannerValue", value).commit()
        // Pausing and resuming gives the screen the same return path it gets when the scanner
        // finishes.
        screen.pause().resume()
    }

    /**
     * Null when there is no dialog or it lacks the notification text view.
     */
    private fun dialogText() = latestDialog()?.findViewById<TextView>(R.id.lblNotificationText)?.text?.toString()

    /**
     * Reads only the first row; the callers first wait for exactly one row.
     */
    private fun row(list: RecyclerView, id: Int) = list.getChildAt(0).findViewById<TextView>(id).text.toString()

    private fun issueForm(menu: Activity): ActivityController<IssuePassActivity> {
        val form = open(menu, R.id.imgIssuePass, IssuePassActivity::class.java)
        // Three pass types in the spinner show that the server's lists have loaded before anything
        // is typed.
        waitFor("purposes and types") { form.get().findViewById<Spinner>(R.id.spinnerTypePass).adapter?.count == 3 }
        return form
    }

    /** Issues a pass to the registered visitor V-5001, pre-filled from her QR code, with a photo; gives the PASS ID shown. */
    private fun issuePass(menu: Activity): String {
        val form = issueForm(menu)
        val issue = form.get()
        // The QR payload names registered visitor V-5001; the form fills her name and a "+ 60"
        // code from the server's record.
        scan(form, R.id.imgQrScan, "VISITOR:V-5001")
        waitFor("visitor pre-filled") { issue.findViewById<EditText>(R.id.txtName).text.toString() == "Tan Mei Ling" }
        assertEquals("+ 60", issue.findViewById<Spinner>(R.id.spinnerCountryCode).selectedItem)
        issue.findViewById<View>(R.id.imgCamera).performClick()
        // The camera request is answered with a 40x30 bitmap under "data", so the pass is sent
        // with a photo.
        val camera = shadowOf(issue).nextStartedActivityForResult
        shadowOf(issue).receiveResult(camera.intent, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
        issue.findViewById<EditText>(R.id.txtVisitingBlockNo).setText("12")
        issue.findViewById<EditText>(R.id.txtUnitNo).setText("08-01")
        issue.findViewById<View>(R.id.btnSubmitPass).performClick()
        waitFor("pass issued") { dialogText()?.startsWith("PASS ID: ") == true }
        assertTrue(dialogText()!!.endsWith("Visitor pass issued to Tan Mei Ling at Marina Tower"))
        // Takes the digits after "PASS ID: ", e.g. "PASS ID: 42 ..." gives "42"; the !! fails the
        // test if none are there.
        return Regex("PASS ID: (\\d+)").find(dialogText()!!)!!.groupValues[1]
    }

    /** Today's visitor log of the site, on its Pending tab. */
    private fun visitorLog(menu: Activity): Pair<VMSDisplayActivity, RecyclerView> {
        val log = open(menu, R.id.imgVmsDisplay, VMSDisplayActivity::class.java).get()
        return log to log.findViewById(R.id.recyclerViewVMSDisplay)
    }

    @Test
    fun anIssuedPassGetsItsIdAndIsPendingInTodaysVisitorLog() {
        val menu = menu()
        val passId = issuePass(menu)
        val (log, list) = visitorLog(menu)
        // Exactly one row: the pass just issued, on the Pending tab.
        waitFor("today's pending passes") { list.childCount == 1 }
        assertEquals("PASS ID: $passId", row(list, R.id.txt_passID))
        assertEquals("Tan Mei Ling", row(list, R.id.txt_vms_user_name))
        // Shown as the country code and the number joined by a dash.
        assertEquals("+60-91230000", row(list, R.id.txt_vms_mobile_number))
        assertEquals("Purpose: Meeting", row(list, R.id.txt_vms_purpose))
        assertEquals("Issued", row(list, R.id.txt_vms_status))

        // a tab whose request fails shows none of the passes before
        serverUnreachable()
        // The All tab sends a new request, which now fails.
        log.findViewById<View>(R.id.txtAll).performClick()
        waitFor("failure shown") { ShadowToast.getTextOfLatestToast() == tryAgain }
        // The list is hidden rather than left holding the Pending rows, and the empty-state image
        // is shown.
        assertEquals(View.GONE, list.visibility)
        assertEquals(View.VISIBLE, log.findViewById<View>(R.id.img_no_vms_display).visibility)
    }

    @Test
    fun returningAPassFromTheListMovesItToReturned() {
        val menu = menu()
        val passId = issuePass(menu)
        val returns = open(menu, R.id.imgReturnPass, ReturnPassDisplayActivity::class.java).get()
        val toReturn = returns.findViewById<RecyclerView>(R.id.recyclerViewReturnVMSDisplay)
        waitFor("passes to return") { toReturn.childCount == 1 }
        // Tapping the row asks for confirmation; the positive button sends the return.
        toReturn.getChildAt(0).performClick()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The empty-state image shows that no pass is left to return.
        waitFor("pass returned") { returns.findViewById<View>(R.id.img_no_return_vms_display).visibility == View.VISIBLE }

        val (log, list) = visitorLog(menu)
        // The log opens on Pending, which must now be empty.
        waitFor("no pending pass") { log.findViewById<View>(R.id.img_no_vms_display).visibility == View.VISIBLE }
        log.findViewById<View>(R.id.txtReturned).performClick()
        waitFor("returned passes") { list.visibility == View.VISIBLE && list.childCount == 1 }
        assertEquals("PASS ID: $passId", row(list, R.id.txt_passID))
        assertEquals("Returned", row(list, R.id.txt_vms_status))
        // The out time follows the "Out: " label, so a filled time makes the text longer than the
        // label alone.
        assertTrue(row(list, R.id.txt_date_out).length > "Out: ".length)
    }

    @Test
    fun scanningAPassShowsTheVisitorAndSecurityCheckedRecordsTheCheck() {
        val menu = menu()
        val passId = issuePass(menu)
        val screen = open(menu, R.id.imgScanVisitorPass, ScanVisitorPassActivity::class.java)
        val check = screen.get()
        // The pass payload is "VMS PASS:" followed by the issued ID.
        scan(screen, R.id.imgQrScanReturnPassScan, "VMS PASS:$passId")
        waitFor("visitor shown") { check.findViewById<TextView>(R.id.txtUserNameScan).text.toString() == "Tan Mei Ling" }
        assertEquals("Marina Tower", check.findViewById<TextView>(R.id.txtBuildingName).text.toString())
        // Unit first, then block: unit 08-01 and block 12 give "08-01 - 12".
        assertEquals("08-01 - 12", check.findViewById<TextView>(R.id.txtUnitBlock).text.toString())
        assertEquals("Ravi Kumar", check.findViewById<TextView>(R.id.txtIssueByName).text.toString())

        check.findViewById<View>(R.id.imgUserScan).performClick()
        val zoomIntent = nextStarted(check)!!
        assertTrue(zoomIntent.getStringExtra("imageURL")!!.endsWith("_user_photo.png"))
        val zoom = launch(ImageViewZoomActivity::class.java, zoomIntent).get()
        zoom.findViewById<View>(R.id.ib_close).performClick()
        // The close button finishes the zoom screen.
        assertTrue(zoom.isFinishing)

        check.findViewById<View>(R.id.btnSecurityChecked).performClick()
        // The count is 1 because this is the first check of a newly issued pass.
        waitFor("check recorded") { dialogText()?.startsWith("Security check 1 recorded for PASS ID $passId (Tan Mei Ling) by Ravi Kumar") == true }
    }

    @Test
    fun fromTheSecurityCheckTileAQrThatIsNoPassShowsItsMessage() {
        // Extras as the security check tile sends them; opened this way, the screen hides the
        // Security checked button and runs its own sign-in check.
        val intent = company().putExtra("SITEID", "0").putExtra("isFromMenu", 1)
        val screen = launch(ScanVisitorPassActivity::class.java, intent)
        val check = screen.get()
        assertEquals(View.GONE, check.findViewById<View>(R.id.btnSecurityChecked).visibility)
        waitFor("sign-in check") { check.findViewById<TextView>(R.id.txtMessaageScan).text.toString() == "Signed in at Marina Tower" }
        // A QR text that is not a pass payload.
        scan(screen, R.id.imgNoData, "WIFI-GUEST-2024")
        // Asserted with no wait, so the invalid code is shown at once and the data area stays
        // hidden.
        assertEquals("Invalid Qr Code", dialogText())
        assertEquals(View.GONE, check.findViewById<View>(R.id.dataScrolView).visibility)
    }

    @Test
    fun issuingWithTheNameLeftEmptyOrThePurposesNotLoadedShowsItsMessage() {
        val menu = menu()
        val issue = issueForm(menu).get()
        // A mobile number is given but the name is left empty.
        issue.findViewById<EditText>(R.id.txtMobile).setText("91230000")
        issue.findViewById<View>(R.id.btnSubmitPass).performClick()
        assertEquals("Please Enter Name.", ShadowToast.getTextOfLatestToast())
        // No success dialog followed the refused submit.
        assertTrue(dialogText()?.startsWith("PASS ID: ") != true)

        // the purposes and pass types refused, so their spinners stay empty
        userData.edit().putString("SECRETKEY", "expired").commit()
        // Reopened from the same menu, now with the refused key.
        val bare = open(menu, R.id.imgIssuePass, IssuePassActivity::class.java).get()
        // The country codes still arrive, so the form is usable apart from the refused lists.
        waitFor("country codes") { bare.findViewById<Spinner>(R.id.spinnerCountryCode).adapter != null }
        // The loading dialog closes once the refused answers are in.
        waitFor("purposes refused") { latestDialog()?.isShowing == false }
        bare.findViewById<EditText>(R.id.txtName).setText("Tan Mei Ling")
        bare.findViewById<EditText>(R.id.txtMobile).setText("91230000")
        bare.findViewById<View>(R.id.btnSubmitPass).performClick()
        // The submit is stopped locally because the purpose and type spinners are empty.
        assertEquals("Country and purpose lists are not loaded. Please try again.", ShadowToast.getTextOfLatestToast())
    }
}
