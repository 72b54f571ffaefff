/*
 * Opens the officer's pages from Home's menu and checks them against the stub server's profile
 * record 1. Before each test, `openHome` signs in and launches Home. `openPage` clicks a menu item
 * and waits until the loading dialog has closed. `photographCard` taps a card side, picks the
 * camera in the picture dialog and feeds a bitmap back as the camera's result. An edit is checked
 * first on the server record, and then, after the page is opened again, in the views.
 */
package com.norvazo.obvavik

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.custom.sliderimage.logic.SliderImage
import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Fragment.CertificateAwardsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.profile
import java.io.File
import java.time.Duration

/** The officer's pages reached from Home's menu: profile, NRIC and PLRD cards, bank account, certificates, SO App ID. */
class ProfileTest : ServerTest() {
    private lateinit var home: HomeActivity
    /**
     * A getter, so every check reads profile 1 from the store as it is at that moment.
     */
    private val record get() = server.store.profile.profiles.getValue(1)
    @Before
    fun openHome() {
        signIn()
        home = launch(HomeActivity::class.java).get()
    }

    /** Opens a page from Home's menu and waits until its first answer has arrived (its loader is gone). */
    private fun openPage(menuId: Int) {
        shadowOf(home).clickMenuItem(menuId)
        shadowOf(Looper.getMainLooper()).idle()
        // Waits for a dialog that exists but is no longer showing, which means the page's first
        // request has answered.
        waitFor("the page's answer") { latestDialog()?.isShowing == false }
    }

    private fun <T : View> view(id: Int): T = home.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()

