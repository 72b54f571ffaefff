/*
 * Lets an officer file an incident report for one site. The screen shows the officer's name, photo
 * and company, fills the date and time fields with the current moment, and loads incident types
 * and then site names from the server into spinners. The date and time pickers rewrite their own
 * fields and also the when-did-it-happen text, and a gallery or camera image becomes the report
 * photo. On submit, the form is checked, each value is wrapped as a text/plain multipart part, and
 * the shown photo is written to a private JPEG and uploaded with them. A success reply opens a
 * dialog whose OK button closes the screen. Spinner positions are used directly as indices into
 * incidentType, incidentSite, incidentSeverity and incidentSecuirty, so each list must stay in the
 * same order as its spinner's labels.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Model.GetIncidentTypeArray
import com.norvazo.obvavik.Model.GetIncidentTypeRequest
import com.norvazo.obvavik.Model.GetIncidentTypeResponse
import com.norvazo.obvavik.Model.GetSiteDetailsRequest
import com.norvazo.obvavik.Model.GetSiteDetailsResponse
import com.norvazo.obvavik.Model.PutIncidentReportResponse
import com.norvazo.obvavik.Model.SiteDetailsTypeArray
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.shasin.notificationbanner.Banner
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Calendar
import java.util.UUID

import kotlinx.android.synthetic.main.activity_new_incident_report.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Reads SA_ID, SITEName and companyName from the launching intent, and SO_ID, SECRETKEY, name and
 * image from the USER_DATA preferences. Both load calls and the submit call send the same
 * soid/secretkey/said triple.
 */
class NewIncidentReportActivity : BaseActivity() {
    /**
     * Holds only the most recent Rx subscription, because each of the three API calls overwrites
     * it with its own.
     */
    private var disposable: Disposable? = null

