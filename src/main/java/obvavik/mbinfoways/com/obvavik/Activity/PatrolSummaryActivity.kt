/*
 * Shows the outcome of a patrol (total, scanned and missed points passed in as intent extras) and,
 * when Submit is pressed, uploads each clocking that was not sent online before sending a closing
 * FINISH record. checkIsAnyOffLine walks clockingList from currentPos. For the first entry whose
 * network is null or "OFF", it schedules put_clocking_transactionAPICall. A successful upload
 * calls checkIsAnyOffLine again, so uploads run one at a time in list order. When the walk reaches
 * the end, put_clocking_transactionFinishAPICall posts the FINISH record and, on success, returns
 * to PatrolMenuActivity. The reason picked in the radio group is kept in remarks and sent for
 * clockings that carry no remarks of their own.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Model.Clocking
import com.norvazo.obvavik.Model.PutClockingTransactionResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.UUID

import android.support.v7.app.AlertDialog

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

class PatrolSummaryActivity : BaseActivity() {
    /**
     * Holds the subscription of the latest request; it is lateinit and is assigned only when a
     * request is actually sent.
     */
    private lateinit var disposable: Disposable

    var totalPoint = 0;
    var scannedPoint = 0
    var ulatitude: String? = null
    var ulongitude: String? = null
    var SA_ID: String? = null
    var siteid: String? = null
    var routeid: String? = null
    var scheduleid: String? = null
    var shift: String? = null
    /**
     * Index in clockingList where the next checkIsAnyOffLine scan begins; the scan advances it,
     * and a failed upload sets it back to that clocking's position so Submit resumes there.
     */
    var currentPos = 0
    var clockingList: ArrayList<Clocking> = arrayListOf()
    /**
     * Label of the checked reason button; onCreate sets it to "RadioButton 1" because that button
     * starts checked.
     */
    var remarks: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_summary)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.title = "Patrol Summary"
        findViewById<TextView>(R.id.txtRemarks).visibility = View.GONE

        // Missing int extras default to 0, so a screen opened without them shows 0 total and 0
        // scanned.
        totalPoint = intent.getIntExtra("totalPoint", 0)
        scannedPoint = intent.getIntExtra("scannedPoint", 0)
        ulatitude = intent.getStringExtra("latitude")
        ulongitude = intent.getStringExtra("longitude")
        SA_ID = intent.getStringExtra("SA_ID")
        siteid = intent.getStringExtra("SITEID")
        routeid = intent.getStringExtra("route_id")
        scheduleid = intent.getStringExtra("schedule_id")
        shift = intent.getStringExtra("shift")
        // The !! throws NullPointerException if the caller did not put a list under
        // "clockingListB".
        clockingList = intent.getParcelableArrayListExtra("clockingListB")!!


        findViewById<TextView>(R.id.txtTotalPoint).setText("" + totalPoint)
        findViewById<TextView>(R.id.txtScannedPoint).setText("" + scannedPoint)
        // Missed is total minus scanned, e.g. totalPoint 10 and scannedPoint 7 show 3.
        findViewById<TextView>(R.id.txtMissedPoint).setText("" + (totalPoint - scannedPoint))

        // The reason picker is hidden only when the difference is exactly zero; any other value,
        // negative included, shows it and hides the success image.
        if (totalPoint - scannedPoint == 0) {
            findViewById<TextView>(R.id.txtRedo).visibility = View.GONE
            findViewById<LinearLayout>(R.id.clockingMissedReasonView).visibility = View.GONE
            findViewById<ImageView>(R.id.clockingSuccess).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.clockingMissedReasonView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.clockingSuccess).visibility = View.GONE
        }

        // Redo finishes this screen, so the user returns to the activity beneath it in the back
        // stack.
        findViewById<TextView>(R.id.txtRedo).setOnClickListener {
            finish()
        }
        // Each press starts the upload walk from currentPos, so a press after a failed upload
        // resumes at the clocking that failed.
        findViewById<TextView>(R.id.txtSubmit).setOnClickListener {
            checkIsAnyOffLine()
        }


        val context = this
        // Ids 1 to 4 are set by hand so the change listener can find the button again with
        // findViewById(checkedId); id 5 is kept for "Other". The first button is checked before
        // the listener is attached, which is why remarks is set by hand here rather than by the
        // listener.
        for (i in 1..4) {
            val radioButton = RadioButton(context)
            radioButton.setLayoutParams(
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
            radioButton.setText("RadioButton $i")
            radioButton.setTextAppearance(context, android.R.style.TextAppearance_Medium)
            radioButton.setId(i);

            if (i == 1) {
                radioButton.isChecked = true
                remarks = "RadioButton $i"
            }

            findViewById<RadioGroup>(R.id.radioGroupReason).addView(radioButton)
        }

        // The "Other" button gets id 5, the value the listener and put_clocking_transactionAPICall
        // test for the free-text case.
        var radioButton  = RadioButton(context);
        radioButton.setLayoutParams(
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        radioButton.setText("Other")
        radioButton.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        radioButton.setId(5);
        findViewById<RadioGroup>(R.id.radioGroupReason).addView(radioButton)
        findViewById<RadioGroup>(R.id.radioGroupReason)
            .setOnCheckedChangeListener { group, checkedId ->
                Toast.makeText(getApplicationContext(),checkedId.toString(),Toast.LENGTH_SHORT).show();
                // The checked id maps straight back to the button, and its label becomes remarks,
                // e.g. checking the fifth button sets remarks to "Other".
                var radio: RadioButton = findViewById(checkedId)
                remarks = radio.getText().toString();


                // id 5 is the "Other" option, which needs free-text remarks
                if (checkedId == 5) {
                    findViewById<TextView>(R.id.txtRemarks).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.txtRemarks).visibility = View.GONE
                }
            }
    }

    /**
     * The action-bar Up arrow closes the screen like Redo; other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Sends the closing record for the patrol: tag FINISH, point_sequence 999, network ON,
     * clocking_status "1", empty remarks and an empty location_photo text part. When
     * statusOfNetWork is false, the dialog's button dismisses the dialog and calls this method
     * again, so it retries until the network check passes.
     */
    fun put_clocking_transactionFinishAPICall() {
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                put_clocking_transactionFinishAPICall()
            }
            returnPopUp.alertDialog.show()
        } else {
            var c = Calendar.getInstance()
            val day: Int = c.get(Calendar.DATE)
            var month: Int = c.get(Calendar.MONTH)
            val year: Int = c.get(Calendar.YEAR)
            val hour: Int = c.get(Calendar.HOUR_OF_DAY)
            val minute: Int = c.get(Calendar.MINUTE)
            val second: Int = c.get(Calendar.SECOND)

            // Calendar.MONTH is zero-based, so index 2 is sent as 3. HOUR_OF_DAY is the 24-hour
            // field, and no field is zero-padded: 14:05:09 is sent as "14:5:9".
            month = (month + 1)
            val currentDate = "$day/$month/$year"
            val currentTime = "$hour:$minute:$second"


            var sitePointLatitude = ""
            var sitePointLangitude = ""


            // Coordinates are sent only as a pair; if either is null, both fields go out as empty
            // strings.
            if (ulongitude != null && ulatitude != null) {
                sitePointLatitude = ulatitude!!
                sitePointLangitude = ulongitude!!
            }

            // Identity and key come from the USER_DATA preferences, with the given defaults used
            // when nothing is stored.
            val settings = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val SECRETKEY = settings.getString("SECRETKEY", "")
            val SO_ID = settings.getInt("SO_ID", 0);


            // Every field becomes a text/plain part of a multipart request, keyed by the
            // form-field name the service expects.
            val requestBodyMap = HashMap<String, RequestBody>()
            requestBodyMap["soid"] = RequestBody.create(MediaType.parse("text/plain"), SO_ID.toString())
            requestBodyMap["secretkey"] =
                RequestBody.create(MediaType.parse("text/plain"), SECRETKEY)
            requestBodyMap["said"] = RequestBody.create(MediaType.parse("text/plain"), SA_ID)
            requestBodyMap["siteid"] = RequestBody.create(MediaType.parse("text/plain"), siteid)
            requestBodyMap["routeid"] =
                RequestBody.create(MediaType.parse("text/plain"), routeid)
            requestBodyMap["scheduleid"] = RequestBody.create(MediaType.parse("text/plain"), scheduleid)
            requestBodyMap["shift"] = RequestBody.create(MediaType.parse("text/plain"), shift)
            requestBodyMap["network"] =
                RequestBody.create(MediaType.parse("text/plain"), "ON")
            requestBodyMap["clocking_tag"] =RequestBody.create(MediaType.parse("text/plain"), "FINISH")
            requestBodyMap["point_sequence"] =RequestBody.create(MediaType.parse("text/plain"), "999")
            requestBodyMap["point_guid"] =RequestBody.create(MediaType.parse("text/plain"), "0000000000")
            requestBodyMap["location_name"] =RequestBody.create(MediaType.parse("text/plain"), "")
            requestBodyMap["clocking_date"] =RequestBody.create(MediaType.parse("text/plain"), currentDate)
            requestBodyMap["clocking_time"] =RequestBody.create(MediaType.parse("text/plain"), currentTime)
            requestBodyMap["gps_check"] =RequestBody.create(MediaType.parse("text/plain"), "YES")
            requestBodyMap["site_latitude"] =RequestBody.create(MediaType.parse("text/plain"), sitePointLatitude)
            requestBodyMap["site_longitude"] = RequestBody.create(MediaType.parse("text/plain"), sitePointLangitude)
            requestBodyMap["radius_distance_meters"] =RequestBody.create(MediaType.parse("text/plain"), "0")
            requestBodyMap["clocking_remarks"] =RequestBody.create(MediaType.parse("text/plain"), "")
            requestBodyMap["clocking_status"] =RequestBody.create(MediaType.parse("text/plain"), "1")
            requestBodyMap["location_photo"] = RequestBody.create(MediaType.parse("text/plain"), "")

            // The loader is shown before the request, and both the success and the error callbacks
            // dismiss it.
            showLoader(this@PatrolSummaryActivity)
            val ai = RetrofitApiClient.createService(ApiInterface::class.java)

            // subscribeOn(io) runs the HTTP call off the main thread, and observeOn(mainThread)
            // delivers the result where views can be touched and activities started.
            disposable =
                ai.callput_clocking_transactionWithoutImage(requestBodyMap)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<Response<PutClockingTransactionResponse>> { response ->
                        val getapi_dataObject = response.body()
                        // Only status 1 leaves the screen. Otherwise the user stays here with
                        // currentPos already at the end of the list, so pressing Submit again
                        // skips the walk and retries only this call.
                        if (getapi_dataObject != null && getapi_dataObject.status == 1) {
                            val status1 = getapi_dataObject.data
                            var intent = Intent(this@PatrolSummaryActivity, PatrolMenuActivity::class.java)
                            // CLEAR_TOP removes activities above an existing PatrolMenuActivity in
                            // the task, so this screen is not left on the back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.putExtra("SA_ID", SA_ID)
                            startActivity(intent)

                        } else if (getapi_dataObject != null) {
                            val status1 = getapi_dataObject.data
                        }
                        dismissLoader(this@PatrolSummaryActivity)
                    }, Consumer<Throwable> { e ->
                        dismissLoader(this@PatrolSummaryActivity)
                    })
        }
    }



    /**
     * Uploads one pending clocking with clocking_status "2". Most fields are copied from the
     * clocking as strings, while date and time are taken from the device clock at send time. On
     * success it continues the walk; on any failure it sets currentPos back to pos.
     */
    fun put_clocking_transactionAPICall(clocking: Clocking, pos: Int) {

        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                put_clocking_transactionAPICall(clocking, pos)
            }
            returnPopUp.alertDialog.show()
        } else {
            var c = Calendar.getInstance()
            val day: Int = c.get(Calendar.DATE)
            var month: Int = c.get(Calendar.MONTH)
            val year: Int = c.get(Calendar.YEAR)
            val hour: Int = c.get(Calendar.HOUR_OF_DAY)
            val minute: Int = c.get(Calendar.MINUTE)
            val second: Int = c.get(Calendar.SECOND)

            // toString on a null network yields the text "null", which is what gets sent for
            // clockings stored with no network value.
            var cNetWorkType = clocking.network.toString()
            if (cNetWorkType == null) {
                cNetWorkType = "ON"
            }

            val tagType = clocking.clocking_tag.toString()
            val pointSequence = clocking.clocking_point_sequence.toString()
            val pointGuid = clocking.clocking_point_guid.toString()
            val locationName = clocking.clocking_location_name.toString()
            month = (month + 1)
            val currentDate = "$day/$month/$year"
            val currentTime = "$hour:$minute:$second"

            val gpsType = clocking.gps_check.toString()
            var sitePointLatitude = ""
            var sitePointLangitude = ""
            val sitePointDistance = clocking.radius_distance_meters.toString()
            if (ulongitude != null && ulatitude != null) {
                sitePointLatitude = ulatitude!!
                sitePointLangitude = ulongitude!!
            }


            // Remarks precedence: a non-empty clocking.remarks is sent as is; otherwise the
            // checked reason label is used. When "Other" is checked, the txtRemarks text is used
            // instead. For example, an empty clocking.remarks with "RadioButton 2" checked sends
            // "RadioButton 2".
            var remakes: String? =  this.remarks
            if (clocking.remarks == "") {
                if (this.remarks == "Other") {
                    if (!(findViewById<TextView>(R.id.txtRemarks).text.toString().length > 0)) {
                        openrMessagePopUp("Please Enter Remarks")
                        // Returns before the loader is shown, so no request is made for this
                        // clocking; the next Submit starts again from it.
                        currentPos = pos
                        return
                    } else {
                        remakes = findViewById<TextView>(R.id.txtRemarks).text.toString();
                    }
                }
            } else {
                remakes = clocking.remarks;
            }


            val settings = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val SECRETKEY = settings.getString("SECRETKEY", "")
            val SO_ID = settings.getInt("SO_ID", 0);


            val requestBodyMap = HashMap<String, RequestBody>()
            requestBodyMap["soid"] = RequestBody.create(MediaType.parse("text/plain"), SO_ID.toString())
            requestBodyMap["secretkey"] =
                RequestBody.create(MediaType.parse("text/plain"), SECRETKEY)
            requestBodyMap["said"] = RequestBody.create(MediaType.parse("text/plain"), SA_ID)
            requestBodyMap["siteid"] = RequestBody.create(MediaType.parse("text/plain"), siteid)
            requestBodyMap["routeid"] =
                RequestBody.create(MediaType.parse("text/plain"), routeid)
            requestBodyMap["scheduleid"] = RequestBody.create(MediaType.parse("text/plain"), scheduleid)
            requestBodyMap["shift"] = RequestBody.create(MediaType.parse("text/plain"), shift)
            requestBodyMap["network"] =
                RequestBody.create(MediaType.parse("text/plain"), cNetWorkType)
            requestBodyMap["clocking_tag"] =RequestBody.create(MediaType.parse("text/plain"), tagType)
            requestBodyMap["point_sequence"] =RequestBody.create(MediaType.parse("text/plain"), pointSequence)
            requestBodyMap["point_guid"] =RequestBody.create(MediaType.parse("text/plain"), pointGuid)
            requestBodyMap["location_name"] =RequestBody.create(MediaType.parse("text/plain"), locationName)
            requestBodyMap["clocking_date"] =RequestBody.create(MediaType.parse("text/plain"), currentDate)
            requestBodyMap["clocking_time"] =RequestBody.create(MediaType.parse("text/plain"), currentTime)
            requestBodyMap["gps_check"] =RequestBody.create(MediaType.parse("text/plain"), gpsType)
            requestBodyMap["site_latitude"] =RequestBody.create(MediaType.parse("text/plain"), sitePointLatitude)
            requestBodyMap["site_longitude"] = RequestBody.create(MediaType.parse("text/plain"), sitePointLangitude)
            requestBodyMap["radius_distance_meters"] =RequestBody.create(MediaType.parse("text/plain"), sitePointDistance)
            requestBodyMap["clocking_remarks"] =RequestBody.create(MediaType.parse("text/plain"), remakes)
            requestBodyMap["clocking_status"] =RequestBody.create(MediaType.parse("text/plain"), "2")


            val fileToUpload: MultipartBody.Part

            // With ishaveImage 0, an empty part is still sent under location_photo with an empty
            // file name. Otherwise the file at clocking_Image's path is uploaded as "image.png",
            // and the !! throws if clocking_Image is null.
            if (clocking.ishaveImage == 0) {
                fileToUpload = MultipartBody.Part.createFormData("location_photo", "",
                    RequestBody.create(MediaType.parse("image/*"), ""))
            } else {
                var imageFile: File =  File(clocking.clocking_Image!!.path)

                val imageRQBody = RequestBody.create(MediaType.parse("image/*"), imageFile)
                fileToUpload = MultipartBody.Part.createFormData("location_photo", "image.png", imageRQBody)

            }


            showLoader(this@PatrolSummaryActivity)
            val ai = RetrofitApiClient.createService(ApiInterface::class.java)

            // This endpoint takes the photo part in addition to the text map, unlike the finish
            // call.
            disposable =
                ai.callput_clocking_transaction(fileToUpload,requestBodyMap)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<Response<PutClockingTransactionResponse>> { response ->
                        val getapi_dataObject = response.body()
                        if (getapi_dataObject != null && getapi_dataObject.status == 1) {
                            // Success moves on to the next pending clocking. A non-success
                            // response ends the chain until Submit is pressed again, which
                            // starts again from this clocking.
                            checkIsAnyOffLine()
                        } else {
                            // A null body or a status other than 1 ends the chain here; rewinding
                            // currentPos makes the next Submit pick this clocking again.
                            currentPos = pos
                        }
                        dismissLoader(this@PatrolSummaryActivity)
                    }, Consumer<Throwable> { e ->
                        currentPos = pos
                        dismissLoader(this@PatrolSummaryActivity)
                    })
        }

    }


    fun calculateDistance(
        latitude: Double,
        longitude: Double,
        site_distance_meters: Int
    ): ArrayList<String> {

        val userLocation: Location = Location("gps")
        val sPoint: Location = Location("gps")


        userLocation.setLatitude(ulatitude!!.toDouble())
        userLocation.setLongitude(ulongitude!!.toDouble())

        sPoint.setLatitude(latitude);
        sPoint.setLongitude(longitude);


        // distanceTo returns the separation in meters as a Float, so the comparison with the Int
        // limit is done in floating point.
        var DistanceinMeter = userLocation.distanceTo(sPoint)


        var returnALStr: ArrayList<String> = arrayListOf()
        if (DistanceinMeter > site_distance_meters) {
            openrMessagePopUp("Officer you are out of Range, Go to the Point and Scan Again..")
            returnALStr.add("0.0");
            returnALStr.add("${DistanceinMeter}");
        } else {
            returnALStr.add("${DistanceinMeter}");
            returnALStr.add("${DistanceinMeter}");
        }

        return returnALStr
    }


    /**
     * Shows a one-button dialog that only dismisses itself; it is used for validation and range
     * messages.
     */
    fun openrMessagePopUp(message: String) {
        val builder = AlertDialog.Builder(this@PatrolSummaryActivity, R.style.MyDialogTheme)
        builder.setTitle("ObvaVik")
        builder.setMessage(message)

        builder.setPositiveButton("Ok") {dialog, which ->
            dialog.dismiss()
        }

        // Finally, make the alert dialog using builder
        val dialog: AlertDialog = builder.create()

        // Display the alert dialog on app interface
        dialog.show()
    }


    /**
     * Writes the bitmap as a quality-100 JPEG into the app-private "Images" directory under a
     * random UUID name, so each call creates a new file. The returned Uri is parsed from a plain
     * absolute path, so it has no scheme.
     */
    fun bitmapToFile(bitmap:Bitmap): Uri {
        //create a file to write bitmap data

        val wrapper = ContextWrapper(getApplicationContext())
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, UUID.randomUUID().toString() + ".jpg")


        try {
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush()
            stream.close()
        } catch (e: IOException) { // Catch the exception
            e.printStackTrace()
        }

        val uri = Uri.parse(file!!.getAbsolutePath())
        return uri
    }



    // Uploads the next clocking that was not sent online, or finishes the patrol when none is left
    fun checkIsAnyOffLine() {

        // Scans from currentPos to the last index; an empty list, or a currentPos past the end,
        // skips straight to the finish call. currentPos is bumped on each step, so after a return
        // it points just past the clocking being uploaded. For a list [ON, OFF, ON] starting at 0,
        // index 1 is uploaded with currentPos 2, and the next call checks index 2, ends the loop
        // and finishes.
        for (i in currentPos..clockingList.size - 1) {
            currentPos = currentPos + 1
            val clocking = clockingList[i]

            // A clocking counts as pending when its network value is null or "OFF"; any other
            // value is treated as already sent.
            if (clocking.network == null) {
                val pos = i
                val handler = Handler()
                // The upload is posted to a main-thread Handler one second later, and the return
                // ends this scan so only one upload is running at a time.
                handler.postDelayed(Runnable {
                    put_clocking_transactionAPICall(clocking, pos)
                }, 1000)
                return
            } else {
                if (clocking.network == "OFF") {
                    val pos = i
                    val handler = Handler()
                    handler.postDelayed(Runnable {
                        put_clocking_transactionAPICall(clocking, pos)
                    }, 1000)
                    return
                }
            }
        }
        // This is reached only when no pending clocking remains from currentPos to the end of the
        // list.
        put_clocking_transactionFinishAPICall()
    }


}