    /** Taps a card side, picks the camera in the picture dialog and returns a photo as the camera would. */
    private fun photographCard(sideId: Int): Bitmap {
        // The item at index 1 of the picture dialog is the camera; the next line checks this
        // through the `ACTION_IMAGE_CAPTURE` action.
        view<View>(sideId).performClick()
        (latestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val camera = shadowOf(home).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // A 60x40 bitmap in the `data` extra is the way the camera returns a thumbnail.
        val photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        return photo
    }

    @Test
    fun myProfileShowsTheServersRecordAndAnEditWithDateOfBirthIsReadBack() {
        openPage(R.id.menuMyProfile)
        assertEquals("Ravi Kumar", text(R.id.txtEPFullName))
        assertEquals("S8812345A", text(R.id.txtEPNRIC))
        assertEquals("12/4/1988", text(R.id.txtEPDateOfBirth))
        assertEquals("ravi.kumar@mail.example", text(R.id.txtEPEmail))
        assertEquals("Male", view<Spinner>(R.id.txtEPGender).selectedItem)

        view<EditText>(R.id.txtEPDateOfBirth).setText("3/7/1990")
        view<EditText>(R.id.txtEPEmail).setText("ravi.k@mail.example")
        // Position 1 of the gender spinner is "Female", as the assertion after the update shows.
        view<Spinner>(R.id.txtEPGender).setSelection(1)
        view<Button>(R.id.btnEPUpdate).performClick()
        waitFor("the update") { record.dob == "3/7/1990" }
        assertEquals("Female", record.gender)
        // The update also uploads the profile image; the officer's `image` path with "uploads/"
        // stripped must name a non-empty file.
        assertTrue(File(server.store.uploads, server.store.officers[0].image.substringAfter("uploads/")).length() > 0)

        openPage(R.id.menuMyProfile)
        assertEquals("3/7/1990", text(R.id.txtEPDateOfBirth))
        assertEquals("ravi.k@mail.example", text(R.id.txtEPEmail))
        assertEquals("Female", view<Spinner>(R.id.txtEPGender).selectedItem)
    }

    @Test
    fun anNricFrontPhotoUploadedShowsAsTheFrontCard() {
        openPage(R.id.menuNRIC)
        assertEquals(View.GONE, view<View>(R.id.nricCardVefified).visibility)
        val photo = photographCard(R.id.imgNRICCardPhoto)
        // The wait ends when "nric 1" no longer holds its seeded path; "nric 2" staying null shows
        // that only the front side was sent.
        waitFor("the upload") { record.cards["nric 1"] != "cards/ravi-nric-front.png" }
        assertTrue(File(server.store.uploads, record.cards.getValue("nric 1").substringAfter("uploads/")).length() > 0)
        assertNull(record.cards["nric 2"])
        // `assertSame` requires the view to display the exact bitmap the camera returned, not a
        // copy.
        assertSame(photo, (view<ImageView>(R.id.imgNRICCardPhoto).drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun aVerifiedPlrdCardIsReopenedByEditAndItsBackPhotoUploaded() {
        openPage(R.id.menuPLRD)
        // The PLRD card is seeded as verified, so its verified mark shows.
        assertEquals(View.VISIBLE, view<View>(R.id.plrdCardVefified).visibility)
        view<Button>(R.id.btnEditPLRD).performClick()
        // Edit removes "plrd" from the record's verified set on the server.
        waitFor("the card reopened") { "plrd" !in record.verified }

        openPage(R.id.menuPLRD)
        // Once the card is no longer verified, the reopened page hides Edit and lets a side be
        // photographed.
        assertEquals(View.GONE, view<View>(R.id.btnEditPLRD).visibility)
        val photo = photographCard(R.id.imgPLRDCardPhotoBehind)
        waitFor("the upload") { record.cards["plrd 2"] != "cards/ravi-plrd-back.png" }
        // Uploading the back side leaves the front path unchanged.
        assertEquals("cards/ravi-plrd-front.png", record.cards["plrd 1"])
        assertSame(photo, (view<ImageView>(R.id.imgPLRDCardPhotoBehind).drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun bankDetailsUpdatedAreReadBack() {
        openPage(R.id.menuBankAccount)
        assertEquals("Harbour Savings Bank", text(R.id.txtBankName))
        assertEquals("012-345678-9", text(R.id.txtAccountNumber))
        view<EditText>(R.id.txtBankName).setText("Marina Bank")
        view<EditText>(R.id.txtAccountNumber).setText("5566778899")
        view<Button>(R.id.btnBankDetailsUpdate).performClick()
        waitFor("the update") { record.accountNo == "5566778899" }

        openPage(R.id.menuBankAccount)
        assertEquals("Marina Bank", text(R.id.txtBankName))
        assertEquals("5566778899", text(R.id.txtAccountNumber))
    }

    @Test
    fun anEmptyBankAccountNumberShowsItsMessage() {
        openPage(R.id.menuBankAccount)
        view<EditText>(R.id.txtAccountNumber).setText("")
        view<Button>(R.id.btnBankDetailsUpdate).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Please enter your bank account number" }
        // The empty number is refused with a toast, and the stored account number stays as seeded.
        assertEquals("012-345678-9", record.accountNo)
    }

    @Test
    fun aFailedBankDetailsUpdateSaysSo() {
        openPage(R.id.menuBankAccount)
        view<EditText>(R.id.txtAccountNumber).setText("5566778899")
        serverUnreachable()
        view<Button>(R.id.btnBankDetailsUpdate).performClick()
        waitFor("the failure told") { ShadowToast.getTextOfLatestToast() == tryAgain }
        assertEquals("012-345678-9", record.accountNo)
    }

    @Test
    fun aFailedCertificatesRefreshSaysSoAndStopsTheSpinner() {
        openPage(R.id.menuCertificates)
        val swipe = view<SwipeRefreshLayout>(R.id.swipe_container_Certificate)
        serverUnreachable()
        // Calls the fragment's request directly with the spinner on, rather than simulating a
        // pull, then expects the failure to turn the spinner off.
        swipe.isRefreshing = true
        (home.supportFragmentManager.findFragmentById(R.id.homePageContainer) as CertificateAwardsFragment).getCertificateAPICall()
        waitFor("the failure told") { ShadowToast.getTextOfLatestToast() == tryAgain }
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun certificatesAreListed() {
        openPage(R.id.menuCertificates)
        val list = view<RecyclerView>(R.id.recyclerViewCertificate)
        // The store holds three certificates, so the no-certificate image stays hidden.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(View.GONE, view<View>(R.id.imageNoCertificate).visibility)
        // Lets the work that fills the row run before the row's slider is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<SliderImage>(R.id.imgCertificate)
        // The first certificate's slider holds its front and back image URLs, in that order.
        assertEquals(listOf("http://www.images.example/certs/first-aid.png", "http://www.images.example/certs/first-aid-back.png"), first.items)
    }

    @Test
    fun theSoAppIdIsShown() {
        openPage(R.id.menuSoAppId)
        assertEquals("SO000001", text(R.id.lblSoID))
        // Covering the page with an empty fragment and popping it back recreates the SO App ID
        // view, which must show the ID again.
        home.supportFragmentManager.beginTransaction().replace(R.id.homePageContainer, Fragment()).addToBackStack(null).commitAllowingStateLoss()
        home.supportFragmentManager.executePendingTransactions()
        home.supportFragmentManager.popBackStackImmediate()
        waitFor("the ID shown again") { text(R.id.lblSoID) == "SO000001" }
    }
}
