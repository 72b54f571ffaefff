/*
 * Records a selfie attendance for one site: the user takes a photo, scans the site's QR code and
 * uploads both to the server. The flow runs from onCreate, which reads the intent extras, fills
 * the user header and wires the buttons. onResume then reads the scanned value from the USER_DATA
 * preferences and passes it to Get_Site_QrcodeAPICall. That call either shows the check mark
 * directly or decides it through calculateDistance against the device's last fix.
 * put_attendanceAPICall runs only once a photo exists, the site label has changed and the check
 * mark is visible. The fix comes from a GoogleApiClient that is connected in onStart and
 * disconnected in onStop.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.support.multidex.MultiDex
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.obvavik.Model.GetSiteQrcodeRequest
import com.norvazo.obvavik.Model.GetSiteQrcodeResponse
import com.norvazo.obvavik.Model.PutAttendanceResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.shasin.notificationbanner.Banner
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.HashMap
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

class SelfieAttendanceActivity : BaseActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Comes from the "SA_ID" intent extra and is sent in both the site lookup and the attendance
     * upload.
     */
    var SA_ID: String? = null
    var companyName: String? = null
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a gallery pick from a camera capture.
     */
    private val GALLERY = 1
    private val CAMERA = 2
    /**
     * Holds the latest Rx subscription; each API call replaces it with its own.
     */
    private  var disposable: Disposable? =null
    /**
     * The upload button treats a non-null value as proof that a picture was taken, but the upload
     * itself re-encodes the bitmap shown in imagUserSelfiePhoto rather than reading this file.
     */
    private var photoFile: File? = null

    var tapPos: Int? = null
    /**
     * shift and signStatus come from intent extras and are forwarded unchanged as text parts of
     * the attendance request.
     */
    var shift: String? = null
    var signStatus: String? = null

    /**
     * Its text doubles as state: the layout placeholder "Site Name" means no site has been
     * resolved, and the upload button compares against exactly that text.
     */
    var lblSiteName: TextView? = null
    /**
     * Set to 1 when the scanner is opened, so onResume knows to read the scan result; it is never
     * set back to 0 here, so every later resume reads the stored value again.
     */
    var isFromQRCode: Int = 0
    /**
     * Filled from the first site in a successful QR lookup and sent as the site_id part of the
     * attendance upload.
     */
    var site_id:String? = null



    /**
     * The connection result comes back through onConnected or onConnectionFailed; location updates
     * start only from onConnected.
     */
    override fun onStart() {
        super.onStart()

        //Now lets connect to the API
        mGoogleApiClient.connect()

        System.gc()

    }

    /**
     * Reconnecting makes onConnected run again, which re-checks permission and requests updates
     * anew.
     */
    override fun onConnectionSuspended(cause: Int) {
        Log.i("", "Connection Suspended")
        mGoogleApiClient.connect()

    }

    /**
     * Only logged, so mLocation may stay uninitialised; calculateDistance then shows the location
     * alert instead of comparing distances.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.i("", "Connection failed. Error: " + connectionResult.getErrorCode())
    }

    /**
     * Both intervals are 2000 ms, so updates are requested every 2 seconds and never accepted
     * faster than that.
     */
    private val UPDATE_INTERVAL: Long = 2000
    private val FASTEST_INTERVAL: Long = 2000 /* 2 sec */
    private val TAG = "SelfieAttendanceActivity"
    var longitude: String? = null
    var latitude: String? = null

    /**
     * Each new fix also replaces mLocation, which calculateDistance reads.
     */
    override fun onLocationChanged(location: Location) {
        var msg: String = "Updated Location: Latitude " + location.longitude  + location.latitude
        mLocation = location
        longitude = location.longitude. toString()
        latitude  = location.latitude. toString()
    }

    /**
     * Without fine or coarse location permission, no updates are requested and the alert leading
     * to app settings is shown. With permission, periodic updates start and the cached last
     * location is read at once, so a scan made right after opening can already be checked. A null
     * last location (nothing cached yet) leaves mLocation unset until the first update arrives.
     */
    override fun onConnected(dataBundle: Bundle?) {
        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            showAlertForLocation()
            return
        }
        startLocationUpdates()

        var fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        fusedLocationProviderClient.lastLocation
            .addOnSuccessListener(this,
                object : OnSuccessListener<Location> {
                    override fun onSuccess(location: Location?) {
                        if (location != null) {
                            mLocation = location
                            longitude = mLocation.longitude. toString()
                            latitude  = mLocation.latitude. toString()
                        }
                    }
                })
    }

    /**
     * Called only from onConnected, because requestLocationUpdates needs a connected
     * GoogleApiClient. Permission is checked again here since the request call requires it, and
     * this activity is registered as the listener that receives onLocationChanged.
     */
    protected fun startLocationUpdates() {
        // Create the location request
        mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(UPDATE_INTERVAL)
            .setFastestInterval(FASTEST_INTERVAL)
        // Request location updates
        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            showAlertForLocation()
            return
        }
        val fusedLocationProviderApi = LocationServices.FusedLocationApi
        fusedLocationProviderApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
    }


    /**
     * A custom dialog: the Settings button opens this app's details page, where location
     * permission can be granted, and OK only dismisses the dialog.
     */
    fun showAlertForLocation() {
        val dialogb = AlertDialog.Builder(this, R.style.MyDialogTheme)
        dialogb.setTitle("")
        val rView = LayoutInflater.from(this).inflate(R.layout.location_alert_dialog, null)
        val imLocImage = rView.findViewById(R.id.imgNotificationImage) as ImageView
        val lblLocText = rView.findViewById(R.id.lblNotificationText) as TextView
        val locationAlertDialogSetting = rView.findViewById(R.id.locationAlertDialogSetting) as Button
        val locationAlertDialogOk = rView.findViewById(R.id.locationAlertDialogOk) as Button
        imLocImage.setImageDrawable(ContextCompat.getDrawable(this.applicationContext, R.drawable.ic_location_bg))
        lblLocText.setText(Html.fromHtml("Location Not Found <BR/>Without Enabling Locatoin you can not login"))
        dialogb.setView(rView)
        val dialog = dialogb.create()
        locationAlertDialogSetting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The package name is written out as a fixed string rather than read from
                // packageName.
                startActivity(Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:com.norvazo.obvavik")))
            }
        })
        locationAlertDialogOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }


    /**
     * Read only after the isInitialized check in calculateDistance, since no fix may have arrived
     * yet.
     */
    lateinit var mLocation: Location
    /**
     * Reassigned on every isLocationEnabled call.
     */
    lateinit var locationManager: LocationManager
    private var mLocationManager: LocationManager? = null
    private var mLocationRequest: LocationRequest? = null
    private var listener: com.google.android.gms.location.LocationListener? = null
    /**
     * Built in onCreate, which runs before onStart connects it.
     */
    private lateinit var mGoogleApiClient: GoogleApiClient


    /**
     * Returns true when either the GPS or the network provider is on; otherwise it shows the
     * settings alert first and returns false.
     */
    private fun checkLocation(): Boolean {
        if (!isLocationEnabled())
            showAlert()
        return isLocationEnabled()
    }

    private fun isLocationEnabled(): Boolean {
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER
        )
    }

    /**
     * The positive button opens the system location-source settings. Cancel only closes the
     * dialog, which AlertDialog buttons do on their own.
     */
    private fun showAlert() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Enable Location")
            .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to use this app")
            .setPositiveButton("Location Settings", object : DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // On pressing Settings button
                    val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(myIntent)
                }
            })
            .setNegativeButton("Cancel", object : DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {

                }
            })
        dialog.show()
    }



    /**
     * The order matters: the Google client must exist before onStart connects it. The stored scan
     * value is reset at the end, so that onResume never acts on a code left over from an earlier
     * visit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selfie_attendance)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.title = "Selfie Attendance"


        //Google Connect
        MultiDex.install(this)
        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
        // Getting LocationManager object
        mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        checkLocation() //check whether location service is enable or not in your  phone


        // Missing string extras become null, and a missing tapPos becomes 0.
        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        tapPos = intent.getIntExtra("tapPos", 0)
        shift = intent.getStringExtra("shift")
        signStatus = intent.getStringExtra("signStatus")



        lblSiteName =  findViewById<TextView>(R.id.lblSiteName)
        //Shared Perference User Data Selected


        val pref = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        val txtUserName = findViewById<View>(R.id.textAttendanceUserName) as TextView
        txtUserName.setText(pref.getString("name", ""))

        val txtUserCompanyName = findViewById<View>(R.id.textAttendanceCompanyName) as TextView
        txtUserCompanyName.text = companyName

        val userImage = pref.getString("image", "")
        // Picasso shows the placeholder until the stored image URL has loaded.
        var imagUserSelfiePhoto = findViewById<View>(R.id.imag_attendance_user_photo) as CircleImageView
        Picasso.get().load(userImage)
            .placeholder(R.drawable.ic_placeholder)
            .into(imagUserSelfiePhoto)

        // Layout
        val cameraPic =findViewById<View>(R.id.imgTakeSelfie) as ImageView
        // The icon and its label both start a camera capture; the gallery path is reachable only
        // through showPictureDialog.
        cameraPic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                takePhotoFromCamera()
            }
        })

        val cameraText =findViewById<View>(R.id.lblTakeSelfie) as TextView
        cameraText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                takePhotoFromCamera()
            }
        })

        val imgScanQRCode =findViewById<View>(R.id.imgScanQRCode) as ImageView
        imgScanQRCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The flag is set before launching the scanner, so the onResume that follows its
                // return processes the scanned value.
                isFromQRCode = 1
                var newScanner_intent = Intent(this@SelfieAttendanceActivity, ScannerActivity::class.java)
                startActivity(newScanner_intent)
            }
        })

        val lblScanTheQRCode =findViewById<View>(R.id.lblScanTheQRCode) as TextView
        lblScanTheQRCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                isFromQRCode = 1
                var newScanner_intent = Intent(this@SelfieAttendanceActivity, ScannerActivity::class.java)
                startActivity(newScanner_intent)
            }
        })


        val btnUploadMySelfie =findViewById<View>(R.id.btnUploadMySelfie) as Button
        // Three gates are checked in order: a photo exists, the site label is no longer the
        // placeholder, and the check mark is visible. The check mark appears only after a
        // successful lookup whose site either skips the GPS check or passes the distance test.
        btnUploadMySelfie.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (photoFile == null) {
                    openrMessagePopUp("Take Selfie Attendance, before submitting to the Company")

                } else {
                    if (lblSiteName!!.text == "Site Name") {
                        openrMessagePopUp("Scan the QR Code Pasted in the Guard House to know, which assignment you are working with...")
                    } else {
                        val imgCheck =  findViewById<View>(R.id.imgCheck) as ImageView
                        if (imgCheck.visibility == View.VISIBLE) {
                            put_attendanceAPICall()
                        } else {
                            openrMessagePopUp("Scan the QR Code Pasted in the Guard House to know, which assignment you are working with...")
                        }
                    }
                }

            }
        })


        // commit writes synchronously, so the placeholder is stored before the scanner can be
        // opened.
        val editor = pref.edit()
        editor.putString("ScannerValue", "Site Name")
        editor.commit()

    }

    /**
     * Both Location objects only hold coordinates; the "gps" provider string is just a label.
     * distanceTo returns meters, and the comparison is strict. With a 100 m radius, a device 150.4
     * m away gets the out-of-range popup and the check mark is hidden. At 80 m or exactly 100 m,
     * the check mark is shown.
     */
    fun calculateDistance(siteLati: Double, siteLongi: Double,site_distance_meters: Int) {
        var currentLocation = Location("gps")
        var siteLocation = Location("gps")
        // mLocation is lateinit and is set by the last-location callback in onConnected and by
        // onLocationChanged. If neither has delivered a fix, the location alert is shown instead.
        if (!::mLocation.isInitialized) {
            showAlertForLocation()
            return
        }
        currentLocation.setLatitude(mLocation.latitude)
        currentLocation.setLongitude(mLocation.longitude)
        siteLocation.setLatitude(siteLati)
        siteLocation.setLongitude(siteLongi)
        if ((currentLocation.distanceTo(siteLocation)) > site_distance_meters) {
            openrMessagePopUp("Offficer you are out of Assignment Guard House, Go to the Guard House and Scan Again..")
            val imgCheck = findViewById<View>(R.id.imgCheck) as ImageView
            imgCheck.visibility = View.GONE

        } else {
            val imgCheck = findViewById<View>(R.id.imgCheck) as ImageView
            imgCheck.visibility = View.VISIBLE
        }
    }

    /**
     * Runs only after a scan was started. It ignores the placeholder and empty values, then splits
     * on the "SA Portal:" marker. For "SA Portal:ABC123", the split gives "" and "ABC123", so the
     * size is 2 and "ABC123" is shown and looked up. A value without the marker gives size 1, and
     * one with the marker twice gives size 3; both get the invalid-format message and no lookup.
     */
    override fun onResume() {
        super.onResume()
        if (isFromQRCode == 1) {
            var pref = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            var value = pref.getString("ScannerValue", "Site Name")
            if (value != "Site Name" && value != "") {

                var spiltedValue = value.split("SA Portal:")
                if (spiltedValue.size == 2) {
                    // The raw code stays on the label until the lookup response replaces it with
                    // the server message or the site name.
                    lblSiteName!!.setText(spiltedValue[1])
                    Get_Site_QrcodeAPICall(spiltedValue[1])
                } else {
                    lblSiteName!!.setText("Not a SA Portal valid QR Code format")
                    lblSiteName!!.setTextColor(resources.getColor(R.color.colorIndicatior))
                }
            }
        }
    }

    /**
     * A single-button dialog used for every validation and server error message; OK only dismisses
     * it.
     */
    fun openrMessagePopUp(message: String) {
        val builder1 = AlertDialog.Builder(this, R.style.MyDialogTheme)
        builder1.setTitle("ObvaVik")
        builder1.setMessage(message)
        builder1.setPositiveButton(
            "Ok",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, id: Int) {
                    dialog.dismiss()
                }
            })
        val alert11 = builder1.create()
        alert11.show()
    }


    //Let the user choose between gallery and camera
    private fun showPictureDialog() {
        // Item index 0 picks from the gallery and index 1 captures with the camera, matching the
        // order of pictureDialogItems.
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf("Select photo from gallery", "Capture photo from camera")
        pictureDialog.setItems(pictureDialogItems, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                when (which) {
                    0 -> choosePhotoFromGallary()

                    1 -> takePhotoFromCamera()

                }
            }
        })
        pictureDialog.show()
    }

    /**
     * The picked image comes back to onActivityResult under the GALLERY request code.
     */
    fun choosePhotoFromGallary() {
        val galleryIntent = Intent( Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    /**
     * No output URI is passed to ACTION_IMAGE_CAPTURE, so the camera app returns only a small
     * bitmap in the "data" extra. Without camera permission, a top banner asks the user to allow
     * it in settings for 4000 ms, and permission is not requested from here.
     */
    private fun takePhotoFromCamera() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, CAMERA)
        } else {
            val factory = LayoutInflater.from(this)
            Banner.make(findViewById(android.R.id.content), this, Banner.TOP, R.layout.banner_notification).also {
                var view = Banner.getInstance().bannerView
                var notificationText: TextView = view.findViewById(R.id.notificationMessage)
                notificationText.text = "Allow permission for camera in setting option in the SO App"
                Banner.getInstance().setDuration(4000)
                Banner.getInstance().show()
            }

        }
    }



    /**
     * Cancelled or failed results return early and leave the earlier photo in place. A camera
     * result is written to a private file, so photoFile becomes non-null. It is then shown in
     * imagUserSelfiePhoto, which is the view the upload reads, and also saved to a public copy. A
     * gallery result sets photoFile from the URI path and loads the full bitmap through the
     * content resolver.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == CAMERA) {
            if (data != null) {
                val extras = data.extras

                // The camera app puts the captured thumbnail under the "data" key.
                var bitmap: Bitmap = extras!!.get("data") as Bitmap

                var file =  bitmapToFile(bitmap);
                photoFile = File(file.getPath())

                val cw = ContextWrapper(applicationContext)
                var imagUserSelfiePhoto = findViewById<View>(R.id.imagUserSelfiePhoto) as CircleImageView
                imagUserSelfiePhoto.setImageBitmap(bitmap)
                saveImage(bitmap)
            }
        }else if (requestCode == GALLERY) {
            if (data != null) {
                val contentURI = data.data
                // The path of a content URI is taken as a file path here.
                val urlString = contentURI!!.path
                photoFile = File(urlString)

                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                    saveImage(bitmap!!)

                    var imagUserSelfiePhoto = findViewById<View>(R.id.imagUserSelfiePhoto) as CircleImageView
                    imagUserSelfiePhoto.setImageBitmap(bitmap)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

        }
    }

    /**
     * The bitmap is compressed to JPEG at quality 90 in memory, then written to IMAGE_DIRECTORY
     * under the external storage root. That directory is created when missing, and the file is
     * named by the current time in milliseconds. Both callers in this class ignore the returned
     * path.
     */
    fun saveImage(myBitmap: Bitmap):String {
        val bytes = ByteArrayOutputStream()
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        var wallpaperDirectory = File(
            (Environment.getExternalStorageDirectory()).toString() + IMAGE_DIRECTORY)
        // have the object build the directory structure, if needed.

        if (!wallpaperDirectory.exists()) {

            wallpaperDirectory.mkdirs()
        }

        try {

            // Two saves in the same millisecond share a name; createNewFile then returns false and
            // the stream simply overwrites the existing file.
            val f = File(
                wallpaperDirectory, ((Calendar.getInstance()
                    .getTimeInMillis()).toString() + ".jpg"))
            f.createNewFile()

            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())

            // Asks the media scanner to index the new JPEG so that gallery apps can list it.
            MediaScannerConnection.scanFile(this,
                arrayOf(f.getPath()),
                arrayOf("image/jpeg"), null)
            fo.close()

            return f.getAbsolutePath()

        } catch (e1: IOException) {

            e1.printStackTrace()

        }

        return ""

    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app-private "Images" directory, under a
     * random UUID name so repeated calls never collide. The returned Uri is parsed from a plain
     * absolute path, and callers call getPath on it to get the file path back. On IOException the
     * Uri is still returned, even though the file may be incomplete.
     */
    fun bitmapToFile (bitmap: Bitmap):Uri {
        val wrapper = ContextWrapper(applicationContext)
        //This is the path to save Image file
        var file = wrapper.getDir("Images",MODE_PRIVATE)
        //file with random name
        file = File(file,"${UUID.randomUUID()}.jpg")
        try {
            val stream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream)
            stream.flush()
            stream.close()
        }catch (e: IOException){
            e.printStackTrace()
        }

        return Uri.parse(file.absolutePath)
    }

    /**
     * When VERIFYAVAILABLENETWORK reports no network, its dialog is shown and its OK button
     * retries this same call with the same code. Otherwise the lookup sends SO_ID (0 when
     * missing), SECRETKEY, SA_ID and the scanned code. The request runs on the io scheduler and
     * the result is handled on the main thread.
     */
    fun Get_Site_QrcodeAPICall(site_qrcode_value: String) {
        var returnPopUp: ReturnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            val alertButtonOK = returnPopUp.button
            alertButtonOK.setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View) {
                    //Dsiapper Popup
                    returnPopUp.alertDialog.dismiss()
                    Get_Site_QrcodeAPICall(site_qrcode_value)
                }
            })
            returnPopUp.alertDialog.show()

        } else {
            showLoader(this)
            // A new scan clears the check mark of the one before, so only this lookup can allow the upload.
            findViewById<ImageView>(R.id.imgCheck).visibility = View.GONE
            val pref = this.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            disposable = RetrofitApiClient.createService(ApiInterface::class.java)

                .callGet_Site_Qrcode(GetSiteQrcodeRequest(
                    pref.getInt("SO_ID", 0).toString(),
                    pref.getString("SECRETKEY", "").toString(),
                    SA_ID.toString(),site_qrcode_value)

                )//send our save data that we get
                .observeOn(
                    AndroidSchedulers.mainThread()
                )//observe on which thread it is
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<Response<GetSiteQrcodeResponse>> {
                    // The label first shows the server message in the indicator colour. It is
                    // replaced by the site name in green only when Status is 1 and the data list
                    // has at least one entry, and then only the first entry is used.
                    override fun accept(response: Response<GetSiteQrcodeResponse>) {
                        val qrcodeResponse = response.body()
                        lblSiteName!!.setText(qrcodeResponse?.message)
                        lblSiteName!!.setTextColor(resources.getColor(R.color.colorIndicatior))
                        if (qrcodeResponse != null && qrcodeResponse.Status == 1) {
                            var dataList = qrcodeResponse.data
                            if (dataList!!.size >= 1) {
                                val siteData = dataList[0]
                                lblSiteName!!.setText(siteData.site_name)
                                lblSiteName!!.setTextColor(resources.getColor(R.color.colorGreen))
                                // site_id is kept for the attendance request. A later lookup that
                                // fails leaves it, but hides the check mark that allows the upload.
                                site_id = siteData.id.toString()
                                // A site_gps_check of 1 makes the distance test decide the check
                                // mark; any other value shows the check mark without checking
                                // location.
                                if (siteData.site_gps_check == 1) {
                                    calculateDistance((siteData.site_latitude), (siteData.site_longitude),siteData.site_distance_meters)
                                } else {
                                    val imgCheck = findViewById<View>(R.id.imgCheck) as ImageView
                                    imgCheck.visibility = View.VISIBLE
                                }
                            }

                        }
                        dismissLoader(this@SelfieAttendanceActivity)
                    }
                }, object : Consumer<Throwable> {
                    // On a network or parse error only the loader is dismissed; the check mark
                    // stays hidden from the start of the call, so upload stays blocked.
                    override fun accept(error: Throwable) {
                        dismissLoader(this@SelfieAttendanceActivity)
                    }
                })
        }
    }

    fun put_attendanceAPICall() {

        var returnPopUp: ReturnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            val alertButtonOK = returnPopUp.button
            alertButtonOK.setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View) {
                    //Dsiapper Popup
                    returnPopUp.alertDialog.dismiss()
                    put_attendanceAPICall()
                }
            })
            returnPopUp.alertDialog.show()
            return
        } else {
            val pref = this.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            var map = HashMap<String, RequestBody>()
            // A missing SO_ID is sent as "0".
            var soid = RequestBody.create(MediaType.parse("text/plain"), pref.getInt("SO_ID", 0).toString())
            var secretkey = RequestBody.create(MediaType.parse("text/plain"), pref.getString("SECRETKEY", ""))
            var said = RequestBody.create(MediaType.parse("text/plain"), SA_ID)
            var shiftt = RequestBody.create(MediaType.parse("text/plain"), shift)
            var siteid = RequestBody.create(MediaType.parse("text/plain"), site_id)
            var signstatus = RequestBody.create(MediaType.parse("text/plain"), signStatus)
            map.put("soid", soid)
            map.put("secretkey", secretkey)
            map.put("said", said)
            map.put("shift", shiftt)
            map.put("site_id", siteid)
            map.put("sign_status", signstatus)

            var imagUserSelfiePhoto = findViewById<View>(R.id.imagUserSelfiePhoto) as CircleImageView
            // The cast relies on the image having been set with setImageBitmap in
            // onActivityResult, which wraps the bitmap in a BitmapDrawable.
            val bitmapDrawable = (imagUserSelfiePhoto.getDrawable()) as BitmapDrawable
            val bitmap = bitmapDrawable.getBitmap()
            var file =  bitmapToFile(bitmap);
            // getPath returns the absolute path that bitmapToFile parsed into the Uri.
            val uploadFile = File(file.getPath())
            showLoader(this)
            val requestFile = RequestBody.create(
                MediaType.parse("image/*"),
                uploadFile
            )

            // MultipartBody.Part is used to send also the actual file name
            val body = MultipartBody.Part.createFormData("attendance_photo", "photo.png", requestFile)
            val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
            disposable = apiInterface.callPut_Attendance(body,map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<Response<PutAttendanceResponse>> {
                    // Status 1 shows the server's UPDATED text in a dialog that closes the
                    // activity. Any other result shows that text, or a generic message when the
                    // body or its data is null, and leaves the activity open. The loader is
                    // dismissed in both cases.
                    override fun accept(response: Response<PutAttendanceResponse>) {
                        val attendanceResponse = response.body()
                        if (attendanceResponse != null && attendanceResponse.Status == 1) {
                            val attendanceData = attendanceResponse.data
                            openrMessagePopUpFinish(attendanceData.UPDATED)
                        }else{
                            val attendanceData = attendanceResponse?.data
                            openrMessagePopUp(attendanceData?.UPDATED ?: "There are some problem, Please try again after some time.")
                        }
                        dismissLoader(this@SelfieAttendanceActivity)
                    }
                }, object : Consumer<Throwable> {
                    // A network or parse error only dismisses the loader, with no message shown.
                    override fun accept(error: Throwable) {
                        dismissLoader(this@SelfieAttendanceActivity)
                    }
                })

        }
    }

    /**
     * Same as openrMessagePopUp, except that OK also finishes the activity, which is how a
     * successful upload leaves this screen.
     */
    fun openrMessagePopUpFinish(message: String) {
        val builder1 = AlertDialog.Builder(this, R.style.MyDialogTheme)
        builder1.setTitle("ObvaVik")
        builder1.setMessage(message)
        builder1.setPositiveButton("Ok", object : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog!!.dismiss()
                finish()
            }
        })
        val alert11 = builder1.create()
        alert11.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            //Bck Butn Action
            android.R.id.home -> {
                // The action bar Up arrow closes the activity.
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        // onStart connects again, and onConnected restarts the updates.
        mGoogleApiClient.disconnect()
        System.gc()

    }

    companion object {
        /**
         * Appended to the external storage root path as a string, so the leading slash is what
         * separates the two parts.
         */
        private  var IMAGE_DIRECTORY = "/demonuts"
    }
}
