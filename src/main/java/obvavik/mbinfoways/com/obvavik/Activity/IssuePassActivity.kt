/*
 * Collects a visitor's details, optionally prefilled from a scanned QR code, and submits them with
 * a photo as a multipart request that issues a pass. onCreate reads the intent extras and the
 * stored user data, wires the buttons and caps input lengths, then starts a chain of requests: the
 * country list loads first, and its success handler requests the purpose and pass-type lists that
 * fill the remaining spinners. The QR button sets isFRomQrCode and opens ScannerActivity, and
 * onResume then reads the stored scan result and fetches that visitor's details. Submitting
 * validates the form, reads each spinner's position into the matching list (countryArrayList,
 * purpossArray, typeArray) and shows the server's result in a dialog whose OK closes the screen.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Html
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Model.GetCmsQrcodeInfoRequest
import com.norvazo.obvavik.Model.GetCountryListResponseData
import com.norvazo.obvavik.Model.GetVmsPurposeListRequest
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

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.HashMap
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Activity screen for issuing a pass; relies on BaseActivity for VERIFYAVAILABLENETWORK,
 * openMessageOnly, takePhotoFromCameraBase, the photoGet callback and bitmapToFileBase.
 */
class IssuePassActivity : BaseActivity() {

    /**
     * SA_ID and SITEID come from the launching intent and are sent unchanged as the "said" and
     * "siteid" parts when the pass is submitted.
     */
    var SA_ID: String?=null
    var SITEID: String?=null
    /**
     * Shown in the header only; it is not part of the submitted form.
     */
    var companyName: String?=null

    /**
     * Holds only the most recent request's subscription; every API call in this class overwrites
     * it.
     */
    private var disposable: Disposable? = null
    /**
     * Set to 1 just before the scanner opens so that the next onResume knows a scan result may be
     * waiting; onResume resets it to 0 so ordinary resumes do not query again.
     */
    var isFRomQrCode = 0


    /**
     * Set by photoGet; submission does not read this field but re-encodes whatever bitmap the
     * photo view shows.
     */
    private var photoFile: File? = null

    var profileImageUri: Uri? = null
    /**
     * purpossArray and typeArray hold the titles in the same order as their spinners, so a spinner
     * position is a valid index into them.
     */
    var purpossArray = ArrayList<String>()
    var typeArray = ArrayList<String>()

    private val GALLERY = 1
    private val CAMERA = 2

