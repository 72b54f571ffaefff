/*
 * Shows the front and back photos of the user's PLRD card, lets the user replace either side while
 * the card is unverified, and asks the server to reopen a verified card. GetIdCardsAPICall runs
 * from onCreate, loads both images and toggles the verified labels, the edit button and whether
 * the photos are enabled. A tap on a photo records the side in currentSelecctedImageView and opens
 * the gallery/camera dialog; onActivityResult passes the bitmap to setImageInImageView, which
 * shows it and uploads that side right away through upload_plrd_cardAPICall. The edit button calls
 * soCardActiveAPICall with card 1 and shows the answer in a custom dialog. Each call checks the
 * network through HomeActivity first and stores its request in the shared disposable.
 */
package com.norvazo.obvavik.Fragment

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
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
import com.norvazo.obvavik.Model.SoCardActiveRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.norvazo.obvavik.api.showLoaderInFragment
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
import java.util.HashMap
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [PLRDFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PLRDFragment : android.support.v4.app.Fragment() {
    // rxjava instance for cancelling on activity stop
    private var disposable: Disposable? = null

    //view components
    var imgPLRDCardPhoto : ImageView?=null
    /**
     * Set in onCreateView and dereferenced with !! by the click and response handlers, so those
     * handlers need the view to exist.
     */
    var imgPLRDCardPhotoBehind : ImageView?=null
    var btnEditPLRD : Button? = null
    var plrdCardVefified : TextView?=null
    var plrdCardVefifiedBehind : TextView?=null

    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    // gallary
    private val GALLERY = 1
    // camera
    private val CAMERA = 2
    /**
     * IMAGE_DIRECTORY lives in the companion, so all instances share the one value; saveImage
     * appends it to the internal files directory.
     */
    companion object {
        private var IMAGE_DIRECTORY = "/demonuts"
        fun newInstance(param1: String, param2: String) =
                PLRDFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }

    /**
     * 0 means the front and 1 the back; starting at 0 makes the front the default, unlike
     * NRICFragment where 0 selects nothing.
     */
    var currentSelecctedImageView : Int = 0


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

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_plrd, container, false)
        imgPLRDCardPhoto = view.findViewById(R.id.imgPLRDCardPhoto)
        imgPLRDCardPhotoBehind = view.findViewById(R.id.imgPLRDCardPhotoBehind)
        btnEditPLRD = view.findViewById(R.id.btnEditPLRD)
        plrdCardVefified = view.findViewById(R.id.plrdCardVefified)
        plrdCardVefifiedBehind = view.findViewById(R.id.plrdCardVefifiedBehind)

        btnEditPLRD!!.setOnClickListener {
            // This screen always asks the server about card type 1; NRICFragment sends 2.
            soCardActiveAPICall("1")
        }

        imgPLRDCardPhoto!!.setOnClickListener {
            // A GONE front label means the last fetch found the card unverified, and only then can
            // a side be replaced; both photos test the front label.
            if(plrdCardVefified!!.visibility == View.GONE) {

                currentSelecctedImageView = 0
                showPictureDialog()
            } else {
                openErrorMessage("PLRD Card is Vefified")
            }
        }
        imgPLRDCardPhotoBehind!!.setOnClickListener {
            if(plrdCardVefified!!.visibility == View.GONE) {

                currentSelecctedImageView = 1
                showPictureDialog()
            } else {
                openErrorMessage("PLRD Card is Vefified")
            }
        }
        return view
    }

    /**
     * A plain dialog whose only button, Ok, dismisses it.
     */
    fun openErrorMessage(message : String) {
        val builder = AlertDialog.Builder(activity!!, R.style.MyDialogTheme)
        builder.setTitle("ObvaVik")
        builder.setMessage(message)

        // Set the alert dialog positive/yes button
        builder.setPositiveButton("Ok"
        ) { dialog, _ ->
            dialog.dismiss()
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }


    // TODO: Rename method, update argument and hook method into UI event
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }


    //Gallary
    private fun showPictureDialog() {
        try {
            val pictureDialog = android.support.v7.app.AlertDialog.Builder(activity!!)
            pictureDialog.setTitle("Select Action")
            val pictureDialogItems = arrayOf("Select photo from gallery", "Capture photo from camera")
            // which is the index of the tapped item: 0 opens the gallery, 1 the camera.
            pictureDialog.setItems(pictureDialogItems
            ) { _, which ->
                when (which) {
                    0 -> choosePhotoFromGallary()
                    1 -> takePhotoFromCamera()
                }
            }
            pictureDialog.show()
        } catch (e: Exception) {
            Toast.makeText(context, "PLRD Card Show Camera", Toast.LENGTH_LONG).show()
        }
    }

    fun choosePhotoFromGallary() {

        val galleryIntent = Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        startActivityForResult(galleryIntent, GALLERY)
    }

    //camera
    private fun takePhotoFromCamera() {
        // Only an existing grant is checked; without one a banner stays up for four seconds and
        // asks the user to allow the camera in settings.
        if(ContextCompat.checkSelfPermission(context!!, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            startActivityForResult(intent, CAMERA)
        } else {
            val layoutInflaterAndroid = LayoutInflater.from(context)
            Banner.make(activity!!.findViewById(android.R.id.content), activity!!, Banner.TOP, R.layout.banner_notification)
            val bannerBackgroundView = Banner.getInstance().getBannerView()
            var notificationMessage = bannerBackgroundView.findViewById<TextView>(R.id.notificationMessage)
            notificationMessage.setText("Allow permission for camera in setting option in the SO App")
            Banner.getInstance().setDuration(4000)
            Banner.getInstance().show()

        }

    }

    // photo selected
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing result Intent is ignored, so the shown photo stays.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == GALLERY) {
                val contentURI = data.data
                try {
                    // The full picture is decoded, copied to internal storage, then shown and
                    // uploaded; an IOException shows Failed! and nothing is uploaded.
                    val bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, contentURI)
                    val path = saveImage(bitmap)
                    setImageInImageView(bitmap)

                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show()
                }

            } else if (requestCode == CAMERA) {
                // The camera's data extra is a small thumbnail; it is shown and uploaded before
                // the copy is saved.
                val thumbnail = data.extras!!.get("data") as Bitmap
                val wrapper = ContextWrapper(activity!!.applicationContext)
                setImageInImageView(thumbnail)
                val path = saveImage(thumbnail)
            }
        }
    }

    fun saveImage(myBitmap: Bitmap):String {
        val bytes = ByteArrayOutputStream()
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        // The path is built by string concatenation of the files directory and IMAGE_DIRECTORY,
        // then created with mkdirs when missing.
        val wallpaperDirectory = File(
                (activity!!.filesDir).toString() + IMAGE_DIRECTORY)
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {

            wallpaperDirectory.mkdirs()
        }

        try {

            val c = Calendar.getInstance()
            // The file is named after the current time in milliseconds, such as 1234567890123.jpg;
            // the absolute path is returned, or the empty string below when writing throws.
            var imageName: String = c.timeInMillis.toString()+".jpg"
            val f: File = File(wallpaperDirectory, imageName)
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())
            fo.close()
            return f.getAbsolutePath()
        }


        catch ( e: IOException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Maps the selection to a view and an upload type: tapping the back photo sets 1, the bitmap
     * goes into imgPLRDCardPhotoBehind and type 2 is uploaded; 0 gives the front and type 1. The
     * upload reads the bitmap back from the view, so the view is set first.
     */
    fun setImageInImageView(image : Bitmap) {
        if(currentSelecctedImageView == 0) {
            imgPLRDCardPhoto!!.setImageBitmap(image)
            upload_plrd_cardAPICall("1")
        } else if(currentSelecctedImageView == 1){
            imgPLRDCardPhotoBehind!!.setImageBitmap(image)
            upload_plrd_cardAPICall("2")
        }
    }

    fun GetIdCardsAPICall() {
        try {

            val returnPopUp = (activity as HomeActivity).VERIFYAVAILABLENETWORK()

            // When offline, the dialog's button retries this method, and no loader is shown and no
            // request is made.
            if (!returnPopUp.statusOfNetWork) {
                returnPopUp.button.setOnClickListener {
                    returnPopUp.alertDialog.dismiss()
                    GetIdCardsAPICall()
                }
                returnPopUp.alertDialog.show()
                return
            }



            var progressDialogFragment = showLoaderInFragment(this)

            val sharedPref = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            disposable = RetrofitApiClient.createService(ApiInterface::class.java).callGet_id_cards(GetIdCardsRequest(sharedPref.getInt("SO_ID", 0).toString(), sharedPref.getString("SECRETKEY", "").toString()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response ->
                        Log.i("tag", sharedPref.getInt("SO_ID", 0).toString())
                        var data = response.body()

                        // Status is compared as text turned into a number, so both 1 and the
                        // string 1 pass; text that is not a whole number makes toInt throw. A null
                        // body or any other value leads to the toast.
                        if (data != null && data.Status.toString().toInt() == 1) {
                            // Each side is loaded only when the server has a path for it; a side
                            // without a path keeps whatever the view already shows.
                            if (data.data.emp_plrd_photo_front != null) {
                                var imageUrl = "https://www.cardportal.example/"+data.data.emp_plrd_photo_front
                                Picasso.get().load(imageUrl).placeholder(R.drawable.ic_plrd_template_front).into(imgPLRDCardPhoto)
                            }
                            if (data.data.emp_plrd_photo_back != null) {
                                var imageUrl = "https://www.cardportal.example/"+data.data.emp_plrd_photo_back
                                Picasso.get().load(imageUrl).placeholder(R.drawable.ic_plrd_template_back).into(imgPLRDCardPhotoBehind)
                            }

                            // A value of 1 disables both photos and shows the edit button and both
                            // labels; any other value reverses all five, and the click handlers
                            // test the front label set here.
                            if(data.data.emp_plrd_verified == 1) {
                                imgPLRDCardPhoto!!.isEnabled = false
                                imgPLRDCardPhotoBehind!!.isEnabled = false
                                btnEditPLRD!!.visibility = View.VISIBLE
                                plrdCardVefified!!.visibility = View.VISIBLE
                                plrdCardVefifiedBehind!!.visibility = View.VISIBLE
                            }  else  {
                                imgPLRDCardPhoto!!.isEnabled = true
                                imgPLRDCardPhotoBehind!!.isEnabled = true
                                btnEditPLRD!!.visibility = View.GONE
                                plrdCardVefified!!.visibility = View.GONE
                                plrdCardVefifiedBehind!!.visibility = View.GONE
                            }

                        } else {

                            // Shows the server's message, or the text null when the body is null.
                            Toast.makeText(context!!.applicationContext, response.body()?.message.toString(), Toast.LENGTH_LONG).show()
                        }
                        // On success the loader is closed only after the views are updated; the
                        // error handler closes it right away.
                        progressDialogFragment.dismiss()
                    }, { error ->
                        // hide progress bar
                        progressDialogFragment.dismiss()
                    })
        } catch (e: Exception) {
            Toast.makeText(context, "PLRD Card Get after API Call", Toast.LENGTH_LONG).show()
        }
    }

    fun upload_plrd_cardAPICall(typeString : String) {
        try {

            val returnPopUp = (activity as HomeActivity).VERIFYAVAILABLENETWORK()

            if (!returnPopUp.statusOfNetWork) {
                returnPopUp.button.setOnClickListener {
                    returnPopUp.alertDialog.dismiss()
                    upload_plrd_cardAPICall(typeString)
                }
                returnPopUp.alertDialog.show()
                return
            }

            var progressDialogFragment = showLoaderInFragment(this)
            // The bitmap is read back from the front view unless typeString is 2; a drawable that
            // is null or not a BitmapDrawable makes the cast throw, which ends in the catch below.
            var drawable : Drawable?=imgPLRDCardPhoto!!.drawable
            if(typeString == "2") {
                drawable=imgPLRDCardPhotoBehind!!.drawable
            }

            val bitmap: Bitmap = (drawable as BitmapDrawable).bitmap
            // Re-encodes the shown bitmap into a new private JPEG and takes its plain file path
            // from the returned Uri.
            val imagePath: String = bitmapToFile(bitmap).path
            val file = File(imagePath)
            val sharedPref = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val map = HashMap<String, RequestBody>()
            val secretkey = RequestBody.create(MediaType.parse("text/plain"), sharedPref.getString("SECRETKEY", ""))
            val soid = RequestBody.create(MediaType.parse("text/plain"), sharedPref.getInt("SO_ID", 0).toString())
            val type = RequestBody.create(MediaType.parse("text/plain"), typeString)

            map.put("secretkey", secretkey)
            map.put("soid", soid)
            map.put("type", type)
            // The request carries text parts secretkey, soid and type, plus the photo under the
            // form field photo with the file name card.png.
            val photo = MultipartBody.Part.createFormData("photo", "card.png", RequestBody.create(MediaType.parse("image/*"), file))
            //call the api with this particular observable
            val service = RetrofitApiClient.createService(ApiInterface::class.java)

            disposable = service.callUpload_plrd_card(photo, map)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response ->

                        //hide progress bar
                        progressDialogFragment.dismiss()
                        var verifyResponse = response.body()

                        // A successful upload changes nothing on screen, since the view already
                        // shows the local bitmap; other outcomes show the server's message in a
                        // toast.
                        if (verifyResponse != null && verifyResponse.Status.toString().toInt() == 1) {

                            var response = verifyResponse.data

                        } else {

                            Toast.makeText(activity!!.applicationContext, response.body()?.message.toString(), Toast.LENGTH_LONG).show()
                        }
                    }, { error ->
                        // hide progress bar
                        progressDialogFragment.dismiss()
                    })
        } catch (e: Exception) {
            Toast.makeText(context, "PLRD Card Upload after API Call", Toast.LENGTH_LONG).show()
        }
    }

    // retrun file uri from bitmap
    fun bitmapToFile(bitmap: Bitmap): Uri {
        // Get the context wrapper
        val wrapper = ContextWrapper(context!!.applicationContext)

        // Initialize a new file instance to save bitmap object
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        // Each call writes a new file, such as a random UUID followed by .jpg, inside the
        // app-private Images directory that getDir creates if needed. The Uri is parsed from the
        // absolute path, so its path returns that same path; an IOException is only logged and the
        // Uri is still returned.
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


    fun soCardActiveAPICall(which_card : String) {
        try {

            val returnPopUp = (activity as HomeActivity).VERIFYAVAILABLENETWORK()

            // When offline, the dialog's button retries with the same which_card, and no loader is
            // shown and no request is made.
            if (!returnPopUp.statusOfNetWork) {
                returnPopUp.button.setOnClickListener {
                    returnPopUp.alertDialog.dismiss()
                    soCardActiveAPICall(which_card)
                }
                returnPopUp.alertDialog.show()
                return
            }



            // This loader is closed by dismissLoader in both handlers below.
            showLoader(this)

            val sharedPref = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            disposable = RetrofitApiClient.createService(ApiInterface::class.java).callSoCardactive(SoCardActiveRequest(sharedPref.getInt("SO_ID", 0).toString(), sharedPref.getString("SECRETKEY", "").toString(), which_card))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response ->
                        var data = response.body()

                        // The same Status text-to-number check as the fetch; success shows the
                        // server's Message in the custom dialog, and other outcomes show it in a
                        // toast, as the text null when the body is null.
                        if (data != null && data.Status.toString().toInt() == 1) {
                            openMessage(response.body()?.Message.toString())


                        } else {

                            Toast.makeText(context!!.applicationContext, response.body()?.Message.toString(), Toast.LENGTH_LONG).show()
                        }
                        dismissLoader()
                    }, { error ->
                        // hide progress bar
                        dismissLoader()
                    })
        } catch (e: Exception) {
            Toast.makeText(context, "PLRD Card Activ after API Call", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Only the latest request is cancelled, because each API call overwrites disposable.
     */
    override fun onStop() {
        super.onStop()

        //dispose on activity stop
        disposable?.dispose()

        // request garbage collection
        System.gc()
    }

    /**
     * Builds the custom dialog from the alert_dialog layout, with the alert icon and the given
     * message under the title.
     */
    fun openMessage(message : String) {
        val builder = android.support.v7.app.AlertDialog.Builder(context!!, R.style.MyDialogTheme)
        builder.setTitle("ObvaVik")

        val layoutInflaterAndroid = LayoutInflater.from(context)
        val alertCustomDialog  = layoutInflaterAndroid.inflate(R.layout.alert_dialog, null)
        //view components
        val imgNotificationImage = alertCustomDialog.findViewById<ImageView>(R.id.imgNotificationImage)
        val lblNotificationText = alertCustomDialog.findViewById<TextView>(R.id.lblNotificationText)
        val alertDialogOk = alertCustomDialog.findViewById<Button>(R.id.alertDialogOk)
        imgNotificationImage.setImageDrawable(ContextCompat.getDrawable(context!!.applicationContext, R.drawable.ic_alert_plrd))

        lblNotificationText.text = message
        builder.setView(alertCustomDialog)
        val dialog: android.support.v7.app.AlertDialog = builder.create()

        // The dialog is created before this listener is set, so the listener can capture it and
        // close it.
        alertDialogOk.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        fun onFragmentInteraction(uri: Uri)
    }
}
