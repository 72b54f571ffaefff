/*
 * Lets a security user look up a visitor pass by scanning its QR code, show the visitor's details,
 * and submit a check against that pass. Scanning is handed to ScannerActivity, which leaves its
 * result in the "USER_DATA" shared preferences under "ScannerValue". When isFromQRCode is set,
 * onResume reads that value, takes the text after its last colon as the pass id, and passes it to
 * getVmsQrcodeInfoAPICall to fill the detail views. The security-check button sends the same id
 * through putVmsSoCheckAPICall, whose success popup closes the screen. When the screen is opened
 * from a menu, the check button is hidden and check_Attendance_SigninAPICall decides whether the
 * data view or the sign-in prompt is shown.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.norvazo.obvavik.Model.CheckattendanceSigninRequest
import com.norvazo.obvavik.Model.GetVmsVisitorPassRequest
import com.norvazo.obvavik.Model.PutVmsSoCheckRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ScanVisitorPassActivity : BaseActivity() {
    /**
     * Read from the intent in onCreate and sent as a string in the check and sign-in requests. If
     * the extra is absent, toString() turns null into the text "null".
     */
    var SA_ID: String? = null
    var companyName: String? = null
    var companyLogo: String? = null
    /**
     * Set to 1 just before ScannerActivity starts, so onResume reads the stored scanner value only
     * on the return from a scan. onResume resets it to 0 so later resumes skip that work.
     */
    var isFromQRCode:Int = 0
    /**
     * Pass id parsed from the last scan. While it is empty, the security-check button does
     * nothing.
     */
    var vms_pass_id:String = ""
    /**
     * Photo URL from the last successful lookup, passed to ImageViewZoomActivity on tap. It stays
     * empty until a lookup succeeds.
     */
    var imgUserScanURL:String = ""
    var imgIssueByURL:String = ""
    var isFromMenu:Int = 0
    /**
     * Starts as the "SITEID" extra, but a successful sign-in check overwrites it with the server's
     * SITEID before it is sent in the check request.
     */
    var siteID:String?=null
    var siteName:String?=null
    /**
     * Holds only the latest subscription, because each API call replaces it.
     */
    private var disposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_visitor_pass)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Scan Visitor Pass QR Code")
        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        companyLogo = intent.getStringExtra("companyLogo")
        siteID = intent.getStringExtra("SITEID")
        siteName = intent.getStringExtra("SITENAME")
        isFromMenu = intent.getIntExtra("isFromMenu",0)
        // A nonzero isFromMenu means this is not the plain scan-and-check flow, so the check
        // button is hidden and the sign-in status is fetched immediately.
        if (isFromMenu!=0){
            findViewById<Button>(R.id.btnSecurityChecked).visibility = View.GONE
            check_Attendance_SigninAPICall()
        }else{
            findViewById<Button>(R.id.btnSecurityChecked).visibility = View.VISIBLE
        }
        // Starting state: the details are hidden and the no-data image shows until a lookup
        // returns Status 1.
        findViewById<ScrollView>(R.id.dataScrolView).visibility = View.GONE
        findViewById<ImageView>(R.id.imgNoData).visibility = View.VISIBLE
        // Both the QR icon and the no-data image start a scan in the same way.
        findViewById<ImageView>(R.id.imgQrScanReturnPassScan).setOnClickListener {
            isFromQRCode = 1
            startActivity(Intent(this,ScannerActivity::class.java))
        }
        findViewById<ImageView>(R.id.imgNoData).setOnClickListener {
            isFromQRCode = 1
            startActivity(Intent(this,ScannerActivity::class.java))
        }
        findViewById<Button>(R.id.btnSecurityChecked).setOnClickListener {
            // Without a scanned pass id there is nothing to check, so the tap is ignored.
            if (!vms_pass_id.equals("")){
                putVmsSoCheckAPICall(vms_pass_id)
            }
        }
        findViewById<CircleImageView>(R.id.imgUserScan).setOnClickListener {
            val drawable:BitmapDrawable = findViewById<CircleImageView>(R.id.imgUserScan).drawable as BitmapDrawable
            // Opens the zoom screen with the URL stored by the last lookup rather than the bitmap
            // on screen.
            startActivity(Intent(this,ImageViewZoomActivity::class.java)
                    .putExtra("imageURL",imgUserScanURL))
        }
        findViewById<CircleImageView>(R.id.imgPassScan).setOnClickListener {
            val drawable:BitmapDrawable = findViewById<CircleImageView>(R.id.imgPassScan).drawable as BitmapDrawable
            startActivity(Intent(this,ImageViewZoomActivity::class.java)
                    .putExtra("imageURL",imgIssueByURL))
        }
        // Default layout: the sign-in prompt is hidden and the data view is shown. The sign-in
        // call may swap these when its response arrives.
        findViewById<LinearLayout>(R.id.needSignInScan).visibility = View.GONE
        findViewById<LinearLayout>(R.id.dataView).visibility = View.VISIBLE
    }
    override fun onResume() {
        super.onResume()
        if (isFromQRCode==1){
            isFromQRCode = 0
            val pref = getSharedPreferences("USER_DATA", AppCompatActivity.MODE_PRIVATE)
            // The scanned text is split on colons and the last part is the pass id, so "Site
            // Name:A1:12345" yields "12345". A value with no colon gives one part and the "Invalid
            // Qr Code" message. The default "Site Name:" splits into "Site Name" and an empty last
            // part.
            val ScannerValue = pref.getString("ScannerValue", "Site Name:")
            val scannerSplitValue = ScannerValue.split(":")
            if (scannerSplitValue.size > 1){
                val vmsQrCode = scannerSplitValue[scannerSplitValue.size-1]
                findViewById<EditText>(R.id.txtSearchPassScan).setText(vmsQrCode)
                vms_pass_id = vmsQrCode
                getVmsQrcodeInfoAPICall(vmsQrCode)
            }else{
                // After either branch, the stored value is removed, so a later scan cannot reuse
                // it.
                openMessageOnly("Invalid Qr Code")
            }
            //Remove Shared preference stored value
            pref.edit().remove("ScannerValue").commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    fun getVmsQrcodeInfoAPICall(vms_qrcode:String){
        // When the network check fails, its dialog button retries this same call with the same
        // pass code, and no request is sent now.
        val returnPopUp = VERIFYAVAILABLENETWORK()
        //checking internet connection
        if (!returnPopUp.statusOfNetWork) {
            //show popup for no internet connection available
            //retry internet connection available
            returnPopUp.button.setOnClickListener { v ->
                returnPopUp.alertDialog.dismiss()
                getVmsQrcodeInfoAPICall(vms_qrcode)
            }
            returnPopUp.alertDialog.show()
            return
        }
        // The loader is dismissed in both the success and error handlers, so it never stays up
        // after the request ends.
        showLoader(this)
        val pref = getSharedPreferences("USER_DATA", AppCompatActivity.MODE_PRIVATE)
        // SO_ID is stored as an Int and sent as text, so "0" goes out if the key is missing.
        val SO_ID = pref.getInt("SO_ID", 0).toString()
        val SECRETKEY = pref.getString("SECRETKEY", "").toString()
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // because the handlers change views directly.
        disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                .callget_vms_visitor_pass(GetVmsVisitorPassRequest(SO_ID,SECRETKEY, vms_qrcode,"2"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    //handle Result
                    if (result.body() != null) {
                        val response = result.body()
                        // Only Status 1 fills and reveals the details. Any other status, a null
                        // body, or an error leaves the current views as they are.
                        if (response!!.Status == 1) {
                            //operation Successfull
                            findViewById<LinearLayout>(R.id.dataView).visibility = View.VISIBLE
                            findViewById<ScrollView>(R.id.dataScrolView).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.imgNoData).visibility = View.GONE

                            val getData = response!!.data
                            // The server returns a relative PHOTO path, which is joined to a fixed
                            // base URL. Both image views and both zoom URLs use this one photo
                            // URL.
                            val userScanImage = "http://www.site.example/" +  getData.PHOTO
                            imgUserScanURL = userScanImage
                            Picasso.get()
                                    .load(userScanImage)
                                    .placeholder(R.drawable.ic_placeholder)
                                    .into(findViewById<CircleImageView>(R.id.imgUserScan))
                            findViewById<TextView>(R.id.txtUserNameScan).setText(getData.NAME)
                            findViewById<TextView>(R.id.txtMobileNumberScan).setText(getData.MOBILE)
                            findViewById<TextView>(R.id.txtVehicleNoScan).setText(getData.VEHICLE_NO)
                            findViewById<TextView>(R.id.txtRemarksScan).setText(getData.REMARKS)
                            findViewById<TextView>(R.id.txtBuildingName).setText(getData.BLDG_NAME)
                            val imgPass = userScanImage
                            imgIssueByURL = imgPass
                            Picasso.get()
                                    .load(imgPass)
                                    .placeholder(R.drawable.ic_placeholder)
                                    .into(findViewById<CircleImageView>(R.id.imgPassScan))
                            findViewById<TextView>(R.id.txtIssueByName).setText(getData.ISSUED_BY_NAME)
                            // Unit and block are joined with " - ", so "05" and "12" show as "05 -
                            // 12". Country and postal code are joined the same way below.
                            findViewById<TextView>(R.id.txtUnitBlock).setText(getData.UNIT_NO+" - "+getData.BLOCK_NO)
                            findViewById<TextView>(R.id.txtStreetScan).setText(getData.STREET_NAME)
                            findViewById<TextView>(R.id.txtCountryCodePostalCode).setText(getData.COUNTRY+" - "+getData.POSTAL_CODE)
                        }
                    }

                    //server - mobile communication end
                    dismissLoader(this@ScanVisitorPassActivity)
                }, { error ->
                    //server - mobile communication end
                    dismissLoader(this@ScanVisitorPassActivity)
                })
    }
    /**
     * Sends the scanned pass id with SA_ID and siteID. siteID may hold the value from a sign-in
     * check rather than the intent extra.
     */
    fun putVmsSoCheckAPICall(vms_qrcode:String){
        val returnPopUp = VERIFYAVAILABLENETWORK()
        //checking internet connection
        if (!returnPopUp.statusOfNetWork) {
            //show popup for no internet connection available
            //retry internet connection available
            returnPopUp.button.setOnClickListener { v ->
                returnPopUp.alertDialog.dismiss()
                putVmsSoCheckAPICall(vms_qrcode)
            }
            returnPopUp.alertDialog.show()
            return
        }
        showLoader(this)
        val pref = getSharedPreferences("USER_DATA", AppCompatActivity.MODE_PRIVATE)
        val SO_ID = pref.getInt("SO_ID", 0).toString()
        val SECRETKEY = pref.getString("SECRETKEY", "").toString()
        disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                .callput_vms_so_check(PutVmsSoCheckRequest(SO_ID,SECRETKEY, vms_qrcode,"2",SA_ID.toString(),siteID.toString()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    //handle Result
                    val response = result.body()
                    // On success, the UPDATED text is shown in a popup that closes the screen. If
                    // data or UPDATED is null, toString() shows "null". Any other status shows the
                    // server's message instead.
                    if (response != null && response.Status == 1) {
                        //operation Successfull
                        openrMessagePopUp(response.data?.UPDATED.toString())
                    }else{
                        openMessageOnly(response?.message!!)
                    }

                    //server - mobile communication end
                    dismissLoader(this@ScanVisitorPassActivity)
                }, { error ->
                    //server - mobile communication end
                    dismissLoader(this@ScanVisitorPassActivity)
                })
    }
    /**
     * The dialog cannot be cancelled, so its OK button is the only way out. OK dismisses it and
     * finishes this activity, which returns the user to the previous screen.
     */
    fun openrMessagePopUp(message: String) {
        //open popup for response
        val builderIncidentreporrt = AlertDialog.Builder(this, R.style.MyDialogTheme)
        builderIncidentreporrt.setTitle("")
        val li = LayoutInflater.from(this)
        val dialogView = li.inflate(R.layout.alert_dialog, null)

        val image = dialogView.findViewById<ImageView>(R.id.imgNotificationImage)
        val txtMessage = dialogView.findViewById<TextView>(R.id.lblNotificationText)
        val alertDialogOk = dialogView.findViewById<Button>(R.id.alertDialogOk)
        image.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_incident_report_alert))
        txtMessage.text = message
        txtMessage.textAlignment = View.TEXT_ALIGNMENT_CENTER
        builderIncidentreporrt.setView(dialogView)
        builderIncidentreporrt.setCancelable(false)
        val thankuDialog = builderIncidentreporrt.create()


        alertDialogOk.setOnClickListener {
            thankuDialog.dismiss()
            finish()
        }

        thankuDialog.show()
    }
    /**
     * Asks the server whether the user is signed in for SA_ID. On Status 1 it keeps the data view
     * and records the site. Otherwise it shows the sign-in prompt and hides the data view. In both
     * cases the response's UPDATED text goes into the message view.
     */
    fun check_Attendance_SigninAPICall(){
        val returnPopUp = VERIFYAVAILABLENETWORK()
        //checking internet connection
        if (!returnPopUp.statusOfNetWork) {
            //show popup for no internet connection available
            //retry internet connection available
            returnPopUp.button.setOnClickListener { v ->
                returnPopUp.alertDialog.dismiss()
                check_Attendance_SigninAPICall()
            }
            returnPopUp.alertDialog.show()
            return
        }
        showLoader(this)
        val pref = getSharedPreferences("USER_DATA", AppCompatActivity.MODE_PRIVATE)
        val SO_ID = pref.getInt("SO_ID", 0).toString()
        val SECRETKEY = pref.getString("SECRETKEY", "").toString()
        disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                .callCheck_Attendance_Signin(CheckattendanceSigninRequest(pref.getInt("SO_ID", 0).toString(),pref.getString("SECRETKEY", "").toString(),SA_ID.toString()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    dismissLoader(this@ScanVisitorPassActivity)
                    val response = result.body()
                    // These defaults are applied before the branch, and each branch then sets the
                    // final visibility.
                    findViewById<LinearLayout>(R.id.needSignInScan).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.dataView).visibility = View.VISIBLE
                    val getData = response?.data
                    if (response != null && response.Status == 1){
                        findViewById<LinearLayout>(R.id.needSignInScan).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.dataView).visibility = View.VISIBLE
                        // The site from this response replaces the intent's SITEID for later check
                        // requests.
                        siteID = getData!!.SITEID.toString()
                        findViewById<TextView>(R.id.txtMessaageScan).text = getData.UPDATED
                    }else{
                        findViewById<LinearLayout>(R.id.needSignInScan).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.dataView).visibility = View.GONE
                        // A null data object leaves no UPDATED value, so null is passed to the
                        // message view.
                        findViewById<TextView>(R.id.txtMessaageScan).text = getData?.UPDATED
                    }
                }, { error ->
                    //server - mobile communication end
                    dismissLoader(this@ScanVisitorPassActivity)
                })
    }
}
