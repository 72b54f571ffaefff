/*
 * Collects a display name and a selfie, uploads both with stored credentials as a multipart
 * request, and on success saves the returned profile into the USER_DATA preferences and opens
 * HomeActivity. A photo arrives through onActivityResult from the camera or the gallery. It is
 * recompressed, shown in iv_gallery, copied to public storage, and recorded in profileImageFile.
 * The upload treats profileImageFile only as proof that a photo was chosen, and sends whatever
 * bitmap iv_gallery currently shows, written to a fresh private file. The pending request is kept
 * in disposable so onStop can cancel it and hide the loader.
 */
package com.norvazo.obvavik.Activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Model.ProfilePhotoWithNameResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.google.firebase.iid.FirebaseInstanceId
import com.shasin.notificationbanner.Banner
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.HashMap
import java.util.UUID

import kotlinx.android.synthetic.main.activity_profile_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

import obvavik.mbinfoways.com.obvavik.Activity.BaseActivity
import obvavik.mbinfoways.com.obvavik.Activity.ReturnPopUp

class ProfileInfoActivity : BaseActivity() {
    /**
     * Holds the in-flight upload subscription; disposing it in onStop stops the callbacks from
     * reaching dialogs or preferences after the screen stops.
     */
    private var disposable: Disposable? = null

    private val USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults"
    private val EMOJI_KEY = "emojic"

    /**
     * Request codes; GALLERY and CAMERA are how onActivityResult tells the two photo sources
     * apart.
     */
    private val ALL_PERMISSIONS_RESULT = 107
    private val GALLERY = 1
    private val CAMERA = 2

    private val TAG = "PermissionDemo"

    /**
     * Non-null once a photo has been picked or captured; profile_photo_with_nameAPICall refuses to
     * upload while it is null.
     */
    private var profileImageFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EmojiManager.install(GoogleEmojiProvider())
        setContentView(R.layout.activity_profile_info)

