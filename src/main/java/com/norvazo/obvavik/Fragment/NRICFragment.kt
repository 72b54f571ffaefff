/*
 * Shows the front and back photos of the user's NRIC card, lets the user replace either side while
 * the card is unverified, and asks the server to reopen a verified card. GetIdCardsAPICall runs
 * from onCreate, loads both images and toggles the verified labels, the edit button and whether
 * the photos are enabled. Tapping a photo records the side in currentSelecctedImageView and opens
 * the gallery/camera dialog; onActivityResult hands the bitmap to setImageInImageView, which shows
 * it and uploads that side right away through upload_nric_cardAPICall. The edit button calls
 * soCardActiveAPICall with card 2 and shows the server's answer in a custom dialog. Each call
 * checks the network through HomeActivity first, and all of them store their request in one
 * disposable that onStop cancels.
 */
package com.norvazo.obvavik.Fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Model.GetIdCardsRequest
import com.norvazo.obvavik.Model.GetIdCardsResponse
import com.norvazo.obvavik.Model.SoCardActiveRequest
import com.norvazo.obvavik.Model.SoCardActiveResponse
import com.norvazo.obvavik.Model.UploadPlrdCardResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.norvazo.obvavik.api.showLoaderInFragment
import com.kaopiz.kprogresshud.KProgressHUD
import com.shasin.notificationbanner.Banner
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

