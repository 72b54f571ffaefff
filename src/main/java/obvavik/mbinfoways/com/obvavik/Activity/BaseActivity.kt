/*
 * Gives every screen that extends it a shared set of tools: top banners, modal alert dialogs, a
 * network check, and a photo pick or capture flow. While the activity is resumed, a local
 * broadcast receiver turns pushed notifications into image dialogs. On each resume, notifications
 * queued in the "NotificationData" preferences are also shown as dialogs and then cleared. A
 * picked or captured photo goes to onActivityResult, which writes it once to app-private storage
 * and once to public external storage, then hands the bitmap and the private File to photoGet. The
 * receiver is registered in onResume and unregistered in onPause and onDestroy, so broadcasts only
 * reach a visible screen.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.R
import com.shasin.notificationbanner.Banner
import com.squareup.picasso.Picasso
import org.json.JSONArray

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.UUID

/**
 * Open so that screens inherit the banners, dialogs and photo flow and can override photoGet to
 * receive images.
 */
open class BaseActivity : AppCompatActivity() {
    var cardViewAlert: CardView? = null

    /**
     * GALLERY and CAMERA are the request codes given to startActivityForResult and matched again
     * in onActivityResult.
     */
    private val GALLERY = 1
    private val CAMERA = 2
    /**
     * Set from saveImageBase's return value after each photo result.
     */
    private var path: String? = null