        checkPermissionForReadExtertalStorage()
        btnNextProfile.setOnClickListener {
            profile_photo_with_nameAPICall()

        }
        iv_gallery.setOnClickListener {
            takePhotoFromCamera()

        }
        ivemoji.setOnClickListener {
        }
    }

    /**
     * Returns true only on API 23 or later when READ_EXTERNAL_STORAGE is granted; on older
     * versions it returns false without checking anything.
     */
    fun checkPermissionForReadExtertalStorage(): Boolean {
        val result: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            return result == PackageManager.PERMISSION_GRANTED
        }
        return false
    }

    /**
     * Requests READ_EXTERNAL_STORAGE through makeRequest only when it is not already granted.
     */
    private fun setupPermissions() {
        val permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)

        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Permission to record denied")
            makeRequest()
        }
    }

    /**
     * Permission results come back through onRequestPermissionsResult, not onActivityResult, so
     * reusing code 1 does not collide with GALLERY.
     */
    private fun makeRequest() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                1)
    }

    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf("Select photo from gallery", "Capture photo from camera")
        // The index `which` follows the order of pictureDialogItems, so 0 must stay the gallery
        // entry and 1 the camera entry.
        pictureDialog.setItems(pictureDialogItems) { dialog, which ->
            when (which) {
                0 -> choosePhotoFromGallary()
                1 -> takePhotoFromCamera()
            }
        }
        pictureDialog.show()
    }

    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    /**
     * Launches the camera only if the CAMERA permission is already granted; otherwise it shows a
     * four-second top banner telling the user to allow it in settings, and does not request the
     * permission itself.
     */
    private fun takePhotoFromCamera() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(cameraIntent, CAMERA)
        } else {
            LayoutInflater.from(this@ProfileInfoActivity)
            // Banner is used as a singleton, so make must run before the getInstance calls that
            // fill in the text, set the duration and show it.
            Banner.make(findViewById(android.R.id.content), this@ProfileInfoActivity, Banner.TOP, R.layout.banner_notification)
            val banner = Banner.getInstance().getBannerView().findViewById(R.id.notificationMessage) as TextView
            banner.text = "Allow permission for camera in setting option in the SO App"
            Banner.getInstance().setDuration(4000)
            Banner.getInstance().show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results and results without an Intent are ignored, which leaves the previous
        // photo and profileImageFile unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == GALLERY) {
                    val contentURI = data.data
                    // This wraps the path of a content URI rather than a real file; it is set
                    // before decoding, so a failed decode still leaves it non-null with no new
                    // image shown.
                    profileImageFile = File(contentURI!!.path)
                    try {
                        val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                        // The JPEG round trip at quality 20 discards detail, and this lossy bitmap
                        // is the one displayed and later uploaded.
                        val compressed = compressBitmap(bitmap, 20)
                        saveImage(compressed)
                        iv_gallery.setImageBitmap(compressed)
                        txtTakeSelfie.visibility = View.GONE
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                } else if (requestCode == CAMERA) {
                    // ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT returns only a small thumbnail
                    // bitmap in the "data" extra; the !! throws if extras are missing.
                    val bitmap = data.extras!!.get("data") as Bitmap
                    val compressed = compressBitmap(bitmap, 20)
                    // Writes the compressed thumbnail to a private file so that profileImageFile
                    // points at a real file on this path.
                    val uri = bitmapToFile(compressed)
                    profileImageFile = File(uri.path)
                    ContextWrapper(applicationContext)

                    iv_gallery.setImageBitmap(compressed)
                    txtTakeSelfie.visibility = View.GONE
                    saveImage(compressed)
                }
            }
        }
    }

    /**
     * Re-encodes at quality 90, writes a public copy under the external storage root plus
     * IMAGE_DIRECTORY, and asks the media scanner to index it. It returns the absolute path, or ""
     * on IOException; neither caller uses the result.
     */
    fun saveImage(myBitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val wallpaperDirectory = File(
                (Environment.getExternalStorageDirectory()).toString() + IMAGE_DIRECTORY)
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs()
        }

        try {
            // The name is the current time in milliseconds, e.g. 1700000000000.jpg, so two saves
            // within the same millisecond share a name and the second overwrites the first.
            val f = File(wallpaperDirectory, ((Calendar.getInstance()
                    .getTimeInMillis()).toString() + ".jpg"))
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())
            MediaScannerConnection.scanFile(this,
                    arrayOf(f.getPath()),
                    arrayOf("image/jpeg"), null)
            fo.close()

            return f.absolutePath
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        return ""
    }

    /**
     * getDir places files in the app-private "app_Images" directory. Each call writes a new
     * UUID-named file, and nothing here deletes them. The Uri is parsed from a plain path, so
     * uri.path gives that path back. On IOException the Uri is still returned, pointing at a
     * missing or partial file.
     */
    fun bitmapToFile(bitmap: Bitmap): Uri {
        // Get the context wrapper
        val wrapper = ContextWrapper(applicationContext)

        // Initialize a new file instance to save bitmap object
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, "${UUID.randomUUID()}.jpg")

        try {
            // Compress the bitmap and save in jpg format
            val stream = FileOutputStream(file)
            // Quality 100 here adds no loss beyond what compressBitmap already applied.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Return the saved bitmap uri
        return Uri.parse(file.absolutePath)
    }

    fun profile_photo_with_nameAPICall() {
        // If statusOfNetWork is false, the popup's button dismisses it and calls this method
        // again, so every retry checks the network afresh.
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                profile_photo_with_nameAPICall()
            }
            returnPopUp.alertDialog.show()
        } else {

            val objMySharedPreference = this@ProfileInfoActivity.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            // Only the length is checked, so a name made only of spaces passes.
            if (txtFullName.text.toString().length < 1) {
                TopErrorDisplay("Please Enter Name")
            } else {
                val params = HashMap<String, RequestBody>()
                // Missing preferences fall back to defaults: an absent SECRETKEY is sent as "" and
                // an absent SO_ID as "0".
                val secrete_key = RequestBody.create(MediaType.parse("text/plain"), objMySharedPreference.getString("SECRETKEY", ""))
                val name = RequestBody.create(MediaType.parse("text/plain"), txtFullName.text.toString())
                val soid = RequestBody.create(MediaType.parse("text/plain"), objMySharedPreference.getInt("SO_ID", 0).toString())
                // Before the FCM token has been issued, onTokenRefresh gives an empty one.
                val fcmtoken = RequestBody.create(MediaType.parse("text/plain"), onTokenRefresh())
                // These map keys become the form field names the server reads.
                params["secretkey"] = secrete_key
                params["name"] = name
                params["soid"] = soid
                params["fcm_token"] = fcmtoken
                if (profileImageFile == null) {
                    TopErrorDisplay("Take your selfie photo")
                } else {


                    // Both result paths call setImageBitmap, which installs a BitmapDrawable, so
                    // this cast holds whenever a photo was actually displayed.
                    val bitmapOrg = iv_gallery.getDrawable() as BitmapDrawable
                    val bitmap = bitmapOrg.bitmap
                    val uri = bitmapToFile(bitmap)
                    val file = File(uri.path)

                    // The loader appears only after every check has passed, and both subscribe
                    // callbacks dismiss it.
                    showLoader(this@ProfileInfoActivity)
                    // add another part within the multipart request

                    val requestFile = RequestBody.create(MediaType.parse("image/*"), file)

                    // The part is named "photo", and the file name sent is always profile.png,
                    // whatever the bytes are.
                    val fileToUpload = MultipartBody.Part.createFormData("photo", "profile.png", requestFile)


                    val apiService = RetrofitApiClient.
                            createService(ApiInterface::class.java)
                    // subscribeOn(io) runs the request off the main thread, and observeOn(main)
                    // delivers the result on the UI thread so dialogs and preferences can be used
                    // directly.
                    disposable = apiService.callProfile_photo_with_name(fileToUpload, params)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe({ response: Response<ProfilePhotoWithNameResponse> ->
                                val profileResponse = response.body()

                                // Status 1 is success. Status 0 shows the server message as a
                                // dialog title. Anything else, including a null body, shows a
                                // generic dialog plus a toast, which reads "null" when the body is
                                // null, because null.toString() is "null".
                                if (profileResponse != null && profileResponse.Status == 1) {
                                    val profileData = profileResponse.data
                                    val image = profileData.image
                                    // Joins the relative image name from the response onto a fixed
                                    // base, so the stored "image" value is a full address.
                                    val finalImg = "http://www.media.example/" + image
                                    val name = profileData.name
                                    val objMySharedPreference = this@ProfileInfoActivity.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                                    val objSharedPrefEditor = objMySharedPreference.edit()
                                    objSharedPrefEditor.putString("image", finalImg)
                                    objSharedPrefEditor.putString("name", name)
                                    objSharedPrefEditor.putInt("isLogin", 1)
                                    objSharedPrefEditor.putString("isVibrate", "0")
                                    val ringtone = profileData.toneplay
                                    objSharedPrefEditor.putString("RingTon", ringtone)
                                    // commit writes synchronously, so HomeActivity, started next,
                                    // reads isLogin = 1 and the new name, image and ringtone.
                                    objSharedPrefEditor.commit()
                                    val intent = Intent(this@ProfileInfoActivity, HomeActivity::class.java)
                                    startActivity(intent)
                                } else if (profileResponse != null && profileResponse.Status == 0) {
                                    val alertDialog = AlertDialog.Builder(this@ProfileInfoActivity, R.style.MyDialogTheme)
                                    alertDialog.setTitle(profileResponse.message.toString())
                                    alertDialog.setMessage(Html.fromHtml(""))
                                    alertDialog.setPositiveButton("Ok") { dialog, which ->
                                    }
                                    val dialog = alertDialog.create()
                                    dialog.show()
                                } else {
                                    val alertDialog = AlertDialog.Builder(this@ProfileInfoActivity, R.style.MyDialogTheme)
                                    alertDialog.setTitle("There are some problem, Please try again after some time.")
                                    alertDialog.setMessage(Html.fromHtml(""))
                                    alertDialog.setPositiveButton("Ok") { dialog, which ->
                                    }
                                    val dialog = alertDialog.create()
                                    dialog.show()
                                    Toast.makeText(applicationContext, profileResponse?.message.toString(), Toast.LENGTH_LONG).show()
                                }
                                dismissLoader(this@ProfileInfoActivity)
                            }) {
                                // A network or parsing error only hides the loader; no message is
                                // shown and the user can simply press next again.
                                dismissLoader(this@ProfileInfoActivity)
                            }
                }
            }

        }
    }

    /**
     * Disposing here drops any upload still in flight when the screen stops, so its success branch
     * never runs in that case.
     */
    override fun onStop() {
        super.onStop()
        disposable?.dispose()
        dismissLoader(this@ProfileInfoActivity)
        System.gc()

    }

    companion object {

        /**
         * Appended as a string to the external storage root in saveImage, so it must start with a
         * slash.
         */
        private var IMAGE_DIRECTORY = "/demonuts"
    }

    /**
     * The empty override keeps the user on this screen until the profile upload succeeds.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    /**
     * Reads the current Firebase instance token, turning null into "" through the elvis operator,
     * and logs it before returning it.
     */
    fun onTokenRefresh(): String {
        // Get updated InstanceID token.
        val refreshedToken = FirebaseInstanceId.getInstance().token ?: ""
        Log.d("Refreshed token", "Refreshed token: ${refreshedToken}")
        return refreshedToken

    }

    /**
     * Encodes to JPEG at the given quality (0 to 100) and decodes it again, returning a new bitmap
     * of the same size that carries the compression loss.
     */
    private fun compressBitmap(source: Bitmap, quality: Int): Bitmap {
        val stream = ByteArrayOutputStream()
        source.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        val byteArray = stream.toByteArray()
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
    }

}
