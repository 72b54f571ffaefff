/*
 * Lets the user view and edit their profile: name, NRIC, date of birth, email, gender and photo.
 * get_user_profileAPICall runs from onCreate and after every update attempt, fills the form from
 * the server and copies the photo URL, name and email into the USER_DATA preferences that
 * SettingFragment reads. Picking a photo from the gallery or camera only replaces the bitmap shown
 * in imgEPUser; put_user_profileAPICall later reads that bitmap back, writes it to a private file
 * and uploads it together with the text fields as one multipart request. Both calls check the
 * network through HomeActivity first and keep their subscription in disposable, and onStop cancels
 * the latest one and closes the loader.
 */
package com.norvazo.obvavik.Fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Model.GetUserProfileRequest
import com.norvazo.obvavik.Model.GetUserProfileResponse
import com.norvazo.obvavik.Model.PutUserProfileResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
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
import java.io.OutputStream
import java.util.Calendar
import java.util.HashMap
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

import obvavik.mbinfoways.com.obvavik.Activity.ReturnPopUp

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MyProfileFragment : Fragment() {

    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * tell a gallery pick (1) from a camera capture (2).
     */
    private val GALLERY = 1
    private val CAMERA = 2
    /**
     * Subfolder under external storage where saveImage keeps a copy of every picked or captured
     * picture.
     */
    private val IMAGE_DIRECTORY = "/demonuts"

    private var param1: String? = null
    private var param2: String? = null
    private var disposable: Disposable? = null
    /**
     * Holds the photo file last chosen or written; put_user_profileAPICall replaces it with a
     * freshly written file before each upload.
     */
    private var profileImageFile: File? = null
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        // The fetch starts before the view exists; its success handler reaches the widgets through
        // view!!, so it depends on onCreateView having run by the time the response is delivered
        // on the main thread.
        get_user_profileAPICall()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_my_profile, container, false)

        val btnEPUpdate = view.findViewById<Button>(R.id.btnEPUpdate)
        val imgEPPickImage = view.findViewById<ImageView>(R.id.imgEPPickImage)

        val txtEPGender = view.findViewById<Spinner>(R.id.txtEPGender)
        val txtEPFullName = view.findViewById<EditText>(R.id.txtEPFullName)
        val txtEPNRIC = view.findViewById<EditText>(R.id.txtEPNRIC)
        val txtEPEmail = view.findViewById<EditText>(R.id.txtEPEmail)

        // Limits typed input to 64 characters for name and email and 12 for NRIC; longer input is
        // cut off at the limit.
        txtEPFullName.filters = arrayOf(InputFilter.LengthFilter(64))
        txtEPNRIC.filters = arrayOf(InputFilter.LengthFilter(12))
        txtEPEmail.filters = arrayOf(InputFilter.LengthFilter(64))

        imgEPPickImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showPictureDialog()
            }
        })

        // The update sends the whole form plus the photo currently shown; picking a photo alone
        // uploads nothing.
        btnEPUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                put_user_profileAPICall()
            }
        })

        //Select Gender
        var Gender: Array<String> = arrayOf("Male", "Female")

        txtEPGender.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, Gender)

        txtEPGender.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                p0: AdapterView<*>?,
                p1: View?,
                p2: Int,
                p3: Long
            ) {
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
                TODO("not implemented")
            }
        }
        return view
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    fun get_user_profileAPICall(){

        try {

            // When offline, the dialog's button retries this method, and the return leaves the
            // loader unshown and sends no request.
            val internetStatus = (activity as HomeActivity).VERIFYAVAILABLENETWORK()
            if (!internetStatus.statusOfNetWork) {
                internetStatus.button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        internetStatus.alertDialog.dismiss()
                        get_user_profileAPICall()
                    }
                })
                internetStatus.alertDialog.show()
                return
            }

            showLoader(this@MyProfileFragment)

            val sharedPreferences = context!!.getSharedPreferences("USER_DATA",Context.MODE_PRIVATE)

            // SO_ID goes out as text, so a missing id becomes 0, alongside SECRETKEY from the same
            // preferences.
            val requestBody = GetUserProfileRequest(sharedPreferences.getInt("SO_ID",0).toString(),sharedPreferences.getString("SECRETKEY","").toString())
            val apiStatusCall = RetrofitApiClient.createService(ApiInterface::class.java)

            disposable = apiStatusCall.callGet_user_profile(requestBody)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object:Consumer<Response<GetUserProfileResponse?>>{
                    override fun accept(getUserProfileResponse: Response<GetUserProfileResponse?>) {
                        val response = getUserProfileResponse.body()
                        // A null body (unsuccessful HTTP status) or any Status other than 1 leads
                        // to the toast below, where a null body shows the text null.
                        if(response != null && response.Status == 1)
                        {
                            val data = response.data

                            val txtEPFullName = view!!.findViewById<EditText>(R.id.txtEPFullName)
                            val txtEPNRIC = view!!.findViewById<EditText>(R.id.txtEPNRIC)
                            val txtEPDateOfBirth = view!!.findViewById<EditText>(R.id.txtEPDateOfBirth)
                            val txtEPEmail = view!!.findViewById<EditText>(R.id.txtEPEmail)
                            txtEPFullName.setText(data.emp_name,TextView.BufferType.SPANNABLE)
                            txtEPNRIC.setText(data.emp_nric,TextView.BufferType.SPANNABLE)
                            txtEPDateOfBirth.setText(data.emp_dob,TextView.BufferType.SPANNABLE)
                            txtEPEmail.setText(data.emp_email,TextView.BufferType.SPANNABLE)
                            // Only the exact value Female selects index 1; any other value,
                            // including a missing one, falls back to Male at index 0.
                            if(data.emp_gender == "Female") {
                                val txtEPGender = view!!.findViewById<Spinner>(R.id.txtEPGender)
                                txtEPGender.setSelection(1)
                            }
                            else {
                                val txtEPGender = view!!.findViewById<Spinner>(R.id.txtEPGender)
                                txtEPGender.setSelection(0)
                            }
                            // The full photo URL is the fixed prefix followed by emp_photo, and
                            // the same string is used both for loading and for the stored
                            // preference.
                            val urlPhotoPath = "http://www.profile-host.example/" + data.emp_photo
                            // SettingFragment shows these keys; commit writes them before
                            // returning, and isLogin is set to 1 on every successful fetch.
                            val editor = sharedPreferences.edit()
                            editor.putString("image",urlPhotoPath)
                            editor.putString("name",data.emp_name)
                            editor.putString("email",data.emp_email)
                            editor.putInt("isLogin",1)
                            editor.commit()

                            // Picasso shows the placeholder until the download finishes and then
                            // replaces the drawable of imgEPUser, the same view
                            // put_user_profileAPICall takes its upload bitmap from.
                            Picasso.get().load(urlPhotoPath)
                                .placeholder(R.drawable.ic_placeholder)
                                .into(view!!.findViewById<CircleImageView>(R.id.imgEPUser))

                            view!!.findViewById<ImageView>(R.id.imgEPPickImage).setImageResource(R.drawable.ic_camera)
                        }
                        else
                        {
                            Toast.makeText(context!!.applicationContext,response?.message.toString(),Toast.LENGTH_LONG).show()
                        }
                        // Closes the loader on both the success and the error-status paths.
                        dismissLoader()
                    }
                },object : Consumer<Throwable>{
                    // A failed request only closes the loader; no message is shown.
                    override fun accept(t: Throwable?) {
                        dismissLoader()
                    }
                })
        }catch (e:Exception)
        {
            // Anything thrown while setting up the call, such as a host that is not a
            // HomeActivity, ends in this toast.
            Toast.makeText(context,"MyProfile get profile after API Call",Toast.LENGTH_LONG).show()
        }

    }

    fun put_user_profileAPICall(){

        try {

            val internetStatus = (activity as HomeActivity).VERIFYAVAILABLENETWORK()
            if (!internetStatus.statusOfNetWork) {
                internetStatus.button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        internetStatus.alertDialog.dismiss()
                        put_user_profileAPICall()
                    }
                })
                internetStatus.alertDialog.show()
                return
            }

            val txtEPFullName = view!!.findViewById<EditText>(R.id.txtEPFullName)
            // Only an empty name is rejected; a name made of spaces passes because its length is
            // above zero.
            if(txtEPFullName.text.length <= 0)
            {
                Toast.makeText(context!!.applicationContext,"Please Enter Full Name",Toast.LENGTH_LONG).show()
                return
            }

            showLoader(this@MyProfileFragment)

            val sharedPreferences = context!!.getSharedPreferences("USER_DATA",Context.MODE_PRIVATE)
            // Each form field becomes a text/plain part keyed by the name the server reads:
            // secretkey, soid, nric, name, dob, email and gender; the photo goes in a separate
            // part.
            val map = HashMap<String, RequestBody>()
            map["secretkey"] = RequestBody.create(MediaType.parse("text/plain"),sharedPreferences.getString("SECRETKEY",""))
            map["soid"] = RequestBody.create(MediaType.parse("text/plain"),sharedPreferences.getInt("SO_ID",0).toString())
            map["nric"] = RequestBody.create(MediaType.parse("text/plain"),view!!.findViewById<EditText>(R.id.txtEPNRIC).text.toString())
            map["name"] = RequestBody.create(MediaType.parse("text/plain"),view!!.findViewById<EditText>(R.id.txtEPFullName).text.toString())
            map["dob"] = RequestBody.create(MediaType.parse("text/plain"),view!!.findViewById<EditText>(R.id.txtEPDateOfBirth).text.toString())
            map["email"] = RequestBody.create(MediaType.parse("text/plain"),view!!.findViewById<EditText>(R.id.txtEPEmail).text.toString())
            // selectedItem is one of the two strings from the spinner's array, Male or Female.
            map["gender"] = RequestBody.create(MediaType.parse("text/plain"),view!!.findViewById<Spinner>(R.id.txtEPGender).selectedItem.toString())

            val profileImage = view!!.findViewById<CircleImageView>(R.id.imgEPUser)

            // The upload takes whatever bitmap imgEPUser currently shows, whether Picasso loaded
            // it or the user just picked it; a drawable that is not a BitmapDrawable, or none at
            // all, makes this cast throw into the catch below before any request is made.
            val bitmap = (profileImage!!.drawable as BitmapDrawable).bitmap
            // The bitmap is re-encoded as a full-quality JPEG in a new private file, and the plain
            // file path is read back from the returned Uri.
            val imagepath = bitmapToFile(bitmap).path

            profileImageFile = File(imagepath)


            var fileToUpload = MultipartBody.Part.createFormData("photo", "profile.png",RequestBody.create(MediaType.parse("image/*"),profileImageFile!!))
            val apiStatusCall = RetrofitApiClient.createService(ApiInterface::class.java)

            disposable = apiStatusCall.callPut_user_profile(fileToUpload,map)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object:Consumer<Response<PutUserProfileResponse?>>{
                    override fun accept(putUserProfileResponse: Response<PutUserProfileResponse?>) {
                        val response = putUserProfileResponse.body()

                        if(response != null && response.Status == 1)
                        {
                            val data = response.data
                            Log.i("profilePhotoWith",data.UPDATED)
                        }
                        else
                        {
                            Toast.makeText(context!!.applicationContext,response?.message.toString(),Toast.LENGTH_LONG).show()
                        }
                        dismissLoader()
                        // Fetching again after both success and failure puts the server's current
                        // values back in the form, replacing any edits that were not saved.
                        get_user_profileAPICall()
                    }
                },object : Consumer<Throwable>{
                    override fun accept(t: Throwable?) {
                        dismissLoader()
                        get_user_profileAPICall()
                    }
                })
        }catch (e : Exception)
        {
            Toast.makeText(context,"MyProfile Put profile after API Call",Toast.LENGTH_LONG).show()
        }

    }

    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(activity!!)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf(
            "Select photo from gallery",
            "Capture photo from camera"
        )
        pictureDialog.setItems(pictureDialogItems,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // which is the index of the tapped item: 0 is the gallery entry and 1 the
                    // camera entry.
                    when (which) {
                        0 -> choosePhotoFromGallary()
                        1 -> takePhotoFromCamera()
                    }
                }
            })
        pictureDialog.show()
    }

    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        // Restricts the picker to JPEG images.
        galleryIntent.type = "image/jpeg"
        startActivityForResult(galleryIntent, GALLERY)
    }

    private fun takePhotoFromCamera() {
        val isCameraGranted = (ContextCompat.checkSelfPermission(
            context!!,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED)

        // Only an existing grant is checked; without one a banner stays up for four seconds and
        // asks the user to allow the camera in settings, and no permission request is made.
        if(isCameraGranted)
        {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, CAMERA)
        }
        else
        {
            LayoutInflater.from(context)
            val view = activity!!.findViewById<View>(android.R.id.content)
            val banner = Banner.make(
                view, activity!!,
                Banner.TOP, R.layout.banner_notification
            )
            val text = Banner.getInstance().bannerView.findViewById<TextView>(R.id.notificationMessage)
            text.text = "Allow permission for camera in setting option in the SO App"
            Banner.getInstance().duration = 4000
            Banner.getInstance().show()
            return
        }

    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing result Intent is ignored, leaving the shown photo and
        // profileImageFile unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == GALLERY) {
                val contentURI = data.data
                val imageFilePath = contentURI!!.path

                profileImageFile = File(imageFilePath)

                try {

                    // Decodes the full-size picture through the content resolver; an IOException
                    // only logs, so neither the copy nor the preview is made.
                    val bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, contentURI)
                    val path = saveImage(bitmap!!)

                    view!!.findViewById<CircleImageView>(R.id.imgEPUser)!!.setImageBitmap(bitmap)

                } catch (e: IOException) {
                    e.printStackTrace()
                }

            } else if (requestCode == CAMERA) {
                // Without EXTRA_OUTPUT the camera returns only a small thumbnail in the data
                // extra, and that thumbnail is what gets shown and later uploaded.
                val thumbnail = data.extras!!.get("data") as Bitmap
                val path = bitmapToFile(thumbnail).path

                profileImageFile = File(path)

                val wrapper = ContextWrapper(activity!!.applicationContext)

                view!!.findViewById<CircleImageView>(R.id.imgEPUser)!!.setImageBitmap(thumbnail)
                saveImage(thumbnail)

            }
        }

    }

    fun calculateFileSize() {
        val length = profileImageFile!!.length()
        val kilobyte = (length / 1024).toString()
        val megabyte = (kilobyte.toLong() / 1024).toString()
    }

    fun saveImage(myBitmap: Bitmap):String {
        val bytes = ByteArrayOutputStream()
        // Encodes at JPEG quality 90 into memory before the target file is created.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val wallpaperDirectory = File(
            (Environment.getExternalStorageDirectory()).toString() + IMAGE_DIRECTORY
        )
        // have the object build the directory structure, if needed.

        if (!wallpaperDirectory.exists()) {

            wallpaperDirectory.mkdirs()
        }

        try {

            // The file is named after the current time in milliseconds, such as 1234567890123.jpg.
            val f = File(wallpaperDirectory, ((Calendar.getInstance()
                .getTimeInMillis()).toString() + ".jpg"))
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())
            // Telling the media scanner about the file makes it appear in gallery apps.
            MediaScannerConnection.scanFile(
                activity,
                arrayOf(f.path),
                arrayOf("image/jpeg"), null
            )
            fo.close()
            // Returns the absolute path on success; if any write step throws, the exception is
            // logged and the empty string below is returned.
            return f.absolutePath
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        return ""
    }

    /**
     * Writes the bitmap as a quality-100 JPEG under a random UUID name in the app-private Images
     * directory, which getDir creates if needed. The Uri is parsed from the absolute path, so its
     * path gives back the same plain path; an IOException is only logged and the Uri is still
     * returned.
     */
    fun bitmapToFile(bitmap:Bitmap): Uri {
        // Get the context wrapper
        val wrapper = ContextWrapper(context!!.applicationContext)

        // Initialize a new file instance to save bitmap object
        var file = wrapper.getDir("Images",Context.MODE_PRIVATE)
        file = File(file,"${UUID.randomUUID()}.jpg")

        try{
            // Compress the bitmap and save in jpg format
            val stream:OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream)
            stream.flush()
            stream.close()
        }catch (e:IOException){
            e.printStackTrace()
        }

        // Return the saved bitmap uri
        return Uri.parse(file.absolutePath)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        fun newInstance(param1: String, param2: String) =
            MyProfileFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    override fun onStop() {
        super.onStop()
        // Cancels only the newest request, because each API call overwrites disposable, then
        // closes the shared loader.
        if (disposable != null) {
            disposable!!.dispose()
        }
        dismissLoader()
        System.gc()
    }
}