    /**
     * Points at the private copy written by bitmapToFileBase for the latest photo result.
     */
    private var profileImageFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        // findViewById returns null when activity_base has no view with this id, hence the
        // nullable type.
        cardViewAlert = findViewById(R.id.cardViewAlert)
    }

    /**
     * Banner.make attaches the banner to the window's content root, and it must run first because
     * the calls that follow read the singleton it prepares; the message stays for 4000 ms.
     */
    fun TopErrorDisplay(message: String) {
        Banner.make(findViewById(android.R.id.content), this, Banner.TOP, R.layout.banner_notification)
        val bannerView: View = Banner.getInstance().bannerView
        val title = bannerView.findViewById<View>(R.id.notificationMessage) as TextView
        title.text = message
        Banner.getInstance().setDuration(4000)
        Banner.getInstance().show()
    }

    /**
     * Does the same steps as TopErrorDisplay, with the same layout and duration.
     */
    fun openrNotificationBenner(message: String) {

            Banner.make(findViewById(android.R.id.content), this, Banner.TOP, R.layout.banner_notification)
            val bannerView: View = Banner.getInstance().bannerView
            val title = bannerView.findViewById<View>(R.id.notificationMessage) as TextView
            title.text = message
            Banner.getInstance().setDuration(4000)
            Banner.getInstance().show()
    }


    // Our handler for received Intents. This will be called whenever an Intent
    // with the action "NotificationFromFireBase" is broadcasted.
    private val mMessageReceiver = object : BroadcastReceiver() {
        // The extras!! calls throw if the intent has no extras. Only tabID "2" produces a dialog,
        // and a null message or image fails at that call because openMessage takes non-null
        // Strings.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "NotificationFromFireBase") {
                val message = intent.extras!!.getString("message")
                val tabID = intent.extras!!.getString("tabID")
                val image = intent.extras!!.getString("image")
                if (tabID == "2") {
                    openMessage(message, image)
                } else if (tabID == "1") {
                } else if (tabID == "8") {
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so no dialog is opened from a broadcast while
        // the screen is in the background.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver,
                IntentFilter("NotificationFromFireBase")
        )

        // Notifications that arrived while no screen was listening are read back from this store.
        val notificationData = getSharedPreferences("NotificationData", Context.MODE_PRIVATE)
        val notificaionImage = notificationData.getString("NotificationImage", "")

        var notiImage: List<String> = ArrayList()
        var notiMsg: List<String> = ArrayList()

        var count = 0
        val notiMessage = notificationData.getString("NotificationMessage", "")

        // An empty image list means nothing is pending; otherwise the images are comma-joined and
        // the messages a JSON array (comma-joined when an earlier build queued them), and the
        // i-th image is paired with the i-th message.
        if (notificaionImage != ""){
            // Example: images "a.jpg,b.jpg" with messages ["Hi","Bye"] give
            // openMessage("Hi","a.jpg") and then openMessage("Bye","b.jpg"). If there are fewer
            // messages than images, notiMsg[count] throws. A comma inside a comma-joined message
            // shifts every later pairing.
            notiImage = notificaionImage.split(",")
            notiMsg = if (notiMessage.startsWith("[")) JSONArray(notiMessage).let { a -> List(a.length()) { a.getString(it) } } else notiMessage.split(",")
        }

        // Each pending image opens its own non-cancellable dialog, so the user dismisses them one
        // at a time.
        for (data in notiImage){
            Log.d("notificaitonDataPopup", data)
            openMessage(notiMsg[count],data)
            count += 1
        }

        // The keys are removed only after the loop, so each queued notification is shown once. If
        // a dialog call throws first, the data stays and is tried again on the next resume; commit
        // writes synchronously.
        notificationData.edit().remove("NotificationImage").commit()
        notificationData.edit().remove("NotificationMessage").commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
    }



     /**
      * Inflates a fresh copy of activity_base as the dialog body, with a fixed alert icon. The
      * dialog is not cancellable, so only the OK button closes it.
      */
     fun openMessageOnly(message: String) {
        var builder = AlertDialog.Builder(this@BaseActivity, R.style.MyDialogTheme)
        builder.setTitle("")
        var mInflater = LayoutInflater.from(this@BaseActivity)
        var mView = mInflater.inflate(R.layout.activity_base, null)
        var imgNotificationImage: ImageView? = mView.findViewById(R.id.imgNotificationImage)
        var lblNotificationText = mView.findViewById<TextView>(R.id.lblNotificationText)
        var alertDialogOk = mView.findViewById<Button>(R.id.alertDialogOk)
        imgNotificationImage!!.setImageDrawable(ContextCompat.getDrawable(applicationContext,
                R.drawable.ic_obvavik_alert));
        lblNotificationText!!.setText(message);
        builder.setView(mView)
        var dialog: AlertDialog = builder.create()
        alertDialogOk.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setCancelable(false)
        dialog.show()

    }

    /**
     * Same dialog as openMessageOnly, but OK calls finish() before dismissing, which closes this
     * screen as well as the dialog.
     */
    fun openMessageOnlyWithFinish(message: String) {

        var builder = AlertDialog.Builder(this@BaseActivity, R.style.MyDialogTheme)
        builder.setTitle("")
        var mInflater = LayoutInflater.from(this@BaseActivity)
        var mView = mInflater.inflate(R.layout.activity_base, null)
        var imgNotificationImage: ImageView? = mView.findViewById(R.id.imgNotificationImage)
        var lblNotificationText = mView.findViewById<TextView>(R.id.lblNotificationText)
        var alertDialogOk = mView.findViewById<Button>(R.id.alertDialogOk)
        imgNotificationImage!!.setImageDrawable(ContextCompat.getDrawable(applicationContext,
                R.drawable.ic_obvavik_alert));
        lblNotificationText!!.setText(message);
        builder.setView(mView)
        var dialog: AlertDialog = builder.create()
        alertDialogOk.setOnClickListener {
            finish()
            dialog.dismiss()
        }
        dialog.setCancelable(false)
        dialog.show()

    }


    /**
     * The image argument is a relative name appended to the fixed base URL; for example "a.jpg"
     * becomes mainUrl + "a.jpg". Picasso loads it asynchronously and shows ic_placeholder until
     * the download finishes.
     */
    fun openMessage(message: String, image: String) {

        val mainUrl = "http://www.images.example/"
        var image = mainUrl + image
        var builder = AlertDialog.Builder(this@BaseActivity, R.style.MyDialogTheme)
        builder.setTitle("")
        var mInflater = LayoutInflater.from(this@BaseActivity)
        var mView = mInflater.inflate(R.layout.activity_base, null)
        var imgNotificationImage = mView.findViewById<ImageView>(R.id.imgNotificationImage)
        var lblNotificationText = mView.findViewById<TextView>(R.id.lblNotificationText)
        var alertDialogOk = mView.findViewById<Button>(R.id.alertDialogOk)

        Picasso.get().load(image).placeholder(R.drawable.ic_placeholder).into(imgNotificationImage)
        lblNotificationText!!.setText(message);
        builder.setView(mView)
        var dialog: AlertDialog = builder.create()
        alertDialogOk.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setCancelable(false)
        dialog.show()

    }

    fun isNetworkAvailable(): Boolean {
        return true
    }


    /**
     * Builds a framework (android.app) dialog rather than the support one, but never shows it or
     * wires the button. The caller receives the connection flag, the Retry button and the dialog
     * in that order. activeNetworkInfo is null when there is no default network, which counts as
     * offline.
     */
    fun VERIFYAVAILABLENETWORK() :ReturnPopUp {

        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        val hasNetworkConnection = activeNetworkInfo != null && activeNetworkInfo.isConnected

        var mBuilder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(this@BaseActivity, R.style.MyDialogTheme)
        mBuilder.setTitle("")
        var mInflater = LayoutInflater.from(this@BaseActivity)
        var mView = mInflater.inflate(R.layout.alert_dialog, null)
        var imgNotificationImage: ImageView? = mView.findViewById(R.id.imgNotificationImage)
        var lblNotificationText = mView.findViewById<TextView>(R.id.lblNotificationText)
        var alertDialogOk = mView.findViewById<Button>(R.id.alertDialogOk)
        imgNotificationImage!!.setImageDrawable(ContextCompat.getDrawable(applicationContext,
                R.drawable.ic_no_network));
        lblNotificationText!!.setText("No Internet connection. Make sure that Wi-Fi or mobile data is turned on, then try again.");
        alertDialogOk.setText("Retry");
        imgNotificationImage.setScaleType(ImageView.ScaleType.FIT_CENTER)

        mBuilder.setView(mView)
        mBuilder.setCancelable(false)
        var mDialog: android.app.AlertDialog = mBuilder.create()
        if (!hasNetworkConnection) {
            try {
                return ReturnPopUp(hasNetworkConnection, alertDialogOk, mDialog)


            } catch (e: Exception) {
                Toast.makeText(this@BaseActivity, "Network Check", Toast.LENGTH_LONG).show()
            }

        }

        // When connected, a new Button that is not attached to any view is returned in place of
        // the dialog's Retry button.
        return ReturnPopUp(hasNetworkConnection, Button(this@BaseActivity), mDialog)

    }

    /**
     * Retry dismisses the dialog before opening Wi-Fi settings, so the dialog is gone when the
     * user comes back. The drawable argument must be a drawable resource id.
     */
    private fun openNetworkProblemPopup(string: String, drawable: Int) {
        var mBuilder: AlertDialog.Builder = AlertDialog.Builder(this@BaseActivity, R.style.MyDialogTheme)
        mBuilder.setTitle("")
        var mInflater = LayoutInflater.from(this@BaseActivity)
        var mView = mInflater.inflate(R.layout.alert_dialog, null)
        var imgNotificationImage: ImageView? = mView.findViewById(R.id.imgNotificationImage)
        var lblNotificationText = mView.findViewById<TextView>(R.id.lblNotificationText)
        var alertDialogOk = mView.findViewById<Button>(R.id.alertDialogOk)
        imgNotificationImage!!.setImageDrawable(ContextCompat.getDrawable(applicationContext,
                drawable));
        lblNotificationText!!.setText(string);
        alertDialogOk.setText("Retry");
        imgNotificationImage.setScaleType(ImageView.ScaleType.FIT_CENTER)

        mBuilder.setView(mView)
        mBuilder.setCancelable(false)
        var mDialog: AlertDialog = mBuilder.create()
        alertDialogOk.setOnClickListener {
            mDialog.dismiss()
            startActivity(Intent(android.provider.Settings.ACTION_WIFI_SETTINGS))
        }
        mDialog.show()
    }

     /**
      * Has an empty body here, so the bitmap and file reach screen code only where a subclass
      * overrides this method.
      */
     open fun photoGet(bitmap: Bitmap,path:File) {

    }

    fun showPictureDialogBase() {
        val pictureDialog = AlertDialog.Builder(this@BaseActivity)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf("Select photo from gallery", "Capture photo from camera")
        // The values of which follow the item order: 0 is the gallery and 1 is the camera.
        pictureDialog.setItems(pictureDialogItems) { dialog, which ->
            when (which) {
                0 -> choosePhotoFromGallaryBase()
                1 -> takePhotoFromCameraBase()
            }
        }
        pictureDialog.show()
    }

    fun choosePhotoFromGallaryBase() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    fun takePhotoFromCameraBase() {
        // Only checks the camera permission and never requests it. Without the permission, the
        // user gets a banner pointing to the settings.
        if (ContextCompat.checkSelfPermission(this@BaseActivity, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // You can use the API that requires the permission.
            val intent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, CAMERA)
        } else {

            Banner.make(findViewById(android.R.id.content), this, Banner.TOP, R.layout.banner_notification)
            val bannerView: View = Banner.getInstance().bannerView
            val title = bannerView.findViewById<View>(R.id.notificationMessage) as TextView
            title.text = "Allow permission for camera in setting option in the SO App"
            Banner.getInstance().setDuration(4000)
            Banner.getInstance().show()
        }
    }

    /**
     * A cancelled result or null data is ignored. Both branches write the private copy first, so
     * profileImageFile is set before the public save and the photoGet call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == GALLERY) {
                val contentURI = data.data
                try {
                    // getBitmap can throw IOException for an unreadable URI; the exception is then
                    // logged and photoGet is not called.
                    val thumbnail = MediaStore.Images.Media.getBitmap(contentResolver, contentURI)
                    // A content URI's path is no file on disk, so the picked image is written to
                    // private storage, as the camera's is, to get a File for photoGet.
                    profileImageFile = File(bitmapToFileBase(thumbnail).path)

                    path = saveImageBase(thumbnail)
                    photoGet(thumbnail, profileImageFile!!)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else if (requestCode == CAMERA) {
                // With no output URI given, ACTION_IMAGE_CAPTURE returns only a small thumbnail
                // bitmap in the "data" extra.
                val thumbnail = data.extras!!.get("data") as Bitmap
                val contentURI = bitmapToFileBase(thumbnail)
                profileImageFile = File(contentURI.path)
                path = saveImageBase(thumbnail)
                photoGet(thumbnail, profileImageFile!!)
            }
        }
    }

    /**
     * Compresses to JPEG at quality 90 in memory, then writes it under the external storage root
     * plus IMAGE_DIRECTORYBase. The media scan makes the file visible to gallery apps.
     */
    fun saveImageBase(myBitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val wallpaperDirectory = File((Environment.getExternalStorageDirectory()).toString() + IMAGE_DIRECTORYBase)
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs()
        }

        try {
            val c = Calendar.getInstance()
            // The file is named by the current epoch milliseconds, so two saves in the same
            // millisecond write to the same name and the later one overwrites the earlier.
            val image = c.timeInMillis.toString() + ".jpg"

            val f = File(wallpaperDirectory, image)
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())

            MediaScannerConnection.scanFile(this,
                    arrayOf(f.path),
                    arrayOf("image/jpeg"), null)
            fo.close()
            return ""
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        return ""
    }

    /**
     * getDir creates the private "Images" directory if it is missing. A random UUID name keeps
     * each call's file separate, and the JPEG is written at quality 100.
     */
    fun bitmapToFileBase(bitmap: Bitmap): Uri {
        // Get the context wrapper
        val wrapper = ContextWrapper(applicationContext)

        // Initialize a new file instances to save bitmap object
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

    companion object {
        /**
         * This is appended to the external storage root path, so it must keep its leading slash.
         */
        private val IMAGE_DIRECTORYBase = "/demonuts"
    }



}