import obvavik.mbinfoways.com.obvavik.Activity.ReturnPopUp

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class NRICFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Set in onCreateView and dereferenced with !! by click handlers and response handlers, which
     * therefore need the view to exist.
     */
    var imgNRICCardPhoto : ImageView? = null
    var imgNRICCardPhotoBehind : ImageView? = null
    var btnEditNRIC : Button?=null
    var nricCardVefified:TextView?=null
    var nricCardVefifiedBehind:TextView?=null
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a gallery pick
     * (1) from a camera capture (2).
     */
    private val GALLERY = 1
    private val CAMERA = 2
    /**
     * 0 means no side chosen, 1 the front and 2 the back; setImageInImageView ignores any other
     * value, so a result arriving while it is 0 is only saved.
     */
    var currentSelecctedImageView = 0
    companion object {
        @JvmStatic
        private val IMAGE_DIRECTORY = "/demonuts"
        fun newInstance(param1: String, param2: String) =
                NRICFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        // The fetch starts before onCreateView; its handler dereferences the view fields with !!,
        // so it depends on the view existing when the response arrives.
        GetIdCardsAPICall()
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle?): View? {
        val view : View = inflater.inflate(R.layout.fragment_nric, container, false)
        imgNRICCardPhoto = view.findViewById(R.id.imgNRICCardPhoto)
        imgNRICCardPhotoBehind = view.findViewById(R.id.imgNRICCardPhotoBehind)
        btnEditNRIC = view.findViewById(R.id.btnEditNRIC)
        nricCardVefified = view.findViewById(R.id.nricCardVefified)
        nricCardVefifiedBehind = view.findViewById(R.id.nricCardVefifiedBehind)
        btnEditNRIC!!.setOnClickListener {
            // This screen always asks the server about card type 2; PLRDFragment sends 1.
            soCardActiveAPICall("2")
        }
        imgNRICCardPhoto!!.setOnClickListener {
            // A GONE front label means the last fetch found the card unverified, and only then can
            // a side be replaced; both photos test the front label.
            if (nricCardVefified!!.visibility == View.GONE) {
                currentSelecctedImageView = 1
                showPictureDialog()
            } else {
                openErrorMessage("NRIC Card is Vefified")
            }
        }
        imgNRICCardPhotoBehind!!.setOnClickListener {
            if (nricCardVefified!!.visibility == View.GONE) {
                currentSelecctedImageView = 2
                showPictureDialog()
            } else {
                openErrorMessage("NRIC Card is Vefified")
            }
        }
        return view
    }

    /**
     * A plain dialog whose only button, Ok, dismisses it.
     */
    fun openErrorMessage(message:String) {
        val builder = AlertDialog.Builder(activity!!,R.style.MyDialogTheme)
        builder.setTitle("ObvaVik")
        builder.setMessage(message)
        builder.setPositiveButton("Ok"){ dialog , which ->
            dialog.dismiss()
        }
        val dialog : AlertDialog = builder.create()
        dialog.show()
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    private fun showPictureDialog() {
        try {
            val pictureDialog = AlertDialog.Builder(activity!!)
            pictureDialog.setTitle("Select Action")
            val pictureDialogItems = arrayOf("Select photo from gallery", "Capture photo from camera")
            // which is the index of the tapped item: 0 opens the gallery, 1 the camera.
            pictureDialog.setItems(pictureDialogItems) { dialog, which ->
                when (which) {
                    0 -> choosePhotoFromGallary()
                    1 -> takePhotoFromCamera()
                }
            }
            pictureDialog.show()
        } catch (e: Exception) {
            Toast.makeText(context, "NRIC Card Show Camera", Toast.LENGTH_LONG).show()
        }
    }

    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    private fun takePhotoFromCamera() {
        // Only an existing grant is checked; without one a banner stays up for four seconds and
        // asks the user to allow the camera in settings.
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, CAMERA)
        } else {
            LayoutInflater.from(context!!)
            val notificationHolder = this.activity!!.findViewById(android.R.id.content) as View
            Banner.make(notificationHolder, activity!!, Banner.TOP, R.layout.banner_notification)
            val notificationTextView = Banner.getInstance().bannerView.findViewById(R.id.notificationMessage) as TextView
            notificationTextView.text = "Allow permission for camera in setting option in the SO App"
            Banner.getInstance().setDuration(4000)
            Banner.getInstance().show()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Both branches below read from the Intent, so a result without one is dropped.
            if (data == null) {
                return
            }
            if (requestCode == GALLERY) {
                val contentURI = data.data
                try {
                    // The full picture is decoded, copied to internal storage, shown and uploaded;
                    // an IOException shows Failed! and nothing is uploaded.
                    val bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, contentURI)
                    saveImage(bitmap)
                    setImageInImageView(bitmap)
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show()
                }
            } else if (requestCode == CAMERA) {
                // The camera's data extra is a small thumbnail, and that thumbnail is what gets
                // shown and uploaded.
                val thumbnail = data.extras!!.get("data") as Bitmap
                ContextWrapper(activity!!.applicationContext)
                setImageInImageView(thumbnail)
                saveImage(thumbnail)
            }
        }
    }

    fun saveImage(myBitmap: Bitmap):String {
        val bytes = ByteArrayOutputStream()
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        // Copies go to the app's internal files directory, so no media scan is made and no storage
        // permission is needed.
        val wallpaperDirectory = File(activity!!.filesDir, IMAGE_DIRECTORY)
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs()
        }
        try {
            val cal = Calendar.getInstance()
            // The file is named after the current time in milliseconds, such as 1234567890123.jpg;
            // the absolute path is returned, or the empty string below when writing throws.
            val f = File(wallpaperDirectory, cal!!.getTimeInMillis().toString() + ".jpg")
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())
            fo.close()
            return f.getAbsolutePath()
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        return ""
    }
     /**
      * currentSelecctedImageView picks both the view and the upload type: 1 gives the front view
      * and type 1, 2 the back view and type 2. The upload reads the bitmap back from that view, so
      * setImageBitmap must run first.
      */
     fun setImageInImageView(image:Bitmap) {
         if (currentSelecctedImageView == 1) {
             imgNRICCardPhoto!!.setImageBitmap(image)
             upload_nric_cardAPICall("1")
         } else if (currentSelecctedImageView == 2) {
             imgNRICCardPhotoBehind!!.setImageBitmap(image)
             upload_nric_cardAPICall("2")
         }
    }
    fun GetIdCardsAPICall() {
        try {
            val returnPopUp: ReturnPopUp = (activity as HomeActivity).VERIFYAVAILABLENETWORK()
            // When offline, the dialog's button retries this method, and no loader is shown and no
            // request is made.
            if (!returnPopUp.statusOfNetWork) { // no connection
                returnPopUp.button.setOnClickListener { v ->
                    returnPopUp.alertDialog.dismiss()
                    GetIdCardsAPICall()
                }
                returnPopUp.alertDialog.show()
                return
            }
            // Both handlers close this loader first.
            val pd: KProgressHUD = showLoaderInFragment(this)
            val preferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            disposable = RetrofitApiClient.createService(ApiInterface::class.java).callGet_id_cards(GetIdCardsRequest(preferences.getInt("SO_ID", 0).toString(), preferences.getString("SECRETKEY", "").toString()))
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response: Response<GetIdCardsResponse> ->
                        pd.dismiss()
                        val cardsResponse = response.body()
                        // A null body (unsuccessful HTTP status) or a Status other than 1 leads to
                        // the toast, where a null body shows the text null.
                        if (cardsResponse != null && cardsResponse.Status == 1) { //Response Message
                            val responseData = cardsResponse.data;
                            var emp_photo: String?
                            if (responseData.emp_nric_photo_front != null) {
                                emp_photo = "http://www.cards.example/" + responseData.emp_nric_photo_front
                                Picasso.get().load(emp_photo).placeholder(R.drawable.ic_nric_card_front).into(imgNRICCardPhoto)
                            }
                            if (responseData.emp_nric_photo_back != null) {
                                emp_photo = "http://www.cards.example/" + responseData.emp_nric_photo_back
                                Picasso.get().load(emp_photo).placeholder(R.drawable.ic_nric_card_back).into(imgNRICCardPhotoBehind)
                            }
                            // A value of 1 disables both photos and shows the edit button and both
                            // labels; any other value reverses all five, and the click handlers
                            // test the front label set here.
                            if (responseData.emp_nric_verified == 1) {
                                imgNRICCardPhoto!!.setEnabled(false);
                                imgNRICCardPhotoBehind!!.setEnabled(false);
                                btnEditNRIC!!.visibility = View.VISIBLE
                                nricCardVefified!!.visibility = View.VISIBLE
                                nricCardVefifiedBehind!!.visibility = View.VISIBLE
                            }else {
                                imgNRICCardPhoto!!.setEnabled(true);
                                imgNRICCardPhotoBehind!!.setEnabled(true);
                                btnEditNRIC!!.visibility = View.GONE
                                nricCardVefified!!.visibility = View.GONE
                                nricCardVefifiedBehind!!.visibility = View.GONE
                            }
                        } else {
                            Toast.makeText(context!!.applicationContext, cardsResponse?.message.toString(), Toast.LENGTH_LONG).show()
                        }
                    }, { throwable: Throwable ->
                        pd.dismiss()
                    })
        } catch (e: Exception) {
            Toast.makeText(context, "NRIC Get Card Show Camera", Toast.LENGTH_LONG).show()
        }
    }

    fun upload_nric_cardAPICall(typeString: String) {
        try {
            val returnPopUp: ReturnPopUp = (activity as HomeActivity).VERIFYAVAILABLENETWORK()
            if (!returnPopUp.statusOfNetWork) { // no connection
                returnPopUp.button.setOnClickListener { v ->
                    returnPopUp.alertDialog.dismiss()
                    upload_nric_cardAPICall(typeString)
                }
                returnPopUp.alertDialog.show()
                return
            }
            val pd: KProgressHUD = showLoaderInFragment(this)
            // The bitmap is read back from the front view unless typeString is 2; a drawable that
            // is null or not a BitmapDrawable makes the cast throw, which ends in the catch below.
            var tempDrawable : Drawable? = imgNRICCardPhoto!!.drawable
            if (typeString == "2") {
                tempDrawable = imgNRICCardPhotoBehind!!.drawable
            }
            var tempBitmap : Bitmap = (tempDrawable as BitmapDrawable).bitmap
            var path = bitmapToFile(tempBitmap).path
            val imagefile = File(path)
            val preferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val map = HashMap<String, RequestBody>()
            // The request carries text parts secretkey, soid and type, plus the photo part under
            // the form field photo with the file name upload.png.
            val secreatekey = RequestBody.create(MediaType.parse("text/plain"), preferences.getString("SECRETKEY", ""))
            map["secretkey"] = secreatekey
            val soid = RequestBody.create(MediaType.parse("text/plain"), preferences.getInt("SO_ID", 0).toString())
            map["soid"] = soid
            val imagetype = RequestBody.create(MediaType.parse("text/plain"), typeString)
            map["type"] = imagetype
            val fileUp = MultipartBody.Part.createFormData("photo", "upload.png", RequestBody.create(MediaType.parse("image/*"), imagefile))
            val api = RetrofitApiClient.createService(ApiInterface::class.java)
            disposable = api.callUpload_nric_card(fileUp, map).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response: Response<UploadPlrdCardResponse> ->
                pd.dismiss()
                val uploadResponse = response.body()
                // On success only the returned image value is logged; the view keeps showing the
                // local bitmap.
                if (uploadResponse != null && uploadResponse.Status == 1) {
                    Log.i("image", uploadResponse.data.image.toString())
                } else {
                    // The failure toast shows the server's message, or the text null when the body
                    // is null.
                    Toast.makeText(activity!!.applicationContext, uploadResponse?.message.toString(), Toast.LENGTH_LONG).show()
                }
            }, { throwable: Throwable ->
                pd.dismiss()
            })
        } catch (e: Exception) {
            Toast.makeText(context, "NRIC Card Upload Camera", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named with a random UUID in the app-private Images
     * directory, which getDir creates if needed. The Uri is parsed from the absolute path, so its
     * path gives back the same plain path for File; an IOException is only logged and the Uri is
     * still returned.
     */
    fun bitmapToFile(bitmap : Bitmap):Uri {
        //create a file to write bitmap data
        val cw = ContextWrapper(context!!.getApplicationContext())
        val directory = cw.getDir("Images", Context.MODE_PRIVATE)
        val file = File(directory, UUID.randomUUID().toString() + ".jpg")
        try {
            //write the bitmap into the file
            var fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return Uri.parse(file.absolutePath)
    }

    /**
     * which_card is passed to the server unchanged; this screen calls it with 2.
     */
    fun soCardActiveAPICall(which_card: String) {
        try {
            val returnPopUp: ReturnPopUp = (activity as HomeActivity).VERIFYAVAILABLENETWORK()
            if (!returnPopUp.statusOfNetWork) { // no connection
                returnPopUp.button.setOnClickListener { v ->
                    returnPopUp.alertDialog.dismiss()
                    soCardActiveAPICall(which_card)
                }
                returnPopUp.alertDialog.show()
                return
            }
            // This loader is closed by dismissLoader in both handlers below.
            showLoader(this)
            val preferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            disposable = RetrofitApiClient.createService(ApiInterface::class.java).callSoCardactive(SoCardActiveRequest(preferences.getInt("SO_ID", 0).toString(), preferences.getString("SECRETKEY", "").toString(), which_card))
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response: Response<SoCardActiveResponse> ->
                        val activeResponse = response.body()
                        // On success the server's Message appears in the custom dialog; otherwise
                        // the same field appears in a toast, as the text null when the body is
                        // null.
                        if (activeResponse != null && activeResponse.Status == 1) { //Response Message
                            openMessage(activeResponse.Message.toString())
                        } else {
                            Toast.makeText(context!!.applicationContext, activeResponse?.Message.toString(), Toast.LENGTH_LONG).show()
                        }
                        dismissLoader()
                    }, { throwable: Throwable ->
                        dismissLoader()
                    })
        } catch (e: Exception) {
            Toast.makeText(context, "NRIC Card Active Camera", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The dialog is created before the Ok listener is set, so the listener can capture it and
     * close it; the title and the custom layout appear together.
     */
    fun openMessage(message: String) {
        val builder = AlertDialog.Builder(context!!,R.style.MyDialogTheme)
        builder.setTitle("ObvaVik")

        val inflater = LayoutInflater.from(context!!)
        val dialogView = inflater.inflate(R.layout.alert_dialog, null)
        val alertImageView = dialogView.findViewById(R.id.imgNotificationImage) as ImageView
        val alertmessage = dialogView.findViewById(R.id.lblNotificationText) as TextView
        val alertOk_button = dialogView.findViewById(R.id.alertDialogOk) as Button
        alertImageView.setImageDrawable(ContextCompat.getDrawable(context!!.applicationContext, R.drawable.ic_alert_plrd))
        alertmessage.text = message

        builder.setView(dialogView)
        val alertDialog = builder.create()
        alertOk_button.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * Only one request is held at a time; each API call overwrites it.
     */
    private var disposable: Disposable? = null
    override fun onStop() {
        super.onStop()
        if (disposable != null) {
            // Cancelling ends the request so none of its handlers run after the fragment has
            // stopped.
            disposable!!.dispose()
        }
        System.gc();
    }
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
