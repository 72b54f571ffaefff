/*
 * Reads a course's details from the launching intent, requests that course's slide paths from the
 * server, and shows the slides as a zoomable image gallery in a popup dialog; dismissing the
 * dialog finishes the activity. A network check runs before each request, and when the device is
 * offline a dialog offers a retry that repeats the whole call. The pending request is kept in
 * disposable: onStop cancels it, onRestart sends it again if it had not ended, and both callbacks
 * clear it.
 */
package com.norvazo.obvavik.Activity

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import com.norvazo.obvavik.Model.ELearningModel
import com.norvazo.obvavik.Model.GetCourseSlidesRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.kodmap.app.library.PopopDialogBuilder
import com.kodmap.app.library.constant.ScaleType

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import obvavik.mbinfoways.com.obvavik.Activity.BaseActivity

class PPTActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ppt)

        this.getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        this.getSupportActionBar()?.setTitle("PPT")

        var SA_COMPANY_NAME: String
        var course_name: String
        var course_desc: String
        var course_duration: String
        var course_image_path: String

        var intt = getIntent()
        // Each of these extras must be present, because getStringExtra returns null for a missing
        // key and assigning null to a non-null String fails at runtime.
        SA_COMPANY_NAME = intt.getStringExtra("sa_company_name")
        course_name = intt.getStringExtra("course_name")
        course_desc = intt.getStringExtra("course_desc")
        course_duration = intt.getStringExtra("course_duration")
        course_image_path = intt.getStringExtra("course_image_path")

        // Missing int extras become 0; only course_id from this model is used below.
        var elearn = ELearningModel(SA_COMPANY_NAME,
                intt.getIntExtra("course_id", 0), intt.getIntExtra("course_trans_id", 0), course_name,
                course_desc, course_duration, course_image_path, intt.getIntExtra("so_login_id_fk", 0))

        get_course_slidesAPICall(elearn.course_id)

    }

    /**
     * Holds the in-flight slides request so onStop can cancel it, and onRestart send it again; it
     * is cleared once the request has ended.
     */
    private var disposable: Disposable? = null

    override fun onRestart() {
        super.onRestart()
        // disposable is non-null only when a request was still running at onStop, since onStop
        // disposes it without clearing it; course_id is read from the intent, as in onCreate.
        if (disposable != null) get_course_slidesAPICall(intent.getIntExtra("course_id", 0))
    }

    override fun onStop() {
        super.onStop()
        disposable?.dispose()
        // A disposed request calls neither callback, so the loader would otherwise stay on screen.
        dismissLoader(this)
        System.gc()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this@PPTActivity.finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun get_course_slidesAPICall(course_id: Int) {

        val returnPopUp = VERIFYAVAILABLENETWORK()
        // When offline, the retry button closes the dialog and calls this method again with the
        // same course_id; nothing is sent now.
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener { v ->
                returnPopUp.alertDialog.dismiss()
                get_course_slidesAPICall(course_id)
            }
            returnPopUp.alertDialog.show()
            return
        }

        showLoader(this)
        val userdata = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val apiServices = RetrofitApiClient.createService(ApiInterface::class.java)
        // The request runs on an IO thread and its callbacks run on the main thread, so they can
        // touch views. SO_ID falls back to 0, and all fields are sent as strings.
        disposable = apiServices.callget_course_slides(GetCourseSlidesRequest(userdata.getInt("SO_ID", 0).toString(), userdata.getString("SECRETKEY", "").toString(), course_id.toString())).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ get_course_slides_response_model ->
                    dismissLoader(this)
                    // Clearing disposable here keeps onRestart from sending a request that has
                    // already finished.
                    disposable = null
                    val responseModel = get_course_slides_response_model.body()

                    // A null body or any Status other than 1 goes to the else branch; with a null
                    // body, the toast shows the text "null".
                    if (responseModel != null && responseModel.Status == 1) {

                        // Slide paths are separated by ';' and relative to the portal root
                        val slidePaths = responseModel.data.course_presentation.split(";")
                        val slideUrls = ArrayList<String>()
                        // Example: "s1.jpg;s2.jpg" gives two URLs, each made of the portal root
                        // followed by one path. A trailing ';' adds an entry that is the root
                        // alone.
                        for (i in slidePaths.indices) {
                            slideUrls.add("http://www.courses.example/" + slidePaths[i])
                        }

                        val dialog = PopopDialogBuilder(this@PPTActivity)
                                .setList(slideUrls)
                                .setHeaderBackgroundColor(R.color.colorFirstColor) // Optional
                                .setDialogBackgroundColor(R.color.color_dialog_bg) // Optional
                                .setCloseDrawable(R.drawable.ic_close_white_24dp) // Optional
                                .setDialogStyle(R.style.DialogStyle) // Optional
                                .showThumbSlider(true) // Optional
                                .setSliderImageScaleType(ScaleType.FIT_CENTER) // Optional
                                .setSelectorIndicator(R.drawable.ic_profile) // Optional
                                .setIsZoomable(true)
                                .build()

                        dialog.show()

                        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                            override fun onDismiss(p0: DialogInterface?) {
                                this@PPTActivity.finish()
                            }
                        })

                    } else {
                        Toast.makeText(applicationContext, responseModel?.message.toString(), Toast.LENGTH_LONG).show()
                    }
                },
                        {
                            // On failure the loader is closed and disposable is cleared, but no
                            // message is shown and no retry is offered.
                            dismissLoader(this)
                            disposable = null
                        })
    }

}
