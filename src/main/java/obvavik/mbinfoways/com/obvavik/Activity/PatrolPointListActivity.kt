/*
 * Runs one patrol over a route's clocking points: it loads the points from the server, lets the
 * officer start the patrol, matches scanned QR values to points, attaches photos and posts each
 * visit as a multipart transaction. The enabled state of the Start, End and Cancel buttons doubles
 * as the patrol state, and scanning, photos and leaving the screen all read it. Device coordinates
 * come from fused location updates kept in latitude and longitude, and a point whose gps_check
 * ends with YES is sent only when those coordinates lie within its radius. Changes to a point
 * replace its Clocking in clockingList and are followed by a rebuilt adapter. A point that cannot
 * be sent keeps network "OFF" and is resent one at a time once connectivity returns, and ending
 * the patrol hands the list and counts to PatrolSummaryActivity.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.multidex.MultiDex
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.obvavik.Model.Clocking
import com.norvazo.obvavik.Model.GetClockingTagsRequest
import com.norvazo.obvavik.Model.GetClockingTagsResponse
import com.norvazo.obvavik.Model.PutClockingTransactionResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.norvazo.obvavik.api.VERIFYAVAILABLENETWORKWITHOUTIMAGE
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import obvavik.mbinfoways.com.obvavik.Adapter.RecyclerAdapterPatrolPoint

/**
 * Implements the Play services connection callbacks, the location listener and the connectivity
 * listener itself, so this one object receives client state, each fix and each network change.
 */