    /**
     * Country objects in the same order as the country spinner's "+ code" labels; both the QR
     * lookup and submission rely on that order matching.
     */
    var countryArrayList = ArrayList<GetCountryListResponseData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_pass)

        // The !! throws if the theme provides no action bar; the up arrow enabled here is handled
        // in onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Issue Pass")
        SA_ID= intent.getStringExtra("SA_ID")
        companyName= intent.getStringExtra("companyName")
        SITEID= intent.getStringExtra("SITEID")

        // USER_DATA is the preferences store this class reads for name, image, SO_ID, SECRETKEY
        // and ScannerValue.
        var prefs: SharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)


        var txtToolbarHeader = findViewById(R.id.textIssuePassUserName) as TextView
        txtToolbarHeader.text = prefs.getString("name", "")

        var txtUserCompanyName = findViewById(R.id.textIssuePassCompanyName) as TextView
        txtUserCompanyName.text = companyName


        var photoUrl = prefs.getString("image", "")



        // Shows the logged-in user's stored image, with the placeholder while loading or on
        // failure.
        Picasso.get().load(photoUrl).placeholder(R.drawable.ic_placeholder).into(findViewById(R.id.imag_issue_pass_user_photo) as CircleImageView)

        // The camera flow is in BaseActivity; the captured bitmap comes back through photoGet.
        findViewById<ImageView>(R.id.imgCamera).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                takePhotoFromCameraBase()
            }

        })

        findViewById<ImageView>(R.id.imgQrScan).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The flag must be set before startActivity, because onResume runs when the
                // scanner closes and checks it.
                isFRomQrCode = 1
                val intent = Intent(this@IssuePassActivity, ScannerActivity::class.java)
                this@IssuePassActivity.startActivity(intent)
            }

        })

        findViewById<Button>(R.id.btnSubmitPass).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // A failed validation shows its own toast and sends nothing.
                if( velidationOfForm()) {
                    putVmsIPassAPICall()
                }
            }

        })


        // Caps are NRIC 12, name 128, mobile 10, company 128, block 12 and unit 12 characters;
        // LengthFilter also applies to setText, so longer values filled in from a QR lookup are
        // cut to these lengths.
        var maxLengthofEditText = 12
        findViewById<EditText>(R.id.txtNRICFIN).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLengthofEditText))
        maxLengthofEditText = 128
        findViewById<EditText>(R.id.txtName).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLengthofEditText))
        maxLengthofEditText = 10
        findViewById<EditText>(R.id.txtMobile).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLengthofEditText))
        maxLengthofEditText = 128
        findViewById<EditText>(R.id.txtCompanyName).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLengthofEditText))
        maxLengthofEditText = 12
        findViewById<EditText>(R.id.txtVisitingBlockNo).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLengthofEditText))
        maxLengthofEditText = 12
        findViewById<EditText>(R.id.txtUnitNo).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLengthofEditText))

        // Starts the load chain; the purpose and type lists are requested only from this call's
        // success handler.
        getCountryListAPICall()
    }


    override fun onResume() {
        super.onResume()
        // Only a resume that follows the QR button reads the scan result.
        if(isFRomQrCode == 1) {
            isFRomQrCode = 0

            val prefs: SharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            // ScannerValue is expected to be colon-separated; for example "Site:ABC123" splits
            // into ["Site", "ABC123"].
            var ScannerValue = prefs.getString("ScannerValue", "Site Name:")
            val ScannerValueArrat: List<String> = ScannerValue.split(":")


            // A value with no colon splits into a single element and is reported as an invalid
            // code instead of being looked up.
            if (ScannerValueArrat.size > 1) {

                // the last part of the scanned value is the QR code to look up
                var vms_qrcode = ScannerValueArrat[ScannerValueArrat.size - 1]

                getVmsQrcodeInfoAPICall(vms_qrcode)
            } else {

                openMessageOnly("Invalid Qr Code")
            }
        }
    }

    /**
     * Only name and mobile number are required; every other field may be submitted empty once the country and purpose
     * lists have loaded.
     */
    fun velidationOfForm() :Boolean {
        // Only emptiness is checked, so a name made of spaces passes.
        val userName =findViewById<EditText>(R.id.txtName)
        if (userName.text.length > 0){

        }else{
            Toast.makeText(this, "Please Enter Name.", Toast.LENGTH_LONG).show()
            return false
        }

        val phoneNumber =findViewById<EditText>(R.id.txtMobile)
        if (phoneNumber.text.length > 0){

        }else{
            Toast.makeText(this, "Please Enter Mobile Number.", Toast.LENGTH_LONG).show()
            return false
        }
        // Submitting reads the country, purpose and pass type by spinner position, so their lists must have loaded.
        if (listOf(R.id.spinnerCountryCode, R.id.spinnerPurpose, R.id.spinnerTypePass).any { findViewById<Spinner>(it).selectedItemPosition < 0 }) {
            // selectedItemPosition is -1 when a spinner has no adapter or an empty one, and
            // putVmsIPassAPICall would then index its list with -1 and throw.
            Toast.makeText(this, "Country and purpose lists are not loaded. Please try again.", Toast.LENGTH_LONG).show()
            return false
        }
        return  true
    }

    /**
     * Callback from BaseActivity's camera flow: shows the bitmap in the pass photo view, which is
     * the image submission later reads, and stores the path that bitmapToFileBase returns.
     */
    override fun photoGet(bitmap: Bitmap, path: File) {
        super.photoGet(bitmap, path)
        val imag_issue_pass_user_photo = findViewById<View>(R.id.imgissuePasssPhoto) as CircleImageView
        imag_issue_pass_user_photo.setImageBitmap(bitmap)
        photoFile = File(bitmapToFileBase(bitmap).path)

    }

    /**
     * Looks up a visitor by scanned code and fills the form. Without a network it shows the retry
     * dialog, whose button re-runs this call with the same code, and returns before the loader is
     * shown.
     */
    fun getVmsQrcodeInfoAPICall(vms_qrcode: String) {
        val connectenetwor = VERIFYAVAILABLENETWORK()
        if (connectenetwor.statusOfNetWork == false) {
            connectenetwor.button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    connectenetwor.alertDialog.dismiss()
                    getVmsQrcodeInfoAPICall(vms_qrcode)
                }
            })
            connectenetwor.alertDialog.show()
            return  //Return this request if network is not available
        }


        showLoader(this)


        val prefs: SharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        // A missing SO_ID falls back to 0 and is sent as the text "0".
        val soID = prefs.getInt("SO_ID", 0).toString()
        val secretKey = prefs.getString("SECRETKEY", "").toString()

        // Network work runs on the io scheduler and the handlers run on the main thread, which
        // they need because they touch views.
        disposable = RetrofitApiClient
                .createService(ApiInterface::class.java)
                .callget_vms_qrcode_info(GetCmsQrcodeInfoRequest(soID, secretKey, vms_qrcode))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->

                    if (response.body() != null && response.body()?.Status == 1) {

                        // Status 1 is the only success case; the returned fields are copied into
                        // the form below.
                        var  responceData =  response.body()!!.data

                        findViewById<EditText>(R.id.txtNRICFIN).setText( responceData.NRIC)
                        findViewById<EditText>(R.id.txtName).setText(responceData.NAME)
                        findViewById<EditText>(R.id.txtMobile).setText(responceData.MOBILE)
                        findViewById<EditText>(R.id.txtCompanyName).setText( responceData.COMPANY_NAME)
                        findViewById<EditText>(R.id.txtVehicleNo).setText( responceData.VEHICLE_NO)
                        // The server's PROFESSION value goes into the remarks field, which is
                        // submitted as vms_remarks.
                        findViewById<EditText>(R.id.txtRemarks).setText( responceData.PROFESSION)


                        // The photo URL is the fixed base address followed by the returned PHOTO
                        // value.
                        var photoUrl : String? ="http://www.images.example/" + responceData.PHOTO

                        Picasso.get().load(photoUrl).placeholder(R.drawable.ic_placeholder).into(findViewById<CircleImageView>(R.id.imgissuePasssPhoto))



                        var selectedCountryIndex = 0



                        // If the country list has not loaded yet the range 0..-1 is empty and the
                        // spinner keeps its selection. Otherwise the last matching entry wins; for
                        // example codes [65, 91] with COUNTRY_CODE 91 select position 1.
                        for( i in 0..(countryArrayList.size-1)) {
                            var countryObject = countryArrayList[i]
                            if(countryObject.country_code== responceData.COUNTRY_CODE){
                                selectedCountryIndex = i
                                findViewById<Spinner>(R.id.spinnerCountryCode).setSelection(selectedCountryIndex)
                            }
                        }



                    } else {
                        // Any status other than 1 shows the server's message instead of filling
                        // the form.
                        openMessageOnly(response?.body()?.message!!)
                    }


                    // The loader is dismissed on both success and error; the error handler shows
                    // nothing else.
                    dismissLoader(this)
                }) { error ->
                    dismissLoader(this)
                }
    }

    /**
     * Fetches the country list, fills the country spinner and then requests the purpose list.
     */
    fun getCountryListAPICall() {
        val connectenetwor = VERIFYAVAILABLENETWORK()
        if (connectenetwor.statusOfNetWork == false) {
            connectenetwor.button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    connectenetwor.alertDialog.dismiss()
                    getCountryListAPICall()
                }
            })
            connectenetwor.alertDialog.show()
            return  //Return this request if network is not available
        }


        showLoader(this)


        val prefs: SharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val soID = prefs.getInt("SO_ID", 0).toString()
        val secretKey = prefs.getString("SECRETKEY", "").toString()

        disposable = RetrofitApiClient
                .createService(ApiInterface::class.java)
                .callGet_country_list("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->

                    if (response.body() != null && response.body()?.Status == 1) {

                        // Replaces the field with the server's list; the local list declared next
                        // has the same name and shadows the field inside this block.
                        countryArrayList = response.body()?.data!!

                        var countryArrayList = ArrayList<String>()

                        // Builds one label per country, for example code 65 becomes "+ 65"; an
                        // empty list gives the range 0..-1 and no labels.
                        for(i in 0..(response.body()?.data?.size!! - 1)) {
                            var countryObject = response.body()?.data?.get(i)!!
                            countryArrayList.add("+ " + countryObject.country_code?.toString())
                        }
                        var adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, countryArrayList)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)


                        val spinnerCountry = findViewById<Spinner>(R.id.spinnerCountryCode)
                        spinnerCountry?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                            override fun onNothingSelected(parent: AdapterView<*>?) {

                            }

                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                // The qualified name reaches the field and not the local label
                                // list; the selection is not stored, since submission reads the
                                // spinner position directly.
                                val selectedCountry = this@IssuePassActivity.countryArrayList[position]
                            }
                        }

                        // Setting a non-empty adapter selects position 0, so the country field is
                        // never unselected once loaded.
                        findViewById<Spinner>(R.id.spinnerCountryCode).adapter = ArrayAdapter<String>(this, R.layout.spinner_layout,countryArrayList)

                    }


                    dismissLoader(this)

                    // Runs for any response that reaches this handler, whatever its Status, but
                    // not on error; after an error the purpose and type spinners stay empty and
                    // validation blocks submission.
                    getVmsPurposeListAPICall()

                }) { error ->
                    dismissLoader(this)
                }
    }

    /**
     * Loads both the visitor purposes and the pass types from one request, authenticated with the
     * stored SO_ID and SECRETKEY.
     */
    fun getVmsPurposeListAPICall() {
        val connectenetwor = VERIFYAVAILABLENETWORK()
        if (connectenetwor.statusOfNetWork == false) {
            connectenetwor.button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    connectenetwor.alertDialog.dismiss()
                    getVmsPurposeListAPICall()
                }
            })
            connectenetwor.alertDialog.show()
            return  //Return this request if network is not available
        }


        showLoader(this)


        val prefs: SharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val soID = prefs.getInt("SO_ID", 0).toString()
        val secretKey = prefs.getString("SECRETKEY", "").toString()

        disposable = RetrofitApiClient
                .createService(ApiInterface::class.java)
                .callget_vms_purpose_list(GetVmsPurposeListRequest(soID, secretKey))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->

                    if (response.body() != null && response.body()?.Status == 1) {

                        // Visitor_Purpose fills the purpose spinner and Visitor_Type fills the
                        // pass-type spinner.
                        var visitor_PurposeArray = response.body()?.Visitor_Purpose!!
                        var visitor_TypeArray = response.body()?.Visitor_Type!!


                        // A fresh list replaces the old one, so repeated calls do not duplicate
                        // entries; titles are taken through toString, so a null title becomes
                        // "null".
                        purpossArray = ArrayList<String>()

                        for(i in 0..(visitor_PurposeArray.size - 1)) {
                            var visitor_PurposeObject = visitor_PurposeArray[i]
                            purpossArray.add(visitor_PurposeObject.TITLE_NAME.toString())
                        }
                        var adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, purpossArray)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)


                        val spinnerPurpose = findViewById<Spinner>(R.id.spinnerPurpose)
                        spinnerPurpose.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                            override fun onNothingSelected(parent: AdapterView<*>?) {

                            }

                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                val selectedPurpose = purpossArray[position]
                            }
                        }

                        // Positions in this spinner index purpossArray, which submission relies
                        // on.
                        findViewById<Spinner>(R.id.spinnerPurpose).adapter = ArrayAdapter<String>(this, R.layout.spinner_layout, purpossArray)



                        // Rebuilt the same way as purpossArray, from the type titles.
                        typeArray = ArrayList<String>()

                        for(i in 0..(visitor_TypeArray.size - 1)) {
                            var visitor_TypeObject = visitor_TypeArray[i]
                            typeArray.add(visitor_TypeObject.TITLE_NAME.toString())
                        }
                        var typeAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, purpossArray)
                        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)


                        val spinnerType = findViewById<Spinner>(R.id.spinnerTypePass)
                        spinnerType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                            override fun onNothingSelected(parent: AdapterView<*>?) {

                            }

                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                val selectedType= typeArray[position]
                            }
                        }

                        // The type spinner shows typeArray, so its positions match the list that
                        // submission indexes.
                        findViewById<Spinner>(R.id.spinnerTypePass).adapter = ArrayAdapter<String>(this,R.layout.spinner_layout, typeArray)



                    }


                    // Reached for any status; a status other than 1 leaves the spinners as they
                    // were.
                    dismissLoader(this)
                }) { error ->
                    dismissLoader(this)
                }
    }

    /**
     * Submits the form as multipart text parts plus the photo part. It expects velidationOfForm to
     * have passed, so all three spinner positions are at least 0.
     */
    fun putVmsIPassAPICall() {
        val connectenetwor = VERIFYAVAILABLENETWORK()
        if (connectenetwor.statusOfNetWork == false) {
            connectenetwor.button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    connectenetwor.alertDialog.dismiss()
                    putVmsIPassAPICall()
                }
            })
            connectenetwor.alertDialog.show()
            return  //Return this request if network is not available
        }


        showLoader(this)

        val prefs: SharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        // These names are the multipart part names sent to the server; each is paired below with
        // the value of the same number.
        val key = "secretkey"
        val key2 = "soid"
        val key3 = "said"
        val key4 = "siteid"

        val key5 = "vms_nric_fin"
        val key6 = "vms_user_name"
        val key7 = "vms_country_code"
        val key8 = "vms_mobile_number"
        val key9 = "vms_company_name"
        val key10 = "vms_purpose"
        val key11 = "vms_block_no"
        val key12 = "vms_unit_no"
        val key13 = "vms_id"
        val key14 = "vms_status"
        val key15 = "vms_type"
        val key16 = "vms_vehicle_no"
        val key17 = "vms_remarks"


        // Maps part name to a text/plain body; it is passed alongside the photo part in a single
        // call.
        val hashMap = HashMap<String, RequestBody>()


        // Each position indexes the list that filled that spinner, so the lists and spinners must
        // still hold the same entries.
        var selectedCountry = countryArrayList[findViewById<Spinner>(R.id.spinnerCountryCode).selectedItemPosition].country_code
        var selectedpurpose : String? = purpossArray[findViewById<Spinner>(R.id.spinnerPurpose).selectedItemPosition]
        var selectedType = typeArray[findViewById<Spinner>(R.id.spinnerTypePass).selectedItemPosition]

        var NRIC = findViewById<EditText>(R.id.txtNRICFIN).text.toString()
        var Name = findViewById<EditText>(R.id.txtName).text.toString()
        var Phone = findViewById<EditText>(R.id.txtMobile).text.toString()
        var Company = findViewById<EditText>(R.id.txtCompanyName).text.toString()
        var VisitingBlockNo = findViewById<EditText>(R.id.txtVisitingBlockNo).text.toString()
        var UnitNo = findViewById<EditText>(R.id.txtUnitNo).text.toString()
        var PassNo = findViewById<EditText>(R.id.txtPassNo).text.toString()


        // Built only for the log line below and never sent; the country code appears before the
        // phone number.
        var message =
                "NRIC : $NRIC" +
                " \nName: $Name" +
                " \nPhone: $selectedCountry $Phone" +
                " \n Purpose: $selectedpurpose" +
                " \nCompany Name: $Company" +

                " \nVisiting BLock No: $VisitingBlockNo" +
                "\nUnit: $UnitNo" +
                "\nPass No: "+ PassNo

        Log.i("SO_ID", prefs.getInt("SO_ID", 0).toString())
        Log.i("message", message)

        // A missing SECRETKEY is sent as an empty part.
        val value1 = RequestBody.create(MediaType.parse("text/plain"), prefs.getString("SECRETKEY", ""))
        val value2 = RequestBody.create(MediaType.parse("text/plain"), prefs.getInt("SO_ID", 0).toString())
        val value3 = RequestBody.create(MediaType.parse("text/plain"), SA_ID)
        val value4 = RequestBody.create(MediaType.parse("text/plain"), SITEID)


        val value5 = RequestBody.create(MediaType.parse("text/plain"), ""+ findViewById<EditText>(R.id.txtNRICFIN).text.toString())
        val value6 = RequestBody.create(MediaType.parse("text/plain"), ""+ findViewById<EditText>(R.id.txtName).text.toString())
        val value7 = RequestBody.create(MediaType.parse("text/plain"), selectedCountry)
        val value8 = RequestBody.create(MediaType.parse("text/plain"), ""+ findViewById<EditText>(R.id.txtMobile).text.toString())
        val value9 = RequestBody.create(MediaType.parse("text/plain"), ""+ findViewById<EditText>(R.id.txtCompanyName).text.toString())
        val value10 = RequestBody.create(MediaType.parse("text/plain"), selectedpurpose)
        val value15 = RequestBody.create(MediaType.parse("text/plain"), selectedType)
        val value11 = RequestBody.create(MediaType.parse("text/plain"), ""+ findViewById<EditText>(R.id.txtVisitingBlockNo).text.toString())
        val value12 = RequestBody.create(MediaType.parse("text/plain"), ""+ findViewById<EditText>(R.id.txtUnitNo).text.toString())
        // vms_id and vms_status are always sent as the fixed values "0" and "2".
        val value13 = RequestBody.create(MediaType.parse("text/plain"), "0")
        val value14 = RequestBody.create(MediaType.parse("text/plain"), "2")
        val value16 = RequestBody.create(MediaType.parse("text/plain"), ""+ findViewById<EditText>(R.id.txtVehicleNo).text.toString())
        val value17 = RequestBody.create(MediaType.parse("text/plain"), ""+ findViewById<EditText>(R.id.txtRemarks).text.toString())


        hashMap[key] = value1
        hashMap[key2] = value2
        hashMap[key3] = value3
        hashMap[key4] = value4

        hashMap[key5] = value5
        hashMap[key6] = value6
        hashMap[key7] = value7
        hashMap[key8] = value8
        hashMap[key9] = value9
        hashMap[key10] = value10
        hashMap[key11] = value11
        hashMap[key12] = value12
        hashMap[key13] = value13
        hashMap[key14] = value14
        hashMap[key15] = value15
        hashMap[key16] = value16
        hashMap[key17] = value17


        // The cast requires the photo view to hold a BitmapDrawable; it throws ClassCastException
        // for any other drawable type.
        val imageBitmap = (findViewById<CircleImageView>(R.id.imgissuePasssPhoto).getDrawable() as BitmapDrawable).getBitmap()
        // The displayed bitmap is written to a new JPEG file on each submit and that file becomes
        // the upload body.
        var file = File(bitmapToFile(imageBitmap!!).getPath());
        val requestFile = RequestBody.create(
                MediaType.parse("image/*"),
                file
        )

        // MultipartBody.Part is used to send also the actual file name
        val body = MultipartBody.Part.createFormData("vms_user_photo", "user_photo.png", requestFile)


        // finally, execute the request
        val service = RetrofitApiClient.createService(ApiInterface::class.java)

        disposable = service
                .callput_vms_ipass(body, hashMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    dismissLoader(this)
                    // The whole response body is logged, including the pass data on success.
                    Log.i("response.body()", response.body().toString())

                    // Here the success flag is read from the lowercase status field, unlike the
                    // other responses in this class.
                    if (response.body() != null
                            && response.body()?.status == 1) {

                        val data = response.body()!!.data
                        // A successful response shows the pass ID and the UPDATED value in the
                        // result dialog.
                        openrMessagePopUp( data.PASS_ID.toString(), data.UPDATED.toString())
                    } else {
                        // showing server message
                        openrMessagePopUp("0", response?.body()?.message.toString())
                    }
                }) { error ->
                    dismissLoader(this)
                }
    }

    /**
     * Shows the submit result in a modal dialog. PASS_ID "0" means the message is shown as plain
     * text; any other value is prepended as a bold header through Html.fromHtml, for example "123"
     * gives "PASS ID: 123" on a line above the message, which is then also parsed as HTML.
     */
    fun openrMessagePopUp(PASS_ID: String, message : String) {


        var builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
        builder.setTitle("")
        val dialog: AlertDialog
        val view = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null)
        val infoImg = view.findViewById<ImageView>(R.id.imgNotificationImage)
        val text = view.findViewById<TextView>(R.id.lblNotificationText)
        val ok = view.findViewById<Button>(R.id.alertDialogOk)

        infoImg.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_vp_pass_issue_header))
        text.text = message

        if(PASS_ID!="0"){
            text.text = Html.fromHtml("<b><font size=\"12\">PASS ID: ${PASS_ID}</font></b><BR/>"+ message)
        }

        text.textAlignment = View.TEXT_ALIGNMENT_CENTER


        builder.setView(view)
        // The dialog cannot be cancelled, so the OK button is the only way out, and it also closes
        // the activity.
        builder.setCancelable(false)

        // The dialog is created before the listener is set so that the click handler can refer to
        // it.
        dialog = builder.create()
        ok.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog.dismiss()
                finish()
            }

        })

        //Show Dialog
        dialog.show()
    }


    /**
     * Writes the bitmap to a new randomly named JPEG at quality 100 in the app-private "Images"
     * directory, which getDir creates if needed, and returns its path as a Uri.
     */
    fun bitmapToFile(bitmap:Bitmap): Uri {
        // Get the context wrapper
        val wrapper = ContextWrapper(applicationContext)

        // Initialize a new file instance to save bitmap object
        var file = wrapper.getDir("Images",Context.MODE_PRIVATE)

        // A random UUID name means each call creates a separate file and no earlier image is
        // overwritten.
        file = File(file,"${UUID.randomUUID()}.jpg")

        try{
            // Compress the bitmap and save in jpg format
            val stream:OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream)
            stream.flush()
            stream.close()
        }catch (e:IOException){
            // On an IOException the path is still returned, so the caller may get a missing or
            // partial file.
            e.printStackTrace()
        }

        // Return the saved bitmap uri
        return Uri.parse(file.absolutePath)
    }

    /**
     * The toolbar's up arrow closes this screen; any other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {

            android.R.id.home -> {
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)

        }
    }



}