    /**
     * Site id sent as said in every request. The submit method wraps it as a part, where a local
     * of the same name shadows it, so it is reached there as this.SA_ID.
     */
    var SA_ID: String? = null
    /**
     * Site name used to preselect the matching row in spinnerAssignment once site details arrive.
     */
    var SITEName: String? = null
    var companyName: String? = null
    var tapPos: Int? = null
    /**
     * Replaced by the server's incident type list. spinnerType labels are built from it in the
     * same order, so a spinner position maps straight to an entry here. An empty list blocks
     * submission.
     */
    var incidentType = ArrayList<GetIncidentTypeArray>()
    /**
     * Fixed option list filled in onCreate; submit reads the selected string by spinner position.
     */
    var incidentSeverity = ArrayList<String>()
    /**
     * Plays the same role as incidentType, but for the site spinner; an empty list blocks
     * submission.
     */
    var incidentSite = ArrayList<SiteDetailsTypeArray>()
    /**
     * Fixed YES/NO option list; submit reads the selected string by spinner position.
     */
    var incidentSecuirty = ArrayList<String>()





    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_incident_report)
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        getSupportActionBar()?.setTitle("Incident Report")



        SA_ID = intent.getStringExtra("SA_ID")
        SITEName = intent.getStringExtra("SITEName")
        companyName = intent.getStringExtra("companyName")
        // Falls back to 0 when the launching intent has no tapPos extra.
        tapPos = intent.getIntExtra("tapPos", 0)

        // USER_DATA supplies the display name and photo URL here; missing keys fall back to empty
        // strings.
        var sharePreference: SharedPreferences = this.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        textIncidentUserName.text = sharePreference.getString("name", "")
        textIncidentCompanyName.text = companyName

        val picPhoto = sharePreference.getString("image", "")

        Picasso.get()
            .load(picPhoto)
            .placeholder(R.drawable.ic_placeholder) //this is optional the image to display while the url image is downloading
            .into(imag_Incident_user_photo) //this is the ImageView


        /// Get Current Date

    val c = Calendar.getInstance()
    // Calendar.MONTH counts from 0, so one is added for display: month index 2 and day 5 give
    // "5/3/" followed by the year. The picker below subtracts the one again because it also
    // expects a zero-based month.
    var year = c.get(Calendar.YEAR)
    var month = c.get(Calendar.MONTH)
        month += 1
    var day = c.get(Calendar.DAY_OF_MONTH)

        val currentDate = "$day/$month/$year"

        txtIncidentDate.setText(currentDate)


        /// Select Date
   val dpd = DatePickerDialog(this,DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            // Display Selected date in textbox
       val currentDate = "$dayOfMonth/${monthOfYear + 1}/$year"
            txtIncidentDate.setText(currentDate)


       // Each date pick also rebuilds the when-did-it-happen text as the date text, a space, then
       // the time text.
       txtIncidentWhenDidItHappened.setText(txtIncidentDate.text.toString() + " " + txtIncidentTime.text)


        }, year, month - 1, day)

        // The field and the calendar icon open the same dialog instance, so the dialog keeps the
        // last picked date.
        txtIncidentDate.setOnClickListener {
            dpd.show()

        }

        imgDate.setOnClickListener {
            dpd.show()

        }

        ///// Select Time
        val currentHour = c.get(Calendar.HOUR)
        // Calendar.HOUR is the 12-hour value (0 to 11) used for the label, while HOUR_OF_DAY
        // decides AM/PM and seeds the picker. At 15:07 the label reads "3:7 PM", since minutes are
        // not zero-padded.
        var currentHourOFDay = c.get(Calendar.HOUR_OF_DAY)
        val currentMinute = c.get(Calendar.MINUTE)


        var amPm: String? = null

        if (currentHourOFDay < 12) {
            amPm = "AM"
        } else {
            amPm = "PM"
        }

        var time  = "$currentHour:$currentMinute $amPm"

        txtIncidentTime.setText(time)

        // Opened in 12-hour mode (the false flag), but the callback still receives an hour from 0
        // to 23.
        val timeD = TimePickerDialog(this,
            TimePickerDialog.OnTimeSetListener { timePicker, hourOfDay, minute ->

                var hourOFDay = hourOfDay

                var amPm: String? = null

                // Hours of 12 and above are shifted down by 12 and marked PM, so hourOfDay 15 with
                // minute 7 yields "3:7 PM". Hours below 12 keep their value and get AM.
                if (hourOFDay < 12) {
                    amPm = "AM"
                } else {
                    amPm = "PM"
                    hourOFDay = hourOFDay - 12
                }

                var time  = "$hourOFDay:$minute $amPm"

                txtIncidentTime.setText(time)

                // Same rebuild as in the date callback, so the combined text follows whichever
                // field changed last.
                txtIncidentWhenDidItHappened.setText(txtIncidentDate.text.toString() + " " + txtIncidentTime.text)



            }, currentHourOFDay, currentMinute, false
        )

        txtIncidentTime.setOnClickListener {
            timeD.show()
        }

        imgTime.setOnClickListener {
            timeD.show()
        }


        val incidentSeverityADapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            incidentSeverity
        )
        incidentSeverityADapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)


        // Added in this order, so spinner positions 0, 1 and 2 map to High, Medium and Low at
        // submit time.
        incidentSeverity.add("High")
        incidentSeverity.add("Medium")
        incidentSeverity.add("Low")





        // This listener is replaced once incident types load. Neither version stores the
        // selection, because submit reads selectedItemPosition instead.
        spinnerType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val incident = incidentSeverity[position]
            }

        }

        // The adapter is built after the three adds, so the spinner opens with all options.
        spinnerSeverity.adapter = ArrayAdapter<String>(this, R.layout.spinner_layout, incidentSeverity)




        val incidentSecuirtyADapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            incidentSecuirty
        )
        incidentSecuirtyADapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)




        // YES sits at position 0 and NO at 1; the selected string is sent as incident_point7.
        incidentSecuirty.add("YES")
        incidentSecuirty.add("NO")

        spinnerSecuirty.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val incident = incidentSecuirty[position]
            }

        }

        spinnerSecuirty.adapter = ArrayAdapter<String>(this, R.layout.spinner_layout, incidentSecuirty)

        // The photo view and the camera icon both open the same source chooser.
        img_photo.setOnClickListener {
            showPictureDialog()
        }

        imgCam.setOnClickListener {
            showPictureDialog()
        }

        btnSubmitReport.setOnClickListener {
            put_incident_reportAPICall()
        }

        // Starts the chained load: incident types first, then site details, started from inside
        // that call's callbacks.
        get_incident_typeAPICall()


        // The site spinner is locked, so the row preselected from SITEName in
        // get_site_detailsAPICall is the one submitted.
        spinnerAssignment.setEnabled(false)
        spinnerAssignment.setClickable(false)


    }

    /**
     * The Up arrow closes the screen and reports the event as handled; other items go to the base
     * class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true

    }


    /**
     * Item index 0 goes to the gallery and index 1 to the camera, matching the order of
     * pictureDialogItems.
     */
    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf("Select photo from gallery", "Capture photo from camera")
        pictureDialog.setItems(pictureDialogItems
        ) { dialog, which ->
            when (which) {
                0 -> choosePhotoFromGallary()
                1 -> takePhotoFromCamera()
            }
        }
        pictureDialog.show()
    }

    /**
     * The result arrives in onActivityResult under GALLERY, carrying the picked image's content
     * URI.
     */
    fun choosePhotoFromGallary() {

        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    /**
     * Without the CAMERA permission no capture starts; instead, a banner built from
     * banner_notification shows a notice for 4000 ms.
     */
    private fun takePhotoFromCamera() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // ACTION_IMAGE_CAPTURE without an output URI returns only a small bitmap in the "data"
            // extra, which onActivityResult reads.
            startActivityForResult(intent, CAMERA)
        } else {

            var inflater: LayoutInflater = LayoutInflater.from(this)

            Banner.make(findViewById(android.R.id.content),this, Banner.TOP, R.layout.banner_notification)

            val lblNotification = Banner.getInstance().getBannerView().findViewById<TextView>(R.id.notificationMessage)

            lblNotification.text = "Allow permission for camera in setting option in the SO App"

            Banner.getInstance().setDuration(4000)
            Banner.getInstance().show()
        }

    }


    /**
     * Set from either photo source. The upload itself rebuilds a file from img_photo's bitmap
     * rather than reading this field.
     */
    private var photoFile: File? = null
    /**
     * Cancelled results and null data are ignored, leaving the previous photo in place.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == GALLERY) {
                    val contentURI = data.data

                    photoFile = File(contentURI.path)

                    try {
                        // Decodes the full image through the content resolver. An IOException
                        // skips the display line, so img_photo keeps its previous image.
                        val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                        val path = saveImage(bitmap)

                        img_photo.setImageBitmap(bitmap)

                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                } else if (requestCode == CAMERA) {

                    val extras = data.extras
                    // The camera returns the image inline; a missing extras bundle throws here.
                    val imageBitmap = extras!!.get("data") as Bitmap

                    // Writes the thumbnail to private storage. The returned Uri has no scheme, so
                    // its path is the absolute file path.
                    val uri = bitmapToFile(imageBitmap)

                            photoFile = File(uri.path)

                    ContextWrapper(applicationContext)

                    img_photo.setImageBitmap(imageBitmap)

                    // Also copies the image into the external folder and registers it with the
                    // media scanner.
                    saveImage(imageBitmap)

                }
            }
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, then writes those bytes to a file
     * named by the current epoch milliseconds inside IMAGE_DIRECTORY under external storage,
     * creating the folder if needed. The media scanner is told about the file so gallery apps list
     * it. Returns the absolute path, or an empty string if any file step throws IOException. The
     * gallery branch keeps the result and the camera branch ignores it.
     */
    fun saveImage(myBitmap: Bitmap):String {
        val bytes = ByteArrayOutputStream()
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val wallpaperDirectory = File(
            (Environment.getExternalStorageDirectory()).toString() + IMAGE_DIRECTORY)
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs()
        }

        try {

            val c = Calendar.getInstance()

            val date = c.getTimeInMillis()

            val f = File(wallpaperDirectory, "$date" + ".jpg")
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())
            MediaScannerConnection.scanFile(this,
                arrayOf(f.path),
                arrayOf("image/jpeg"), null)
            fo.close()

            return f.getAbsolutePath()
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        return ""
    }

    /**
     * Writes the bitmap as a quality-100 JPEG with a random UUID name into the app-private Images
     * directory from getDir, which creates it if absent. The returned Uri is parsed from the bare
     * absolute path, so callers take .path to get the file back. On IOException the Uri is still
     * returned, pointing at a file that may be empty or absent.
     */
    fun bitmapToFile(bitmap: Bitmap): Uri {
        // Get the context wrapper
        val wrapper = ContextWrapper(applicationContext)

        // Initialize a new file instance to save bitmap object
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, "${UUID.randomUUID()}.jpg")

        try {
            // Compress the bitmap and save in jpg format
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Return the saved bitmap uri
        return Uri.parse(file.absolutePath)
    }



    //// GET Incident Type
    fun get_incident_typeAPICall() {
        // When the network check fails, the popup's button dismisses it and calls this same method
        // again, so the request runs only after a check passes.
        var showPopUpLayout: ReturnPopUp = VERIFYAVAILABLENETWORK()
        if (!showPopUpLayout.statusOfNetWork) {
            showPopUpLayout.button.setOnClickListener{
                showPopUpLayout.alertDialog.dismiss()
                get_incident_typeAPICall()
            }
            showPopUpLayout.alertDialog.show()
        } else {

            showLoader(this@NewIncidentReportActivity)

            val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            // SO_ID defaults to 0 and SECRETKEY to empty when absent; both are sent as strings
            // through templates.
            val soId = sharedPreferences.getInt("SO_ID", 0)
            val secretKey = sharedPreferences.getString("SECRETKEY", "")

            // The request runs on an IO thread and its callbacks run on the main thread, so the
            // callbacks can update views directly.
            disposable = RetrofitApiClient.createService(ApiInterface::class.java).
                callGet_Incident_Type(GetIncidentTypeRequest(soid =  "$soId",
                secretkey =  "$secretKey",
                said =  "$SA_ID")
            ).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->

                        val get_incident_typeRes: GetIncidentTypeResponse?
                        get_incident_typeRes = response.body()

                        // A null body throws here. RxJava routes an exception from this callback
                        // to the error lambda, which still dismisses the loader and moves on to
                        // site details.
                        incidentType = get_incident_typeRes!!.data


                        // Labels are collected in the same order as incidentType, keeping spinner
                        // positions aligned with list indices.
                        val arrayList: ArrayList<String> = ArrayList<String>()

                        get_incident_typeRes.data.indices.forEach({ i ->

                            val get_incident_typeA = get_incident_typeRes.data[i]
                            arrayList.add(get_incident_typeA.incident_title)

                        })

                        // An empty list shows a single placeholder label. incidentType stays
                        // empty, so submit stops before reading a spinner position.
                        if (incidentType.size <= 0){

                            arrayList.add("No Data - Check with your company")
                        }

                        val spinnerAdapter = ArrayAdapter<String>(this@NewIncidentReportActivity,android.R.layout.simple_spinner_dropdown_item,arrayList)

                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                        // Replaces the listener set in onCreate; it reads the label but keeps
                        // nothing.
                        spinnerType?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{

                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                                var select_state_id_for_filter = arrayList[position]
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {

                            }

                        }

                        // Here, this is still the activity, because Kotlin lambdas don't rebind
                        // it.
                        spinnerType.adapter = ArrayAdapter<String>(this, R.layout.spinner_layout, arrayList)

                        dismissLoader(this@NewIncidentReportActivity)












                        // Site details are loaded only after the incident types finish. This holds
                        // on success and error alike, so the two requests never overlap. Each call
                        // replaces disposable, so it holds only the latest subscription.
                        get_site_detailsAPICall()

                    },
                    {
                        // Failure still chains to site details, so the site spinner loads even
                        // when the types do not.
                        dismissLoader(this@NewIncidentReportActivity)

                        get_site_detailsAPICall()
                    }
                )
        }
    }

    //// GET Incident Site Details
    fun get_site_detailsAPICall() {
        // Uses the same offline retry pattern as the incident type call.
        var showPopUpLayout: ReturnPopUp = VERIFYAVAILABLENETWORK()
        if (!showPopUpLayout.statusOfNetWork) {
            showPopUpLayout.button.setOnClickListener{
                showPopUpLayout.alertDialog.dismiss()
                get_site_detailsAPICall()
            }
            showPopUpLayout.alertDialog.show()
        } else {

            showLoader(this@NewIncidentReportActivity)

            val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val soId = sharedPreferences.getInt("SO_ID", 0)
            val secretKey = sharedPreferences.getString("SECRETKEY", "")

            disposable = RetrofitApiClient.createService(ApiInterface::class.java).
                callGet_Site_Details(GetSiteDetailsRequest(soid =  "$soId",
                secretkey =  "$secretKey",
                said =  "$SA_ID")
            ).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->

                        val get_site_detailsRes: GetSiteDetailsResponse?
                        get_site_detailsRes = response.body()

                        // Replaces incidentSite. A null body throws and ends in the error lambda,
                        // which only dismisses the loader.
                        incidentSite = get_site_detailsRes!!.data


                        val arrayList: ArrayList<String> = ArrayList<String>()

                        var isRowsIndex: Int = 0
                        get_site_detailsRes.data.indices.forEach({ i ->

                            val get_site_detailsA = get_site_detailsRes.data[i]
                            arrayList.add(get_site_detailsA.site_name)

                            // Tracks the last row whose name equals SITEName and defaults to 0.
                            // With names [A, B, A] and SITEName "A", it ends at 2.
                            if (get_site_detailsA.site_name == SITEName) isRowsIndex = i

                        })


                        // As with types, an empty list gets one placeholder label, and submit
                        // stops on the empty incidentSite.
                        if (incidentSite.size <= 0){

                            arrayList.add("No Data - Check with your company")
                        }

                        val spinnerAdapter = ArrayAdapter<String>(this@NewIncidentReportActivity,android.R.layout.simple_spinner_dropdown_item,arrayList)

                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                        spinnerAssignment?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{

                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                                var select_state_id_for_filter = arrayList[position]
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {

                            }

                        }

                        spinnerAssignment.adapter = ArrayAdapter<String>(this, R.layout.spinner_layout, arrayList)

                        // Applied after the adapter is set, so the index falls within the new
                        // rows.
                        spinnerAssignment.setSelection(isRowsIndex)


                        dismissLoader(this@NewIncidentReportActivity)


                    },
                    {
                        dismissLoader(this@NewIncidentReportActivity)


                    }
                )
        }
    }


    //// PUT Incident Report
    fun put_incident_reportAPICall() {
        // Uses the same offline retry as the load calls; the form checks below run only when the
        // check passes.
        var showPopUpLayout: ReturnPopUp = VERIFYAVAILABLENETWORK()
        if (!showPopUpLayout.statusOfNetWork) {
            showPopUpLayout.button.setOnClickListener{
                showPopUpLayout.alertDialog.dismiss()
                put_incident_reportAPICall()
            }
            showPopUpLayout.alertDialog.show()
        } else {

            val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val soId = sharedPreferences.getInt("SO_ID", 0)
            val secretKey = sharedPreferences.getString("SECRETKEY", "")


            // The checks run in this order and stop at the first failure with a toast. The loader
            // is shown only after all of them pass, so an early return leaves nothing to dismiss.
            if (incidentType.size <= 0){

                Toast.makeText(this, "Please Contact your company", Toast.LENGTH_LONG).show()

                return

            }

            if (incidentSite.size <= 0){

                Toast.makeText(this, "Please Contact your company", Toast.LENGTH_LONG).show()

                return

            }

            // A length of 0 or 1 fails; both the date and time fields are prefilled in onCreate.
            if (txtIncidentDate.text.toString().length <= 1){

                Toast.makeText(this, "Please Select Date.", Toast.LENGTH_LONG).show()

                return

            }

            if (txtIncidentTime.text.toString().length <= 1){

                Toast.makeText(this, "Please Select Time.", Toast.LENGTH_LONG).show()

                return

            }

            // The incident ID needs at least one character.
            if (txtincidentID.text.toString().length <= 0){

                Toast.makeText(this, "Please Enter Incident ID.", Toast.LENGTH_LONG).show()

                return

            }









            // The typed incident ID is sent as incident_no.
            val incidentDate = txtIncidentDate.text.toString()
            val incidentTime = txtIncidentTime.text.toString()
            val incidentId = txtincidentID.text.toString()
            // Each spinner's selected position indexes its backing list directly. The empty checks
            // above ensure the type and site lists have rows.
            val incidentTypeT = incidentType[spinnerType.selectedItemPosition].incident_title
            val siteAssignment = incidentSite[spinnerAssignment.selectedItemPosition].site_name
            val severity = incidentSeverity[spinnerSeverity.selectedItemPosition]
            val point1 = txtIncidentWhatHappened.text.toString()
            val point2 = txtIncidentWhenDidItHappened.text.toString()
            val point3 = txtIncidentWheredidItHappened.text.toString()
            val point4 = txtIncidentWhoWasInvolved.text.toString()
            val point5 = txtIncidentHowDidItHappened.text.toString()
            val point6 = txtIncidentWhyDidItHappened.text.toString()
            val point7 = incidentSecuirty[spinnerSecuirty.selectedItemPosition]
            val soReporting = txtIncidentReportingOfficer.text.toString()

            // Every field becomes a text/plain part under the key the server reads. This map and
            // the photo part together form the multipart body.
            val map = HashMap<String, RequestBody>()
            val secretKeyS = RequestBody.create(MediaType.parse("text/plain"), secretKey)
            val SO_ID = RequestBody.create(MediaType.parse("text/plain"), "$soId")
            // this.SA_ID reaches the field, because the local of the same name shadows it.
            val SA_ID = RequestBody.create(MediaType.parse("text/plain"), this.SA_ID)

            val incidentIdA = RequestBody.create(MediaType.parse("text/plain"), incidentId)
            val incidentDateA = RequestBody.create(MediaType.parse("text/plain"), incidentDate)
            val incidentTimeA = RequestBody.create(MediaType.parse("text/plain"), incidentTime)
            val incidentTypeA = RequestBody.create(MediaType.parse("text/plain"), incidentTypeT)
            val incidentSiteA = RequestBody.create(MediaType.parse("text/plain"), siteAssignment)
            val incidentSeverityA = RequestBody.create(MediaType.parse("text/plain"), severity)
            val Point1A = RequestBody.create(MediaType.parse("text/plain"), point1)
            val Point2A = RequestBody.create(MediaType.parse("text/plain"), point2)
            val Point3A = RequestBody.create(MediaType.parse("text/plain"), point3)
            val Point4A = RequestBody.create(MediaType.parse("text/plain"), point4)
            val Point5A = RequestBody.create(MediaType.parse("text/plain"), point5)
            val Point6A = RequestBody.create(MediaType.parse("text/plain"), point6)
            val Point7A = RequestBody.create(MediaType.parse("text/plain"), point7)
            val soReportingA = RequestBody.create(MediaType.parse("text/plain"), soReporting)


            map.put("secretkey", secretKeyS)
            map.put("soid", SO_ID)
            map.put("said", SA_ID)
            map.put("incident_no", incidentIdA)
            map.put("incident_date", incidentDateA)
            map.put("incident_time", incidentTimeA)
            map.put("incident_type", incidentTypeA)
            map.put("incident_site",incidentSiteA)
            map.put("incident_serverity", incidentSeverityA)
            map.put("incident_point1", Point1A)
            map.put("incident_point2", Point2A)
            map.put("incident_point3", Point3A)
            map.put("incident_point4",Point4A)
            map.put("incident_point5",Point5A)
            map.put("incident_point6",Point6A)
            map.put("incident_point7",Point7A)
            map.put("incident_reporting_so",soReportingA)


            // The photo sent is whatever bitmap img_photo shows at this moment, rewritten to a new
            // private JPEG. The cast throws if the view holds a drawable that is not a
            // BitmapDrawable.
            val bitmap = (img_photo.getDrawable() as BitmapDrawable).bitmap

            val file = File(bitmapToFile(bitmap).path)

            showLoader(this@NewIncidentReportActivity)

            val requestFile = RequestBody.create(MediaType.parse("image/*"), file)

            // Sent under the incident_photo field with the fixed filename photo.png.
            val body = MultipartBody.Part.createFormData("incident_photo", "photo.png", requestFile)

            val ai = RetrofitApiClient.createService(ApiInterface::class.java)
            disposable = ai.callPut_Incident_Report(body, map).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {  response ->

                        val putIncident_reportRes: PutIncidentReportResponse?
                        putIncident_reportRes = response.body()


                        // Only Status 1 opens the success dialog with data.UPDATED. Any other
                        // reply, or an error, just dismisses the loader and leaves the form in
                        // place for another try.
                        if (putIncident_reportRes != null) {

                            if (putIncident_reportRes.Status == 1) {

                                openrMessagePopUp(putIncident_reportRes.data.UPDATED)

                            }
                        }

                        dismissLoader(this@NewIncidentReportActivity)

                    },
                    { error ->

                        dismissLoader(this@NewIncidentReportActivity)

                    }
                )
        }

    }

    /**
     * Builds a non-cancellable dialog from alert_dialog with the incident icon and the server
     * message. OK dismisses it and finishes the activity, and back presses or outside taps do not
     * close it.
     */
    fun openrMessagePopUp(message: String) {
        val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
        builder.setTitle("")


        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.alert_dialog, null)

        val notificationImage = view.findViewById<ImageView>(R.id.imgNotificationImage)
        val lblNotification = view.findViewById<TextView>(R.id.lblNotificationText)
        val btnOk = view.findViewById<Button>(R.id.alertDialogOk)

        val myDrawable = ContextCompat.getDrawable(applicationContext, R.drawable.ic_incident_report_alert)
        notificationImage.setImageDrawable(myDrawable)

        lblNotification.text = message


        builder.setView(view)

        builder.setCancelable(false)

        val dialog = builder.create()

        btnOk.setOnClickListener {

            dialog.dismiss()

            finish()

        }

        dialog.show()

    }




    companion object {

        /**
         * Appended to the external storage root, so it starts with a slash to form a subfolder
         * path.
         */
        private val IMAGE_DIRECTORY = "/demonuts"
    }

    /**
     * Request codes that let onActivityResult tell gallery picks apart from camera captures.
     */
    private val GALLERY = 1
    private val CAMERA = 2

}