class PatrolPointListActivity : BaseActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Read from the "SA_ID" extra; sent as the "said" form field and passed on to
     * PatrolSummaryActivity and PatrolMenuActivity.
     */
    var SA_ID : String? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Holds only the most recent Rx subscription; each API call overwrites it.
     */
    private var disposable: Disposable? = null
    /**
     * Replaced wholesale by a successful point load; after that, entries are swapped for new
     * Clocking copies at their index rather than changed in place, and those indexes are what
     * imageViewTapPos, currentVisitingPoint and deferred sends refer to.
     */
    var clockingList  = ArrayList<Clocking>()
    private var listener: LocationListener? = null
    var siteid : String? = null
    var recyclerViewPatrolPoint: RecyclerView? = null
    /**
     * The view and its index (next field) are stored by openImagePicker and read by photoGet,
     * which unwraps both with !!, so they must be set before a photo result arrives.
     */
    var  imageView: ImageView? = null
    var  imageViewTapPos: Int? = null
    var routeid : String? = null
    var scheduleid : String? = null
    var shift : String? = null
    /**
     * Device coordinates as strings, null until the first fix from onLocationChanged or the last
     * known location; while either is null, requests send empty strings and the distance check is
     * skipped.
     */
    var latitude : String? = null
    var longitude : String? = null
    /**
     * Index of the furthest point matched by a scan; onResume only ever raises it, and it is
     * passed to each new adapter.
     */
    var currentVisitingPoint: Int? = 0
    private var mSnackBar: Snackbar? = null
    private lateinit var mGoogleApiClient: GoogleApiClient
    lateinit var locationManager: LocationManager
    private var mLocationRequest: LocationRequest? = null
    /**
     * Both intervals are 2000 ms, so fixes are requested about every 2 seconds and are not
     * delivered faster than that.
     */
    private val UPDATE_INTERVAL: Long = 2000
    private val FASTEST_INTERVAL: Long = 2000
    /**
     * Assigned only from a non-null last known location and read only right after that assignment.
     */
    lateinit var mLocation:Location
    private var mLocationManager: LocationManager? = null
    /**
     * Count of points whose visit the server accepted, recomputed by updateVisitingCount;
     * comparing it with the list size decides when all points are done.
     */
    var sucessVisitingPoint: Int? = 0
    /**
     * Set once a scan finds every point counted; popupFoStop then opens the summary without asking
     * for confirmation.
     */
    var isFinishAllPoint =false
    /**
     * 0 before any scan, 1 while ScannerActivity has been launched from here, 2 once onResume has
     * handled its result, so a result is processed at most once per launch.
     */
    var isFromQRCode = 0
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private val connectivityReceiver = ConnectivityReceiver()

    override fun onStart() {
        super.onStart()
        // mGoogleApiClient is built in onCreate, which runs before onStart, so the lateinit field
        // is set by the time connect is called.
        mGoogleApiClient.connect()
        System.gc()

    }
    override fun onConnectionSuspended(cause: Int) {
        Log.i("", "Connection Suspended")
        // Reconnects at once; a successful reconnect goes through onConnected, which registers the
        // location updates again.
        mGoogleApiClient.connect()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // Only logs; the coordinates stay as they were, null if no fix ever arrived, so requests
        // then carry empty coordinates and skip the distance check.
        Log.i("", "Connection failed. Error: " + connectionResult.errorCode)
    }

    override fun onLocationChanged(location: Location) {
        val msg = "Updated Location: Latitude " +
                java.lang.Double.toString(location.longitude) +
                java.lang.Double.toString(location.latitude)
        // Both coordinates are overwritten on every fix and kept as strings; calculateDistance
        // parses them back to Double.
        this.longitude = location.longitude.toString()
        this.latitude = location.latitude.toString()
    }
    override fun onConnected(bundle: Bundle?) {

        //If everything went fine lets get latitude and longitude
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            // Reached only when neither fine nor coarse location permission is granted; no updates
            // are registered, so latitude and longitude stay null until a later connect succeeds.
            showAlertForLocation()
            return
        }

        // Periodic fixes are requested first, then the last known location below can fill the
        // coordinates before the first update arrives.
        startLocationUpdates()
        val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // The success listener is scoped to this activity, so it is dropped if the activity stops
        // before the task completes.
        mFusedLocationClient.lastLocation.addOnSuccessListener(this) { location ->
            // Got last known location. In some rare situations this can be null.
            if (location != null) {
                mLocation =location
                this.longitude = mLocation.longitude.toString()
                this.latitude = mLocation.latitude.toString()
            }
        }

    }

    /**
     * Registers this activity as the listener for a high-accuracy request, so onLocationChanged
     * receives each fix. The request goes through FusedLocationApi on mGoogleApiClient, so the
     * client must be connected, as it is when onConnected calls this.
     */
    protected fun startLocationUpdates() {
        // initialize location request object
        mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(UPDATE_INTERVAL).setFastestInterval(FASTEST_INTERVAL)

        // Same permission test as in onConnected; when it fails the alert is shown and no request
        // is registered.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
) {

            showAlertForLocation()
            return}

        // call register location listener
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
    }

    /**
     * Custom dialog saying location is required; its first button opens the system app-details
     * screen, where permissions are managed, without closing the dialog, and the second button
     * only closes it.
     */
    fun showAlertForLocation() {
        val builder= AlertDialog.Builder(this,R.style.MyDialogTheme)
        builder.setTitle("")
        val view=LayoutInflater.from(this).inflate(R.layout.location_alert_dialog,null)
        val imgDrawble=view.findViewById<ImageView>(R.id.imgNotificationImage)
        val txtLocationTitle=view.findViewById<TextView>(R.id.lblNotificationText)
        val btnOpenSetting= view.findViewById<Button>(R.id.locationAlertDialogSetting)
        val btnLocationCancel= view.findViewById<Button>(R.id.locationAlertDialogOk)
        imgDrawble.setImageDrawable(ContextCompat.getDrawable(applicationContext,R.drawable.ic_location_bg))
        txtLocationTitle.text=Html.fromHtml("Location Not Found <BR/>Without Enabling Locatoin you can not login")
        builder.setView(view)
        val alertDialog=builder.create()
        btnOpenSetting.setOnClickListener {
            // Targets the package name written in the string, not the package name of the running
            // context.
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + "com.norvazo.obvavik"));
            startActivity(intent);
        }

        btnLocationCancel.setOnClickListener{
            alertDialog.dismiss()
        }
        alertDialog.show()
    }
    /**
     * Prompts when neither provider is enabled and returns the provider state; onCreate calls it
     * only for the prompt and ignores the result.
     */
    private fun checkLocation(): Boolean {
        if (!isLocationEnabled())
            showAlert()
        return isLocationEnabled()
    }

    private fun isLocationEnabled(): Boolean {
        // Enabled when either the GPS or the network provider is on; this call is also where the
        // lateinit locationManager gets assigned, on every check.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Positive button opens the system location source settings; Cancel only closes the prompt.
     */
    private fun showAlert() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Enable Location")
            .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to " + "use this app")
            .setPositiveButton("Location Settings", { paramDialogInterface, paramInt ->
                val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(myIntent)
            })
            .setNegativeButton("Cancel", { paramDialogInterface, paramInt -> })
        dialog.show()
    }

    /**
     * Compares the device position with a point and returns two strings: element 0 is "1" when the
     * point is within site_distance_meters, otherwise a text with the device coordinates and
     * distance, and element 1 is the distance in meters. An out-of-range result also shows a
     * popup. latitude and longitude are unwrapped with !!, so callers must check them first, as
     * put_clocking_transactionAPICall does. For example, radius 50 and distance 62.4 give ["with
     * lat … distance 62.4 meters", "62.4"].
     */
    fun calculateDistance(latitudep:Double, longitudep:Double,site_distance_meters:Int):ArrayList<String>{

        // distanceTo gives meters.
        val deviceLocation =Location("gps");
        val pointLocation =Location("gps");

        deviceLocation.setLatitude(this.latitude!!.toDouble());
        deviceLocation.setLongitude(this.longitude!!.toDouble());
        pointLocation.setLatitude(latitudep);
        pointLocation.setLongitude(longitudep);
        val result: ArrayList<String> = ArrayList<String>()
        // distanceTo returns a Float, so element 1 is that Float's text, such as "62.4".
        val distance = deviceLocation.distanceTo(pointLocation);
        // Only strictly greater is out of range, so a distance of exactly 50 with radius 50 counts
        // as in range, and radius 0 accepts only distance 0.
        if (distance > site_distance_meters) {
            openrMessagePopUp("Officer you are out of Range, Go to the Point and Scan Again..")
            result.add("with lat "+this.latitude+" long "+this.longitude+" distance "+distance+" meters")
            result.add(distance.toString())
            return result
        } else {
            result.add("1")
            result.add(distance.toString())
            return result
        }
    }


    /**
     * One-button dialog with the given text; in this class it carries the out-of-range notice.
     */
    fun openrMessagePopUp(message: String) {
        val dialog = AlertDialog.Builder(this,R.style.MyDialogTheme)
        dialog.setTitle("ObvaVik")
        dialog.setMessage(message)
        dialog.setPositiveButton("Ok", { _, _ -> })
        val alert = dialog.create()
        alert.show()
    }


    /**
     * The receiver reaches this method only through the static listener that onResume sets and
     * onPause clears, so only while this screen is in the foreground.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        showMessage(isConnected);
    }
    private fun showMessage(isConnected: Boolean){

            // Offline: the toolbar icon turns red and a Snackbar with indefinite duration is built
            // into mSnackBar.
            if (!isConnected) {
                findViewById<ImageView>(R.id.patrol_toolbar_image).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_red_icon))
                mSnackBar = Snackbar.make(findViewById<View>(R.id.dashboardDrawerlayout), "You are offline now.", Snackbar.LENGTH_LONG);
                mSnackBar?.duration = Snackbar.LENGTH_INDEFINITE;
             } else {
                // Online: green icon, then the retry chain starts so points kept with network
                // "OFF" are resent.
                findViewById<ImageView>(R.id.patrol_toolbar_image).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_green_icon))
                checkIsAnyOffLine()
            }


    }
    /**
     * Sets up the screen in a fixed order: views and the back arrow, the connectivity receiver,
     * the Play services client that onStart connects, the intent ids, the list, the button state
     * and finally the point request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_point_list)
        findViewById<TextView>(R.id.patrol_toolbar_title).text = "Patrol Point List"
        findViewById<ImageView>(R.id.patrol_toolbar_back).setOnClickListener {
            // An enabled End button means a patrol is in progress, so leaving asks for
            // confirmation first.
            if (findViewById<TextView>(R.id.txtEndPatrolling).isEnabled) {
                popupFoQuite(1)
            }
            else{
                finish()
            }
        }
        // Stays registered until onDestroy, but its callbacks reach this screen only while the
        // static listener set in onResume is in place.
        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        MultiDex.install(this)
        // Must be built here, before onStart calls connect on this lateinit field.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
        mLocationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only prompts; the location client is set up whether or not a provider is on.
        checkLocation()
        // Missing extras stay null.
        SA_ID = intent.getStringExtra("SA_ID");
        siteid = intent.getStringExtra("SITEID");
        routeid = intent.getStringExtra("route_id")
        scheduleid = intent.getStringExtra("schedule_id")
        shift = intent.getStringExtra("shift")
        recyclerViewPatrolPoint = findViewById<RecyclerView>(R.id.recyclerViewPatrolPoint)
        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewPatrolPoint!!.setLayoutManager(linearLayoutManager)



            findViewById<TextView>(R.id.qrrCodeScan).setOnClickListener {
                // Start still enabled means no patrol has begun, so scanning is refused until it
                // has.
                if (findViewById<TextView>(R.id.txtStartPatrolling).isEnabled){
                    startPatrolingWarning()
                    }
                else{
                    // Marks the launch so onResume processes the scanner's stored value once on
                    // return.
                    isFromQRCode = 1
                    val intent = Intent(this,ScannerActivity::class.java)
                    startActivity(intent)
                    }
            }


        // Initial idle state with only Start enabled; scan, photo, back and home handling all read
        // these enabled flags as the patrol state.
        findViewById<TextView>(R.id.txtStartPatrolling).setBackgroundResource(R.color.colorGreen)
        findViewById<TextView>(R.id.txtEndPatrolling).setBackgroundResource(R.color.colorBackground)
        findViewById<TextView>(R.id.txtCancelPatrolling).setBackgroundResource(R.color.colorBackground)
        findViewById<TextView>(R.id.txtStartPatrolling).isEnabled=true
        findViewById<TextView>(R.id.txtEndPatrolling).isEnabled=false
        findViewById<TextView>(R.id.txtCancelPatrolling).isEnabled=false

        findViewById<TextView>(R.id.txtStartPatrolling).setOnClickListener (View.OnClickListener {

            // Sends the START tag; the buttons move to the in-progress state only after the server
            // answers with status 1.
            put_clocking_transactionStartAPICall("START")
        })

        findViewById<TextView>(R.id.txtEndPatrolling).setOnClickListener (View.OnClickListener {
            // Goes to the summary directly once all points are done, otherwise after a
            // confirmation.
            popupFoStop()
        })

        findViewById<TextView>(R.id.txtCancelPatrolling).setOnClickListener (CancelButtonClickListener(this))

        // The list stays empty until this request succeeds.
        getPatrolPointAPICall()
    }

    override fun onStop() {
        super.onStop()
        // onStart connects again, and onConnected restarts the updates.
        mGoogleApiClient.disconnect()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(connectivityReceiver)
    }

    override fun onPause() {
        super.onPause()
        // Clearing the static listener stops connectivity callbacks from reaching this screen
        // while it is not in the foreground.
        ConnectivityReceiver.connectivityReceiverListener = null
        // The "isDisplayNetworkAlert" key exists only while this screen is resumed: onResume
        // writes 0 and this removes it; commit writes synchronously.
        val editor = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).edit()
        editor.remove("isDisplayNetworkAlert")
        editor.commit()
    }

    override fun onResume() {
        super.onResume()
        // Reattaches the connectivity listener that onPause cleared.
        ConnectivityReceiver.connectivityReceiverListener = this
        val editor = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).edit()
        editor.putInt("isDisplayNetworkAlert", 0)
        editor.commit()
        // Runs only on the first resume after ScannerActivity was launched from here, and only
        // when a non-empty "ScannerValue" is stored.
        if (isFromQRCode == 1 && getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getString("ScannerValue", "") != ""){
            // Set before any processing so a later resume does not handle the same result again.
            isFromQRCode = 2
            val scannerValue = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getString("ScannerValue", "Site Name:")
            val scannerValueList = scannerValue.split(":")
            // split always returns at least one part, so a value without ":" is taken whole as the
            // guid.
            if (scannerValueList.size > 0){
                // the scanned point guid is the last part of the QR value
                val scannedGuid=scannerValueList.get(scannerValueList.size-1)
                var isFindMatch=false
                if (clockingList.size > 0){
                    // Reset here; updateVisitingCount below recounts it from the list.
                    sucessVisitingPoint = 0
                    // Every entry with the scanned guid is visited, so duplicates are each updated
                    // and each sent; scanneditemt is 1-based and every access uses scanneditemt-1.
                    for (scanneditemt in 1..clockingList.size){
                        if (scannedGuid.equals(clockingList.get(scanneditemt-1).clocking_point_guid)){
                            isFindMatch=true
                            // Only moves forward: with currentVisitingPoint at 3, a match at index
                            // 1 leaves it at 3, while a match at index 5 raises it to 5.
                            if (currentVisitingPoint!! < scanneditemt-1) {
                                currentVisitingPoint = scanneditemt-1
                            }
                            var isHaveImage =  clockingList.get(scanneditemt-1).ishaveImage
                            // A new placeholder file is written on every match and kept only when
                            // the entry has no clocking_Image; entries loaded from the server
                            // already have one from updateClockingList.
                            val bm = BitmapFactory.decodeResource(resources, R.drawable.ic_white_camera)
                            var photouri = bitmapToFile(bm)
                            if(clockingList.get(scanneditemt-1).clocking_Image!=null){
                                photouri =clockingList.get(scanneditemt-1).clocking_Image!!
                            }
                            // A null network counts as "ON" and null remarks as empty; loaded
                            // entries hold "OFF" and "", which carry through unchanged.
                            var netWorkType = clockingList.get(scanneditemt-1).network?:"ON";
                            var remarks = clockingList.get(scanneditemt-1).remarks?:"";
                            val c: Calendar = Calendar.getInstance()

                            var day: Int = c.get(Calendar.DAY_OF_MONTH)
                            // Calendar.MONTH is zero-based, hence +1. Parts are not zero-padded:
                            // 9:05 gives "9:5", and the 3rd of the third month gives "3/3/"
                            // followed by the year.
                            var month: Int =c.get(Calendar.MONTH) + 1
                            var year : Int=c.get(Calendar.YEAR)
                            var hours: Int= c.get(Calendar.HOUR_OF_DAY)
                            var minutes: Int=c.get(Calendar.MINUTE)
                            // Copies every field and overrides only time, image, date, network and
                            // remarks; the time stored here is replaced by the server's TIME if
                            // the send succeeds.
                            val updatedClocking = Clocking(clocking_point_sequence = clockingList.get(scanneditemt-1).clocking_point_sequence,clocking_location_name = clockingList.get(scanneditemt-1).clocking_location_name,
                                clocking_point_guid = clockingList.get(scanneditemt-1).clocking_point_guid, clocking_tag =clockingList.get(scanneditemt-1).clocking_tag, gps_check = clockingList.get(scanneditemt-1).gps_check,
                                id = clockingList.get(scanneditemt-1).id, radius_distance_meters = clockingList.get(scanneditemt-1).radius_distance_meters,
                                site_latitude = clockingList.get(scanneditemt-1).site_latitude, site_longitude = clockingList.get(scanneditemt-1).site_longitude, clocking_time = "$hours:$minutes", clocking_Image = photouri,ishaveImage =isHaveImage,DATE = "$day/$month/$year",network = netWorkType,remarks = remarks)
                            clockingList.set(scanneditemt-1,updatedClocking)
                            // The send stamps its own time with seconds and may keep the entry
                            // offline or mark it out of range instead of sending it.
                            put_clocking_transactionAPICall(updatedClocking,scanneditemt-1)
                        }
                    }
                    // The sends above finish asynchronously; each success counts its point again.
                    updateVisitingCount()
                    // Rebuilt after the loop so the list shows the scan result and the moved
                    // currentVisitingPoint.
                    var adapterPatrolPoint = RecyclerAdapterPatrolPoint(clockingList, currentVisitingPoint!!);
                    recyclerViewPatrolPoint!!.adapter = adapterPatrolPoint;
                    // With 5 points this fires only when all 5 were already counted as accepted;
                    // isFinishAllPoint then lets End skip its confirmation.
                    if (sucessVisitingPoint != null && sucessVisitingPoint == clockingList.size) {

                        isFinishAllPoint = true;
                        val listener = DialogInterface.OnClickListener { _, _ ->

                        }
                        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                        builder.setTitle("All Points Scanned Successfully. Tap the End Button")
                        // setItems gives one tappable "Ok" row; tapping it closes the dialog, and
                        // the empty listener does nothing more.
                        builder.setItems(arrayOf("Ok"), listener)
                        builder.show()

                    }
                }
                // Shown when no entry had the scanned guid, which includes an empty list, since
                // the loop is then skipped.
                if (!isFindMatch){
                    wronQrCode()
                }
            }
            else{
                wronQrCode()
            }
        }
    }
    /**
     * Notice with a single "Ok" row; nothing else changes.
     */
    fun wronQrCode(){
        val listener = DialogInterface.OnClickListener { _, _ ->

        }
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Wrong QR Code")
        builder.setItems(arrayOf("Ok"), listener )
        builder.show()
    }
    /**
     * Shown when scanning or a photo is attempted while Start is still enabled.
     */
    fun startPatrolingWarning(){
        val listener = DialogInterface.OnClickListener { _, _ ->

        }
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Tap on Start Patrolling/Clocking before scanning QR Code.")
        builder.setItems(arrayOf("Ok"), listener )
        builder.show()
    }
    /**
     * Takes an ImageView, its list position and an image flag. Before a patrol starts it only
     * warns. Otherwise it stores the view and position for photoGet; with flag 1 the officer
     * chooses Preview or Retake, and with any other value the camera opens at once.
     */
    fun openImagePicker(adpterImageView: ImageView,tapPos: Int,isHaveImage:Int) {
        if (findViewById<TextView>(R.id.txtStartPatrolling).isEnabled){
            startPatrolingWarning()
        }
        else{
            this.imageViewTapPos = tapPos
            this.imageView = adpterImageView
            if(isHaveImage==1){
                val listener = DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        // Items are indexed in array order: 0 is "Preview", 1 is "Retake".
                        0 -> {
                            previewPhoto()
                        }

                        1 -> {
                            // Inherited from BaseActivity; photoGet below overrides the base-class
                            // hook and reads the stored view and position.
                            takePhotoFromCameraBase()
                        }
                    }
                }
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setTitle("Select Action")
                builder.setItems(arrayOf("Preview", "Retake"), listener)
                builder.show()
            }else{
                takePhotoFromCameraBase()
                // Adds 2 px of padding on every side of the stored view.
                this.imageView!!.setPadding(2,2,2,2)
            }                    }


    }

    fun previewPhoto() {
    }

    /**
     * Shows the bitmap in the stored view, points the entry at the photo file, sets ishaveImage to
     * 1 and sends the entry at once. Time and date keep their stored values, empty if the point
     * was never scanned, and the send stamps its own time anyway. If that send is deferred, an
     * entry with an empty time is not picked up by checkIsAnyOffLine.
     */
    override fun photoGet(bitmap: Bitmap, path: File) {
        super.photoGet(bitmap, path)
        imageView!!.setImageBitmap(bitmap)
        val uri: Uri
        var datetime =  clockingList.get(imageViewTapPos!!).clocking_time?:"";
        var DATE =  clockingList.get(imageViewTapPos!!).DATE?:"";
        var network = clockingList.get(imageViewTapPos!!).network?:"ON";
        var remarks = clockingList.get(imageViewTapPos!!).remarks?:"";
        // Uri.fromFile gives a file: Uri whose path is the file's path, which the send reads back
        // with File(path).
        uri = Uri.fromFile(path)

        val updatedClocking = Clocking(clocking_point_sequence = clockingList.get(imageViewTapPos!!).clocking_point_sequence,clocking_location_name = clockingList.get(imageViewTapPos!!).clocking_location_name,
            clocking_point_guid = clockingList.get(imageViewTapPos!!).clocking_point_guid, clocking_tag =clockingList.get(imageViewTapPos!!).clocking_tag, gps_check = clockingList.get(imageViewTapPos!!).gps_check,
            id = clockingList.get(imageViewTapPos!!).id, radius_distance_meters = clockingList.get(imageViewTapPos!!).radius_distance_meters,
            site_latitude = clockingList.get(imageViewTapPos!!).site_latitude, site_longitude = clockingList.get(imageViewTapPos!!).site_longitude,clocking_time = datetime,clocking_Image = uri,ishaveImage =1,DATE = DATE,network = network,remarks = remarks )
        // The entry must be replaced before the send, because the offline and out-of-range
        // branches copy fields from clockingList at that index, not from the passed Clocking.
        clockingList.set(imageViewTapPos!!,updatedClocking)
         put_clocking_transactionAPICall(updatedClocking,imageViewTapPos!!)
        var adapterPatrolPoint = RecyclerAdapterPatrolPoint(clockingList, currentVisitingPoint!!);
        recyclerViewPatrolPoint!!.adapter = adapterPatrolPoint;



    }
    /**
     * Fetches the points for the ids given in the intent; with no network it returns at once and
     * the list stays empty.
     */
    fun getPatrolPointAPICall() {
        if (!VERIFYAVAILABLENETWORKWITHOUTIMAGE(this)) {
            return
        }
        showLoader(this)
        val sharedpreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        var soid = "0";
        var secretkey = sharedpreferences.getString("SECRETKEY", "").toString();
        soid = sharedpreferences.getInt("SO_ID", 0).toString();
        // SO_ID defaults to 0 when not stored; null intent ids are sent as the text "null",
        // because toString on a null String? gives "null".
        val clockingTagsRequest = GetClockingTagsRequest(soid = sharedpreferences.getInt("SO_ID", 0).toString(),secretkey = sharedpreferences.getString("SECRETKEY", "").toString(),said = SA_ID.toString(),siteid = siteid.toString(),routeid = routeid.toString(),scheduleid = scheduleid.toString())

        // The call runs on the io scheduler and its result is handled on the main thread; on an
        // error only the loader is dismissed and nothing retries the request.
        disposable = RetrofitApiClient.createService(ApiInterface::class.java).callGet_Clocking_Tags(clockingTagsRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(
                { result ->
                    dismissLoader(this@PatrolPointListActivity)
                    var response: GetClockingTagsResponse? = result.body()
                    findViewById<ImageView>(R.id.img_no_patrol_point).visibility = View.GONE
                    // Only status 1 counts as success; any other status or a null body shows the
                    // empty-state image.
                    if (response != null && response.Status == 1) {
                        // Replaces the list object, then resets every entry to the unvisited state
                        // before the adapter sees it.
                        clockingList = response.data
                        updateClockingList()
                        if ( clockingList.size <= 0) {
                            findViewById<ImageView>(R.id.img_no_patrol_point).visibility = View.VISIBLE
                            recyclerViewPatrolPoint!!.visibility =View.GONE
                        }else{
                            findViewById<ImageView>(R.id.img_no_patrol_point).visibility = View.GONE
                            recyclerViewPatrolPoint!!.visibility =View.VISIBLE
                        }
                        var adapterPatrolPoint= RecyclerAdapterPatrolPoint(clockingList, currentVisitingPoint!!);
                        recyclerViewPatrolPoint!!.adapter =  adapterPatrolPoint;
                        // The counter starts at 0 because updateClockingList has just cleared
                        // every visit.
                        findViewById<TextView>(R.id.txtPlaceCount).text =  "0/${clockingList.size}"
                    } else {
                        findViewById<ImageView>(R.id.img_no_patrol_point).visibility =
                            View.VISIBLE
                        recyclerViewPatrolPoint!!.visibility =View.GONE
                    }
                },
                { error ->
                    dismissLoader(this@PatrolPointListActivity)
                })
    }


    /**
     * Opens PatrolSummaryActivity with the total and accepted counts, the ids, the whole list
     * (putParcelableArrayListExtra needs Clocking to be Parcelable) and the coordinates. Once all
     * points are done it goes directly; otherwise it asks first and, on Yes, also resets the
     * buttons to idle. Neither path finishes this activity.
     */
    fun popupFoStop() {
        if (isFinishAllPoint){

            val startPatrolingPage = Intent(this, PatrolSummaryActivity::class.java)

            startPatrolingPage.putExtra("totalPoint",clockingList.size)
            startPatrolingPage.putExtra("scannedPoint",sucessVisitingPoint)
            startPatrolingPage.putExtra("SA_ID",SA_ID)
            startPatrolingPage.putExtra("route_id",routeid)
            startPatrolingPage.putExtra("SITEID",siteid)
            startPatrolingPage.putExtra("shift",shift)
            startPatrolingPage.putExtra("schedule_id",scheduleid)
            startPatrolingPage.putParcelableArrayListExtra("clockingListB",clockingList)
            // Both coordinates go as empty strings if either is null, so one real value is never
            // paired with an empty one.
            if (longitude == null  || latitude == null){
                startPatrolingPage.putExtra("latitude","")
                startPatrolingPage.putExtra("longitude","")

            }else{
                startPatrolingPage.putExtra("latitude",latitude)
                startPatrolingPage.putExtra("longitude",longitude)
            }
            startActivity(startPatrolingPage)

        }
        else{
            val listener = DialogInterface.OnClickListener { _, which ->
                when (which) {
                    // Only the positive button acts; "No" has its own empty handler.
                    DialogInterface.BUTTON_POSITIVE -> {


                        val startPatrolingPage = Intent(this, PatrolSummaryActivity::class.java)



                        startPatrolingPage.putExtra("totalPoint",clockingList.size)
                        startPatrolingPage.putExtra("scannedPoint",sucessVisitingPoint)
                        startPatrolingPage.putExtra("SA_ID",SA_ID)
                        startPatrolingPage.putExtra("route_id",routeid)
                        startPatrolingPage.putExtra("SITEID",siteid)
                        startPatrolingPage.putExtra("shift",shift)
                        startPatrolingPage.putExtra("schedule_id",scheduleid)
                        startPatrolingPage.putParcelableArrayListExtra("clockingListB",clockingList)

                        // Buttons return to idle before the summary opens, so coming back shows
                        // Start enabled; the all-done branch above leaves them as they are.
                        findViewById<TextView>(R.id.txtStartPatrolling).setText("Start Patrolling/Clocking")


                        findViewById<TextView>(R.id.txtStartPatrolling).setBackgroundResource(R.color.colorGreen)
                        findViewById<TextView>(R.id.txtEndPatrolling).setBackgroundResource(R.color.colorBackground)
                        findViewById<TextView>(R.id.txtCancelPatrolling).setBackgroundResource(R.color.colorBackground)
                        findViewById<TextView>(R.id.txtStartPatrolling).isEnabled=true
                        findViewById<TextView>(R.id.txtEndPatrolling).isEnabled=false
                        findViewById<TextView>(R.id.txtCancelPatrolling).isEnabled=false
                        if (longitude == null  || latitude == null){
                            startPatrolingPage.putExtra("latitude","")
                            startPatrolingPage.putExtra("longitude","")

                        }else{
                            startPatrolingPage.putExtra("latitude",latitude)
                            startPatrolingPage.putExtra("longitude",longitude)
                        }


                        startActivity(startPatrolingPage)


                    }
                }

            }
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle("OBVAVIK")
            builder.setMessage("Are you sure you want to Quit?")
            builder.setPositiveButton("Yes", listener)
            builder.setNegativeButton("No", { _, _ -> })
            builder.show()
        }
    }
    /**
     * Asks before leaving a patrol; on Yes the buttons return to idle, and with isExit 1 the
     * activity finishes. Each call in this class passes 1, and nothing is sent to the server.
     */
    fun popupFoQuite(isExit:Int) {
        val listener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    findViewById<TextView>(R.id.txtStartPatrolling).setText("Start Patrolling/Clocking")
                    findViewById<TextView>(R.id.txtStartPatrolling).setBackgroundResource(R.color.colorGreen)
                    findViewById<TextView>(R.id.txtEndPatrolling).setBackgroundResource(R.color.colorBackground)
                    findViewById<TextView>(R.id.txtCancelPatrolling).setBackgroundResource(R.color.colorBackground)
                    findViewById<TextView>(R.id.txtStartPatrolling).isEnabled=true
                    findViewById<TextView>(R.id.txtEndPatrolling).isEnabled=false
                    findViewById<TextView>(R.id.txtCancelPatrolling).isEnabled=false
                    dialog.dismiss()
                    if (isExit == 1) {
                        finish()
                    }
                }
            }

        }
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("OBVAVIK")
        builder.setMessage("Are you sure you want to Quit?")
        builder.setPositiveButton("Yes", listener)
        builder.setNegativeButton("No", { _, _ -> })
        builder.show()
    }

    /**
     * Same rule as the toolbar back arrow and the home item: confirm while a patrol is in
     * progress, otherwise close.
     */
    override fun onBackPressed() {
        if (findViewById<TextView>(R.id.txtEndPatrolling).isEnabled) {
            popupFoQuite(1)
        }
        else{
            finish()
        }



    }
    /**
     * Sends one point visit as a multipart request, or keeps it on the device. Without network, or
     * when the GPS check fails, the entry at pos is rewritten with network "OFF" and nothing is
     * sent. Otherwise the form fields come from the passed Clocking plus the ids; on status 1 the
     * entry takes the server's TIME and DATE with network "ON", the counter is refreshed and the
     * next deferred point is tried. Callers must have stored the clocking at pos already.
     */
    fun put_clocking_transactionAPICall(clocking:Clocking,pos:Int) {

        // A deferred entry keeps its remarks and time, so if it was scanned it qualifies for
        // checkIsAnyOffLine when the connection returns.
        if (!VERIFYAVAILABLENETWORK().statusOfNetWork) {
            val updatedClocking = Clocking(clocking_point_sequence = clockingList.get(pos).clocking_point_sequence,clocking_location_name = clockingList.get(pos).clocking_location_name,
                    clocking_point_guid = clockingList.get(pos).clocking_point_guid, clocking_tag =clockingList.get(pos).clocking_tag, gps_check = clockingList.get(pos).gps_check,
                    id = clockingList.get(pos).id, radius_distance_meters = clockingList.get(pos).radius_distance_meters,
                    site_latitude = clockingList.get(pos).site_latitude, site_longitude = clockingList.get(pos).site_longitude,clocking_time = clockingList.get(pos).clocking_time,clocking_Image = clockingList.get(pos).clocking_Image,ishaveImage =clockingList.get(pos).ishaveImage,DATE = clockingList.get(pos).DATE,network = "OFF",remarks = clockingList.get(pos).remarks)
            clockingList.set(pos,updatedClocking)
            var adapterPatrolPoint = RecyclerAdapterPatrolPoint(clockingList, currentVisitingPoint!!);
            recyclerViewPatrolPoint!!.adapter = adapterPatrolPoint;
            return
        }

        // Time is taken at send time, so a deferred point carries the moment of its retry;
        // 14:05:09 becomes "14:5:9".
        val c: Calendar = Calendar.getInstance()

        var day: Int = c.get(Calendar.DAY_OF_MONTH)
        var month: Int =c.get(Calendar.MONTH) + 1
        var year : Int=c.get(Calendar.YEAR)
        var hours: Int= c.get(Calendar.HOUR_OF_DAY)
        var minutes: Int=c.get(Calendar.MINUTE)
        var seconds: Int=c.get(Calendar.SECOND)
        // toString turns a null field into the text "null"; network is sent as stored in the
        // entry, and loaded entries start as "OFF".
        var netWorkType = clocking.network.toString();
        var clocking_tagValue =clocking.clocking_tag.toString();
        var clocking_point_sequenceValue = clocking.clocking_point_sequence.toString();
        var clocking_point_guidValue =clocking.clocking_point_guid.toString();
        var clocking_location_nameValue = clocking.clocking_location_name.toString();
        var clocking_DateValue = "$day/$month/$year"
        var clocking_timeValue ="$hours:$minutes:$seconds"
        var gps_checkValue =clocking.gps_check.toString();
        var site_latitudeValue ="";
        var site_longitudeValue ="";
        // Without a fix the distance check is skipped and the point is sent with empty coordinates
        // and its stored gps_check.
        if (longitude == null  || latitude == null){
            site_latitudeValue ="";
            site_longitudeValue ="";
        }
        else{
            site_latitudeValue =latitude!!;
            site_longitudeValue =longitude!!;
             // The suffix test ignores case, so "yes" also triggers the check; when in range, the
             // value sent is normalised to "YES".
             if(gps_checkValue.endsWith("YES",true)) {
                // calculateDistance shows the out-of-range popup itself; only element 0 is read
                // here.
                val calculatedresult =calculateDistance(clocking.site_latitude,clocking.site_longitude,clocking.radius_distance_meters)
                 if (calculatedresult[0] == "1"){
                     gps_checkValue="YES"
                 }
                else {
                    // out of range: keep the point offline with a remark instead of sending it
                    var notInRadiusRemarks = "SO out of range from point ${(pos+1)} ${calculatedresult[0]}"
                     // The remark is non-empty and network is "OFF", so checkIsAnyOffLine never
                     // picks this entry up and it is not counted while it stays "OFF"; at pos 2
                     // the remark reads "SO out of range from point 3 with lat …".
                     val updatedClocking = Clocking(clocking_point_sequence = clockingList.get(pos).clocking_point_sequence,clocking_location_name = clockingList.get(pos).clocking_location_name,
                         clocking_point_guid = clockingList.get(pos).clocking_point_guid, clocking_tag =clockingList.get(pos).clocking_tag, gps_check = clockingList.get(pos).gps_check,
                         id = clockingList.get(pos).id, radius_distance_meters = clockingList.get(pos).radius_distance_meters,
                         site_latitude = clockingList.get(pos).site_latitude, site_longitude = clockingList.get(pos).site_longitude,clocking_time = clockingList.get(pos).clocking_time,clocking_Image = clockingList.get(pos).clocking_Image,ishaveImage =clockingList.get(pos).ishaveImage,DATE = clockingList.get(pos).DATE,network = "OFF",remarks = notInRadiusRemarks)
                     clockingList.set(pos,updatedClocking)
                     var adapterPatrolPoint = RecyclerAdapterPatrolPoint(clockingList, currentVisitingPoint!!);
                     recyclerViewPatrolPoint!!.adapter = adapterPatrolPoint;
                     // Recounts so the displayed total stays in step even though nothing was sent.
                     updateVisitingCount()
                     return
                 }

             }
        }

        val sharedpreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

         val requestBodyMap = HashMap<String, RequestBody>()
         val secretkey =
             RequestBody.create(MediaType.parse("text/plain"), sharedpreferences.getString("SECRETKEY", ""))
         val soIdT =
             RequestBody.create(MediaType.parse("text/plain"), sharedpreferences.getInt("SO_ID", 0).toString())
         val siteIdT = RequestBody.create(MediaType.parse("text/plain"), siteid)
         val saIdT = RequestBody.create(MediaType.parse("text/plain"), SA_ID)
         val routeIdT = RequestBody.create(MediaType.parse("text/plain"), routeid)
        val scheduleidT = RequestBody.create(MediaType.parse("text/plain"), scheduleid)
        val shiftT = RequestBody.create(MediaType.parse("text/plain"), shift)
        val networkT = RequestBody.create(MediaType.parse("text/plain"), netWorkType)
        val clocking_tag = RequestBody.create(MediaType.parse("text/plain"), clocking_tagValue)
        val point_sequence = RequestBody.create(MediaType.parse("text/plain"), clocking_point_sequenceValue)
        val point_guid = RequestBody.create(MediaType.parse("text/plain"), clocking_point_guidValue)
        val location_name = RequestBody.create(MediaType.parse("text/plain"), clocking_location_nameValue)
        val clocking_date = RequestBody.create(MediaType.parse("text/plain"), clocking_DateValue)
        val clocking_time = RequestBody.create(MediaType.parse("text/plain"), clocking_timeValue)
        val gps_check = RequestBody.create(MediaType.parse("text/plain"), gps_checkValue)
        // Despite the names, these carry the device coordinates, or empty strings without a fix,
        // not the point's stored coordinates.
        val site_latitude = RequestBody.create(MediaType.parse("text/plain"), site_latitudeValue)
        val site_longitude = RequestBody.create(MediaType.parse("text/plain"), site_longitudeValue)
        // Radius, remarks and status are fixed values here, not taken from the entry.
        val radius_distance_meters = RequestBody.create(MediaType.parse("text/plain"), "0")
        val clocking_remarks = RequestBody.create(MediaType.parse("text/plain"), "")
        val clocking_status = RequestBody.create(MediaType.parse("text/plain"), "1")

        requestBodyMap["soid"] = soIdT
        requestBodyMap["secretkey"] = secretkey
        requestBodyMap["said"] = saIdT
        requestBodyMap["siteid"] = siteIdT
        requestBodyMap["routeid"] = routeIdT
        requestBodyMap["scheduleid"] = scheduleidT
        requestBodyMap["shift"] = shiftT
        requestBodyMap["network"] = networkT
        requestBodyMap["clocking_tag"] = clocking_tag
        requestBodyMap["point_sequence"] = point_sequence
        requestBodyMap["point_guid"] = point_guid
        requestBodyMap["location_name"] = location_name
        requestBodyMap["clocking_date"] = clocking_date
        requestBodyMap["clocking_time"] = clocking_time
        requestBodyMap["gps_check"] = gps_check

        requestBodyMap["site_latitude"] = site_latitude
        requestBodyMap["site_longitude"] = site_longitude
        requestBodyMap["radius_distance_meters"] = radius_distance_meters
        requestBodyMap["clocking_remarks"] = clocking_remarks
        requestBodyMap["clocking_status"] = clocking_status

        val imageFile : MultipartBody.Part
        // ishaveImage 0 sends an empty image part with an empty file name; any other value uploads
        // the file at clocking_Image's path, which is the generated placeholder until a photo is
        // taken.
        if (clocking.ishaveImage == 0){
            imageFile  = MultipartBody.Part.createFormData("location_photo", "", RequestBody.create(MediaType.parse("image/*"), ""));
        }
         else{
             // For loaded entries clocking_Image is set, since updateClockingList gives each one
             // an image Uri.
             var file = File(clocking.clocking_Image!!.path)
             imageFile  = MultipartBody.Part.createFormData("location_photo", "jordan.png", RequestBody.create(MediaType.parse("image/*"), file));

         }

            showLoader(this)
            val apiService = RetrofitApiClient.createService(ApiInterface::class.java)
             // The call runs on io and the result arrives on the main thread, where the list and
             // views are changed.
             disposable = apiService.callput_clocking_transaction(imageFile,requestBodyMap)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe({ result ->
                var response: PutClockingTransactionResponse? = result.body()
                // Any other status, a null body or an error leaves the entry as it was, so an
                // entry still holding "OFF" stays queued for the next retry chain.
                if (response!= null && response.status == 1) {

                    // Server TIME and DATE replace the device-stamped values, and network "ON"
                    // makes updateVisitingCount count the entry.
                    val updatedClocking = Clocking(clocking_point_sequence = clockingList.get(pos).clocking_point_sequence,clocking_location_name = clockingList.get(pos).clocking_location_name,
                        clocking_point_guid = clockingList.get(pos).clocking_point_guid, clocking_tag =clockingList.get(pos).clocking_tag, gps_check = clockingList.get(pos).gps_check,
                        id = clockingList.get(pos).id, radius_distance_meters = clockingList.get(pos).radius_distance_meters,
                        site_latitude = clockingList.get(pos).site_latitude, site_longitude = clockingList.get(pos).site_longitude,clocking_time = response.data.TIME.toString(),clocking_Image = clockingList.get(pos).clocking_Image,ishaveImage =clockingList.get(pos).ishaveImage,DATE = response.data.DATE.toString(),network = "ON",remarks = clockingList.get(pos).remarks?:"")
                    clockingList.set(pos,updatedClocking)
                    var adapterPatrolPoint = RecyclerAdapterPatrolPoint(clockingList, currentVisitingPoint!!);
                    recyclerViewPatrolPoint!!.adapter = adapterPatrolPoint;
                    updateVisitingCount()
             // Continues the chain: the next deferred point, if any, is sent about a second later.
             checkIsAnyOffLine()

                }

                dismissLoader(this)

            }, { error ->
                dismissLoader(this)
            })



    }
    /**
     * Retry chain for points that could not be sent. A point qualifies only when network is "OFF",
     * remarks is empty and it has a clocking time, so points with an out-of-range remark and points
     * not yet visited are never sent from here. Only the
     * first qualifying point is sent, after a 1000 ms delay. A successful send calls this again,
     * so queued points go out one at a time in list order. A failed or rejected send ends the
     * chain until connectivity changes again.
     */
    fun checkIsAnyOffLine() {
        for ((indexValue, offlineClocking) in clockingList.withIndex()) {
            if ("OFF".equals(offlineClocking.network)
                && "" == offlineClocking.remarks && "" != offlineClocking.clocking_time
            ) {


                // Handler() binds to the calling thread's looper; both callers here run on the
                // main thread, so the delayed send runs there too, with the entry and index
                // captured at scheduling time.
                Handler().postDelayed({
                    put_clocking_transactionAPICall(
                        offlineClocking,
                        indexValue
                    )
                }, 1000)
                return
            }
        }
    }
    /**
     * Counts entries with a non-empty time and network exactly "ON", which a successful send sets.
     * With 5 points, 3 accepted, 1 out of range and 1 unvisited, it shows "3/5".
     */
    fun updateVisitingCount(){
        var  passCount = 0;
        for (item in clockingList){
            if(item.clocking_time != null && item.clocking_time!!.length > 0 && item.network =="ON"){
                passCount += 1
            }
        }
        sucessVisitingPoint = passCount;
        findViewById<TextView>(R.id.txtPlaceCount).text = "$sucessVisitingPoint/${clockingList.size}"

    }
    /**
     * Sends a patrol-level event with no point or photo. When offline it shows the network dialog,
     * whose button closes it and calls this method again, so the officer can retry until a
     * connection exists. START and END send point sequence "0", CANCEL sends "888" and any other
     * tag "0"; guid, gps_check and network are fixed values.
     */
    fun put_clocking_transactionStartAPICall(clocking_tagValue:String) {
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                put_clocking_transactionStartAPICall(clocking_tagValue)
            }
            returnPopUp.alertDialog.show()
            return
        }

        val c: Calendar = Calendar.getInstance()

        var day: Int = c.get(Calendar.DAY_OF_MONTH)
        var month: Int =c.get(Calendar.MONTH) + 1
        var year : Int=c.get(Calendar.YEAR)
        var hours: Int= c.get(Calendar.HOUR_OF_DAY)
        var minutes: Int=c.get(Calendar.MINUTE)
        var seconds: Int=c.get(Calendar.SECOND)
        var point_sequenceV = "0";
        if("START" == clocking_tagValue){
            point_sequenceV="0";
        }else  if("END" == clocking_tagValue){
            point_sequenceV="0";
        }else  if("CANCEL" == clocking_tagValue){
            point_sequenceV="888";
        }
        var clocking_DateValue = "$day/$month/$year"
        var clocking_timeValue ="$hours:$minutes:$seconds"
        var site_latitudeValue ="";
        var site_longitudeValue ="";
        if (longitude == null  || latitude == null){
            site_latitudeValue ="";
            site_longitudeValue ="";
        }
        else{
            site_latitudeValue =latitude!!;
            site_longitudeValue =longitude!!;

        }
        val sharedpreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        val requestBodyMap = HashMap<String, RequestBody>()
        val secretkey =
            RequestBody.create(MediaType.parse("text/plain"), sharedpreferences.getString("SECRETKEY", ""))
        val soIdT =
            RequestBody.create(MediaType.parse("text/plain"), sharedpreferences.getInt("SO_ID", 0).toString())
        val siteIdT = RequestBody.create(MediaType.parse("text/plain"), siteid)
        val saIdT = RequestBody.create(MediaType.parse("text/plain"), SA_ID)
        val routeIdT = RequestBody.create(MediaType.parse("text/plain"), routeid)
        val scheduleidT = RequestBody.create(MediaType.parse("text/plain"), scheduleid)
        val shiftT = RequestBody.create(MediaType.parse("text/plain"), shift)
        val networkT = RequestBody.create(MediaType.parse("text/plain"), "ON")
        val clocking_tag = RequestBody.create(MediaType.parse("text/plain"), clocking_tagValue)
        val point_sequence = RequestBody.create(MediaType.parse("text/plain"), point_sequenceV)
        val point_guid = RequestBody.create(MediaType.parse("text/plain"), "0000000000")
        val location_name = RequestBody.create(MediaType.parse("text/plain"), "")
        val clocking_date = RequestBody.create(MediaType.parse("text/plain"), clocking_DateValue)
        val clocking_time = RequestBody.create(MediaType.parse("text/plain"), clocking_timeValue)
        val gps_check = RequestBody.create(MediaType.parse("text/plain"), "YES")
        val site_latitude = RequestBody.create(MediaType.parse("text/plain"), site_latitudeValue)
        val site_longitude = RequestBody.create(MediaType.parse("text/plain"), site_longitudeValue)
        val radius_distance_meters = RequestBody.create(MediaType.parse("text/plain"), "0")
        val clocking_remarks = RequestBody.create(MediaType.parse("text/plain"), "")
        val clocking_status = RequestBody.create(MediaType.parse("text/plain"), "1")

        // Sent as an empty text field under location_photo, since this endpoint takes no file
        // part.
        var location_photo = RequestBody.create(MediaType.parse("text/plain"), "")

        requestBodyMap["soid"] = soIdT
        requestBodyMap["secretkey"] = secretkey
        requestBodyMap["said"] = saIdT
        requestBodyMap["siteid"] = siteIdT
        requestBodyMap["routeid"] = routeIdT
        requestBodyMap["scheduleid"] = scheduleidT
        requestBodyMap["shift"] = shiftT
        requestBodyMap["network"] = networkT
        requestBodyMap["clocking_tag"] = clocking_tag
        requestBodyMap["point_sequence"] = point_sequence
        requestBodyMap["point_guid"] = point_guid
        requestBodyMap["location_name"] = location_name
        requestBodyMap["clocking_date"] = clocking_date
        requestBodyMap["clocking_time"] = clocking_time
        requestBodyMap["gps_check"] = gps_check

        requestBodyMap["site_latitude"] = site_latitude
        requestBodyMap["site_longitude"] = site_longitude
        requestBodyMap["radius_distance_meters"] = radius_distance_meters
        requestBodyMap["clocking_remarks"] = clocking_remarks
        requestBodyMap["clocking_status"] = clocking_status
        requestBodyMap["location_photo"] = location_photo




        showLoader(this)
        val apiService = RetrofitApiClient.createService(ApiInterface::class.java)
        // On status 1, START moves the buttons to the in-progress state, and any other tag returns
        // them to idle and opens PatrolMenuActivity; any other result changes nothing but the
        // loader.
        disposable = apiService.callput_clocking_transactionWithoutImage(requestBodyMap)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe({ result ->
                var response: PutClockingTransactionResponse? = result.body()
                if (response!= null && response.status == 1) {
                    if ("START" == clocking_tagValue){

                        findViewById<TextView>(R.id.txtStartPatrolling).setText("Patrolling/Clocking In Progress")


                        findViewById<TextView>(R.id.txtStartPatrolling).setBackgroundResource(R.color.colorBackground)
                        findViewById<TextView>(R.id.txtEndPatrolling).setBackgroundResource(R.color.colorIndicatior)
                        findViewById<TextView>(R.id.txtCancelPatrolling).setBackgroundResource(R.color.colorIndicatior)
                        findViewById<TextView>(R.id.txtStartPatrolling).isEnabled=false
                        findViewById<TextView>(R.id.txtEndPatrolling).isEnabled=true
                        findViewById<TextView>(R.id.txtCancelPatrolling).isEnabled=true
                    } else{
                        findViewById<TextView>(R.id.txtStartPatrolling).setText("Start Patrolling/Clocking")


                        findViewById<TextView>(R.id.txtStartPatrolling).setBackgroundResource(R.color.colorGreen)
                        findViewById<TextView>(R.id.txtEndPatrolling).setBackgroundResource(R.color.colorBackground)
                        findViewById<TextView>(R.id.txtCancelPatrolling).setBackgroundResource(R.color.colorBackground)
                        findViewById<TextView>(R.id.txtStartPatrolling).isEnabled=true
                        findViewById<TextView>(R.id.txtEndPatrolling).isEnabled=false
                        findViewById<TextView>(R.id.txtCancelPatrolling).isEnabled=false
                        val i = Intent(this, PatrolMenuActivity::class.java)
                        // CLEAR_TOP removes the activities above an existing PatrolMenuActivity in
                        // the task, this one included, when that activity is already on the stack.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        i.putExtra("SA_ID",SA_ID)
                        startActivity(i)

                    }

                }

                dismissLoader(this)

            }, { error ->
                dismissLoader(this)
            })



    }
    /**
     * Writes the bitmap as a quality-100 JPEG to a new file with a random UUID name in the app's
     * private "Images" directory, so each call adds a file. The Uri is parsed from the bare
     * absolute path, so its path is that file path, which is what the send reads. On an
     * IOException the trace is printed and the Uri is still returned.
     */
    fun bitmapToFile(bitmap:Bitmap):Uri{
        // Get the context wrapper
        val wrapper = ContextWrapper(applicationContext)

        // Initialize a new file instance to save bitmap object
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, "${UUID.randomUUID()}.jpg")

        try{
            // Compress the bitmap and save in jpg format
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        }catch (e: IOException){
            e.printStackTrace()
        }

        // Return the saved bitmap uri
        return Uri.parse(file.absolutePath)
    }
    /**
     * Resets every loaded entry to unvisited: empty time, date and remarks, network "OFF" and a
     * freshly written placeholder image, keeping ishaveImage from the server. The bitmap is
     * decoded once, but a separate file is written per point. For an empty list the range 0..-1 is
     * empty and nothing happens.
     */
    fun updateClockingList(){
        val bm = BitmapFactory.decodeResource(resources, R.drawable.ic_white_camera)
        for (pos in 0..clockingList.size-1){
            val updatedClocking = Clocking(clocking_point_sequence = clockingList.get(pos).clocking_point_sequence,clocking_location_name = clockingList.get(pos).clocking_location_name,
                clocking_point_guid = clockingList.get(pos).clocking_point_guid, clocking_tag =clockingList.get(pos).clocking_tag, gps_check = clockingList.get(pos).gps_check,
                id = clockingList.get(pos).id, radius_distance_meters = clockingList.get(pos).radius_distance_meters,
                site_latitude = clockingList.get(pos).site_latitude, site_longitude = clockingList.get(pos).site_longitude,clocking_time = "",clocking_Image =bitmapToFile(bm),ishaveImage =clockingList.get(pos).ishaveImage,DATE = "",network = "OFF",remarks = "")
            clockingList.set(pos,updatedClocking)
        }

    }
    /**
     * The home item follows the same rule as back; it returns true for home and leaves every other
     * item to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home ->
                if (findViewById<TextView>(R.id.txtEndPatrolling).isEnabled) {
                    popupFoQuite(1)
                }
                else{
                    finish()
                }
            else -> return super.onOptionsItemSelected(item)
            }
        return true
    }


}
