/*
 * Lets a guard record one occurrence book entry for a site: the date, serial number, time,
 * subject, notes and the device coordinates. On creation it fills the header from intent extras
 * and saved user data, then loads the subject list from the server into a spinner. Submitting does
 * not post at once. It builds and connects a Google API client, and the post is sent from
 * whichever location callback arrives first, either the last known location or a periodic update.
 * Subjects, coordinates and the send flag are fields shared between these callbacks. The spinner
 * position indexes the loaded subject list. A successful post shows a popup whose OK button closes
 * the screen.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.Manifest
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.multidex.MultiDex
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Html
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

import com.norvazo.obvavik.Model.GetOccurrenceSubjectRequest
import com.norvazo.obvavik.Model.OccurrenceSubject
import com.norvazo.obvavik.Model.PutOccurrenceBookRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar

/**
 * The activity is its own connection, failure and location listener, so every registration below
 * passes `this`, and all callbacks run on this instance.
 */
class AddOccurrenceBookActivity : BaseActivity(), ConnectionCallbacks, OnConnectionFailedListener,
    LocationListener {

    private lateinit var mLocationManager: LocationManager
    private lateinit var mGoogleApiClient: GoogleApiClient
    private lateinit var disposable: Disposable


    /**
     * Both values are milliseconds: 2000 * 1 = 2000, so fused updates are asked for every two
     * seconds and accepted no faster than that.
     */
    private val UPDATE_INTERVAL = (2000 * 1).toLong()
    private val FASTEST_INTERVAL = (2000 * 1).toLong()
    private val TAG = "Add Occurrence"
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34
    private lateinit var mLocationRequest: LocationRequest
    /**
     * Assigned only from the fused last known location; the periodic updates write straight into
     * longitude and latitude instead.
     */
    lateinit var mLocation: Location

    lateinit var locationManager: LocationManager
    /**
     * Stays true once a send has started, and is cleared only by a failed request, so at most one
     * post is in flight per submit.
     */
    var put_occurrence_bookAPICallStart: Boolean = false

    /**
     * Filled from intent extras in onCreate and null when an extra is missing; the post request
     * calls toString on them, which turns a null into the text "null".
     */
    var SA_ID: String? = null
    var companyName: String? = null
    var companyLogo: String? = null
    var siteID: String? = null
    var siteName: String? = null
    var siteImage: String? = null
    var selectedDate: String? = null
    var occurrence_seq: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_occurrence_book)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Add Occurrence Book")


        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        companyLogo = intent.getStringExtra("companyLogo")
        siteID = intent.getStringExtra("siteID")
        siteName = intent.getStringExtra("siteName")
        siteImage = intent.getStringExtra("siteImage")
        selectedDate = intent.getStringExtra("selectedDate")
        occurrence_seq = intent.getStringExtra("occurrence_seq")


        val txtOccurrenceDate = findViewById<TextView>(R.id.txtOccurrenceDate)
        txtOccurrenceDate.text = selectedDate
        val txtOccurrenceSNo = findViewById<TextView>(R.id.txtOccurrenceSNo)
        txtOccurrenceSNo.text = occurrence_seq
        // The USER_DATA preferences supply the display name and photo here, and the SO_ID and
        // SECRETKEY sent with both requests.
        val userData = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val textAddOccurrenceBookUserName = findViewById<TextView>(R.id.textAddOccurrenceBookUserName)
        textAddOccurrenceBookUserName.text = userData.getString("name", "")
        val textAddOccurrenceBookCompanyName = findViewById<TextView>(R.id.textAddOccurrenceBookCompanyName)
        textAddOccurrenceBookCompanyName.text = companyName
        val textAddOccurrenceBookSiteName = findViewById<TextView>(R.id.textAddOccurrenceBookSiteName)
        textAddOccurrenceBookSiteName.text = siteName
        val userImage = userData.getString("image", "")
        Picasso.get()
            .load(userImage)
            .placeholder(R.drawable.ic_placeholder)
            .into(findViewById<CircleImageView>(R.id.imag_add_occurrence_Book_user_photo))

        // Default time is the current wall clock time, taken once when the screen is created.
        val c = Calendar.getInstance()
        val mHour_24 = c.get(Calendar.HOUR_OF_DAY)
        val mMinute = c.get(Calendar.MINUTE)
        val mSecond = c.get(Calendar.SECOND)

        // Parts are joined without zero padding, so 09:05:03 is shown as "9:5:3"; the picker
        // callback always appends ":00" seconds.
        val time = "$mHour_24" + ":" + mMinute + ":" + mSecond

        val txtOccurrenceTimeAdd = findViewById<TextView>(R.id.txtOccurrenceTimeAdd)
        txtOccurrenceTimeAdd.text = time
        // the picker expects the hour of day (0-23)
        val mTimePicker = TimePickerDialog(
            this, { view, hourOfDay, minute ->
                val time = "$hourOfDay" + ":" + minute + ":00"
                // The picker writes its choice back into the same view that opens it, and the post
                // reads the time text from that view.
                val txtOccurrenceTimeAdd = findViewById<TextView>(R.id.txtOccurrenceTimeAdd)
                txtOccurrenceTimeAdd.text = time
            }, mHour_24, mMinute, false
        )
        val txtOccurrenceTimeAdd_OnClick = findViewById<TextView>(R.id.txtOccurrenceTimeAdd)
        txtOccurrenceTimeAdd_OnClick.setOnClickListener {
            mTimePicker.show()
        }

        // Checks run in order: a subject must be loaded and selected, then the notes must be
        // non-empty, and only then does location lookup start.
        val btnSubmitOccurrence = findViewById<Button>(R.id.btnSubmitOccurrence)
        btnSubmitOccurrence.setOnClickListener {
            val txtOccurrence = findViewById<EditText>(R.id.txtOccurrence)
            if (findViewById<Spinner>(R.id.spinnerSubject).selectedItemPosition < 0) {
                // No subject list has loaded, so there is no subject to send.
                Toast.makeText(applicationContext, "Select Occurrence Subject", Toast.LENGTH_LONG).show()
            } else if (txtOccurrence.text.toString().length > 0) {
                // Starts the client and location lookup; the actual post is made later from a
                // location callback.
                createObjectOfGoogle()
            } else {
                Toast.makeText(applicationContext, "Write Occurrence Notes", Toast.LENGTH_LONG)
                    .show()
            }
        }
        // The subject list is requested once per creation, and until it arrives the spinner has no
        // items.
        get_Occurrence_SubjectAPICall()
    }


    //MARK:- ***********    APIs
    fun get_Occurrence_SubjectAPICall() {
        // VERIFYAVAILABLENETWORK comes from the base activity and returns the network status
        // together with a dialog and retry button used when offline.
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (returnPopUp.statusOfNetWork) {
            showLoader(this)
            val userData = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
            // This shares disposable with the submit call, and each request overwrites the
            // previous handle.
            disposable = apiInterface.callGet_Occurrence_subject(
                GetOccurrenceSubjectRequest(
                    userData!!.getInt("SO_ID", 0).toString(),
                    userData!!.getString("SECRETKEY", "").toString()
                )
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({

                    // A null body or a Status other than 1 leaves the spinner empty, so submitting
                    // keeps showing the subject toast.
                    if (it.body() != null) {
                        val data = it.body()
                        if (data!!.Status == 1) {
                            occurrenceSubjectArrayList = data!!.data
                            val categories = ArrayList<String?>()
                            // Labels are added in server order, so spinner position i matches
                            // occurrenceSubjectArrayList[i]; an empty list gives the range 0..-1
                            // and no labels.
                            for (i in 0..occurrenceSubjectArrayList.size - 1) {
                                categories.add(data!!.data.get(i).occurrence_subject)
                            }
                            val dataAdapter: ArrayAdapter<String?> = ArrayAdapter(
                                this,
                                android.R.layout.simple_spinner_dropdown_item,
                                categories
                            )

                            // Drop down layout style - list view with radio button
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                            // attaching a listener and an adapter to spinner
                            val spinnerSubject = findViewById<Spinner>(R.id.spinnerSubject)
                            // The selection listener reads the chosen subject but stores nothing;
                            // the post reads selectedItemPosition directly instead.
                            spinnerSubject?.onItemSelectedListener =
                                object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(
                                        arg0: AdapterView<*>?,
                                        arg1: View?,
                                        position: Int,
                                        id: Long
                                    ) {
                                        val m = occurrenceSubjectArrayList.get(position)
                                    }

                                    override fun onNothingSelected(arg0: AdapterView<*>?) {
                                    }
                                }
                            val spinnerSubject_Set = findViewById<Spinner>(R.id.spinnerSubject)
                            // This adapter, built on spinner_layout, is the one actually attached,
                            // so the dropdown uses that layout.
                            spinnerSubject_Set.setAdapter(
                                ArrayAdapter<String?>(
                                    this,
                                    R.layout.spinner_layout,
                                    categories
                                )
                            )
                        }
                    }
                    // The loader is dismissed on success and on error alike; the error path shows
                    // no message.
                    dismissLoader(this)
                }, {
                    dismissLoader(this)
                })
        } else {
            // The retry button reruns the whole call, which checks the network again before
            // requesting.
            returnPopUp.button.setOnClickListener{
                returnPopUp.alertDialog.dismiss()
                get_Occurrence_SubjectAPICall()
            }
            returnPopUp.alertDialog.show()
        }
    }

    /**
     * Called from the location callbacks, not from the button, and reads the current form fields
     * at the moment the first coordinates arrive.
     */
    fun put_occurrence_bookAPICall() {
        // Location callbacks keep arriving every two seconds, and the last known location can also
        // arrive. This flag lets only the first of them send the book entry; the client is then
        // disconnected, and a failed send clears the flag so that submitting again sends it.
        if (put_occurrence_bookAPICallStart == false) {
            val returnPopUp = VERIFYAVAILABLENETWORK()
            if (returnPopUp.statusOfNetWork) {
                // Set before the request starts, so updates that arrive while the post is pending
                // return without sending.
                put_occurrence_bookAPICallStart = true
                // Disconnecting the client stops the two-second update stream that would otherwise
                // keep calling this method.
                mGoogleApiClient.disconnect()
                showLoader(this)
                val userData = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
                // Fields are sent in this fixed order: user id, key, SA_ID, site, date, serial
                // number, time, subject id, subject text, notes, longitude, latitude.
                disposable = apiInterface.callPut_occurrence_book(
                    PutOccurrenceBookRequest(
                        userData!!.getInt("SO_ID", 0).toString(),
                        userData!!.getString("SECRETKEY", "").toString(),
                        SA_ID.toString(),
                        siteID.toString(),
                        selectedDate.toString(),
                        findViewById<TextView>(R.id.txtOccurrenceSNo).text.toString(),
                        findViewById<TextView>(R.id.txtOccurrenceTimeAdd).text.toString(),
                        occurrenceSubjectArrayList.get(findViewById<Spinner>(R.id.spinnerSubject).selectedItemPosition).occurrence_subject_id.toString(),
                        occurrenceSubjectArrayList.get(findViewById<Spinner>(R.id.spinnerSubject).selectedItemPosition).occurrence_subject.toString(),
                        findViewById<EditText>(R.id.txtOccurrence).text.toString(),
                        longitude.toString(), latitude.toString()
                    )
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // With a null body or a Status other than 1 only the loader closes, and
                        // the flag stays set.
                        if (it.body() != null) {
                            val data = it.body()
                            if (data!!.Status == 1) {
                                // The server's UPDATED text becomes the popup message.
                                openrMessagePopUp(data!!.data.UPDATED)
                            }
                        }
                        dismissLoader(this)
                    }, {
                        dismissLoader(this)
                        // Clearing the flag lets the next submit, which builds a fresh client,
                        // send the entry again.
                        put_occurrence_bookAPICallStart = false
                        Toast.makeText(applicationContext, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                    })
            } else {
                returnPopUp.button.setOnClickListener {
                    returnPopUp.alertDialog.dismiss()
                    // The retry goes through the flag check again; the flag is still false here
                    // because the offline branch never sets it.
                    put_occurrence_bookAPICall()
                }
                returnPopUp.alertDialog.show()
            }
        }
    }


    //MARK:- ***********   Custom Functions
    fun openrMessagePopUp(message: String) {
        // Shows the server result in a custom dialog layout with the occurrence icon.
        val alertDialog = AlertDialog.Builder(this, R.style.MyDialogTheme)
        alertDialog.setTitle("")
        val inflater: LayoutInflater = LayoutInflater.from(this)
        val view: View = inflater.inflate(R.layout.alert_dialog, null)
        val imgNotificationImage: ImageView =view.findViewById<ImageView>(R.id.imgNotificationImage)
        val lblNotificationText: TextView = view.findViewById<TextView>(R.id.lblNotificationText)
        val alertDialogOk: Button = view.findViewById<Button>(R.id.alertDialogOk)
        imgNotificationImage.setImageDrawable(
            ContextCompat.getDrawable(
                applicationContext,
                R.drawable.ic_occurrence_alert
            )
        )
        lblNotificationText.text = message
        alertDialog.setView(view)
        // Not cancelable, so the OK button is the only way out, and it also finishes the activity.
        alertDialog.setCancelable(false)
        val dialog = alertDialog.create()
        alertDialogOk.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }


    override fun onDestroy() {
        // Both fields are lateinit and set only after a request or a submit, so isInitialized
        // avoids an exception when closing early.
        if (::disposable.isInitialized) disposable.dispose()
        if (::mGoogleApiClient.isInitialized) mGoogleApiClient.disconnect()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar's up arrow just finishes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    //MARK:- ***********   Custemly Created Functions
    var occurrenceSubjectArrayList: ArrayList<OccurrenceSubject> = ArrayList<OccurrenceSubject>()
    /**
     * Written by whichever location callback runs last and read as strings by the post; a null
     * value would be sent as "null".
     */
    var longitude: String? = null
    var latitude: String? = null


    /**
     * Reconnecting leads back to onConnected, which requests location again.
     */
    override fun onConnectionSuspended(i: Int) {
        Log.i(TAG, "Connection Suspended")
        mGoogleApiClient.connect()
    }

    /**
     * Only logged; the user sees nothing and no post is made.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.i(TAG, "Connection failed. Error: " + connectionResult.errorCode)
    }

    /**
     * Each update refreshes the coordinates and tries to post; the flag lets only the first one
     * through.
     */
    override fun onLocationChanged(location: Location) {
        val msg = "Updated Location: Latitude " +
                java.lang.Double.toString(location.longitude) +
                location.latitude
        longitude = location.longitude.toString()
        latitude = location.latitude.toString()
        put_occurrence_bookAPICall()

    }

    /**
     * Location may only be requested once the client is connected, which is why lookup begins in
     * this callback.
     */
    override fun onConnected(bundle: Bundle?) {
        locationGet()
    }

    /**
     * Requests ongoing updates and the last known fix; whichever delivers first triggers the post.
     */
    fun locationGet() {
        //MARK:- check location Permistion
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // If neither fine nor coarse permission is granted, the dialog is shown and no updates
            // are requested.
            showAlertForLocation()
            return
        }
        // Updates are requested before the last location query, so a null last location still
        // leads to a post from a later update.
        startLocationUpdates()
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        // The listener is bound to this activity and runs only on success; a null result is
        // ignored.
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(
            this
        ) { location ->
            if (location != null) {
                mLocation = location!!
                longitude = mLocation.longitude.toString()
                latitude = mLocation.latitude.toString()
                put_occurrence_bookAPICall()
            }
        }
    }

    /**
     * Builds the location dialog shown when permission is missing or location is switched off.
     */
    fun showAlertForLocation() {
        val alertDialog = android.support.v7.app.AlertDialog.Builder(this, R.style.MyDialogTheme)
        alertDialog.setTitle("")
        val inflater: LayoutInflater = LayoutInflater.from(this)
        val view: View = inflater.inflate(R.layout.location_alert_dialog, null)
        val imgNotificationImage: ImageView =view.findViewById<ImageView>(R.id.imgNotificationImage)
        val lblNotificationText: TextView = view.findViewById<TextView>(R.id.lblNotificationText)
        val alertDialogOk: Button = view.findViewById<Button>(R.id.locationAlertDialogOk)
        val alertDialogSetting: Button = view.findViewById<Button>(R.id.locationAlertDialogSetting)
        imgNotificationImage.setImageDrawable(
            ContextCompat.getDrawable(
                applicationContext,
                R.drawable.ic_location_bg
            )
        )
        // Html.fromHtml turns the <BR/> tag into a line break in the message.
        lblNotificationText.text = Html.fromHtml("Location Not Found <BR/>Without Enabling Locatoin you can not login")
        alertDialog.setView(view)
        val dialog = alertDialog.create()
        alertDialogSetting.setOnClickListener {
            // If location is on, the missing piece must be permission, so the app details screen
            // is opened; otherwise the system location settings are opened.
            if (checkLocation()) {
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:com.norvazo.obvavik")
                    )
                )
                dialog.dismiss()
            } else {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
            }
            // Dismissed in both branches; nothing retries the lookup after returning from
            // settings.
            dialog.dismiss()
        }
        alertDialogOk.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Shows the dialog when location is off and returns the enabled state, which is queried again
     * after the dialog opens.
     */
    private fun checkLocation(): Boolean {
        if (!isLocationEnabled()) showAlertForLocation()
        return isLocationEnabled()
    }

    // GPS service
    private fun isLocationEnabled(): Boolean {
        // Location counts as enabled when either the GPS or the network provider is on.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager!!.isProviderEnabled(
            LocationManager.GPS_PROVIDER
        ) || locationManager!!.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER
        )
    }


    /**
     * A plain dialog with a button to the system location settings; Cancel only closes it.
     */
    private fun showAlert() {
        val dialog = android.support.v7.app.AlertDialog.Builder(this)
        dialog.setTitle("Enable Location")
            .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to use this app")
            .setPositiveButton("Location Settings", { paramDialogInterface, paramInt ->
                val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(myIntent)
            })
            .setNegativeButton("Cancel", { paramDialogInterface, paramInt ->
            })
        dialog.show()
    }

    /**
     * Uses the older FusedLocationApi, which needs the connected mGoogleApiClient; this is why it
     * runs from onConnected.
     */
    protected fun startLocationUpdates() {
        // Create the location request to start receiving updates
        mLocationRequest = LocationRequest.create()
        // High accuracy asks the fused provider for its most precise fix, such as GPS, and that
        // costs more battery.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        mLocationRequest.setInterval(UPDATE_INTERVAL)
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL)

        // Request location updates
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The permission check is repeated right before the request the API guards.
            showAlertForLocation()
            return
        }
        // Updates go to onLocationChanged until put_occurrence_bookAPICall disconnects the client
        // or the activity is destroyed.
        LocationServices.FusedLocationApi.requestLocationUpdates(
            mGoogleApiClient, mLocationRequest, this
        )
    }

    /**
     * Runs on every valid submit and builds a new client each time, replacing any earlier one.
     */
    fun createObjectOfGoogle() {
        MultiDex.install(this)
        // The client is built with the location API only, and its callbacks come back to this
        // activity.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API).build()
        mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The location state check only shows a dialog; connecting goes ahead even when location
        // is off.
        checkLocation()
        // Connecting is asynchronous: success calls onConnected and failure calls
        // onConnectionFailed.
        mGoogleApiClient.connect()
    }

}
