/*
 * Fetches a course's video path from the server and plays it in an MxVideoPlayerWidget. onCreate
 * collects the course fields from the Intent into an ELearningModel, but only course_id and
 * course_name go on to get_course_videoAPICall. That method checks the network, posts a
 * GetCourseVideoRequest and starts playback with the full URL on success. Player resources are
 * released in onPause, back presses go to the player first, and the pending request is disposed in
 * onStop.
 */
package com.norvazo.obvavik.Activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.norvazo.obvavik.Model.ELearningModel
import com.norvazo.obvavik.Model.GetCourseVideoRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import hb.xvideoplayer.MxVideoPlayer
import hb.xvideoplayer.MxVideoPlayerWidget
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import obvavik.mbinfoways.com.obvavik.Activity.BaseActivity

class CourseVideoActivity : BaseActivity() {
    private var disposable: Disposable? = null
    var videoPlayerWidget: MxVideoPlayerWidget? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_video)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Video"

        videoPlayerWidget = findViewById<View>(R.id.mpw_video_player) as MxVideoPlayerWidget

        val course_id = this.intent.getIntExtra("course_id",0)
        val sa_company_name = this.intent.getStringExtra("sa_company_name")
        val course_name = this.intent.getStringExtra("course_name")
        val course_desc = this.intent.getStringExtra("course_desc")
        val course_duration = this.intent.getStringExtra("course_duration")
        val course_image_path = this.intent.getStringExtra("course_image_path")
        val so_login_id_fk = this.intent.getIntExtra("so_login_id_fk",0)
        val course_trans_id = this.intent.getIntExtra("course_trans_id",0)

        // Of this model, only course_id is read afterwards.
        val data = ELearningModel(sa_company_name, course_id, course_trans_id, course_name, course_desc,
                course_duration, course_image_path, so_login_id_fk)

        get_course_videoAPICall(data.course_id, course_name)

    }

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
     * Releasing all videos here stops playback whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        MxVideoPlayer.releaseAllVideos()
    }

    override fun onBackPressed() {
        // backPress returns true when the player handles the press itself, so the activity stays
        // open.
        if (MxVideoPlayer.backPress()) {
            return
        }
        super.onBackPressed()
    }


    override fun onStop() {
        super.onStop()
        disposable?.dispose()
        dismissLoader(this@CourseVideoActivity)
        System.gc()

    }


    /**
     * Follows the same pattern as the result screen: when offline, the dialog's button re-runs
     * this call with the same course id and name.
     */
    fun get_course_videoAPICall(courseID: Int, course_name : String) {

        val returnPopUp = VERIFYAVAILABLENETWORK()

        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                get_course_videoAPICall(courseID, course_name)
            }
            returnPopUp.alertDialog.show()
            return
        }
        showLoader(this@CourseVideoActivity)

        val preferences = getSharedPreferences("USER_DATA", MODE_PRIVATE)


        // All three fields are sent as strings. The SO_ID default of 0 becomes "0" and a missing
        // SECRETKEY becomes an empty string.
        val param = GetCourseVideoRequest(preferences.getInt("SO_ID",0).toString(), preferences.getString("SECRETKEY","").toString(), courseID.toString())




        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        disposable = apiInterface.callget_course_video(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response_1 ->

                    dismissLoader(this@CourseVideoActivity)
                    val response = response_1.body()

                    if(response?.Status == 1)
                    {

                        // The server returns a relative course_video path, which is appended to a
                        // fixed base address. Here response is non-null because Status matched 1.
                        val video_url = "http://www.courses.example/" + response.data.course_video
                        // Only an IOException from startPlay is caught and shown as a short toast;
                        // other exceptions propagate.
                        try {
                            videoPlayerWidget!!.startPlay(video_url, 0,
                                    course_name)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
                        }
                    }
                    else
                    {
                        Toast.makeText(applicationContext, response?.message.toString(), Toast.LENGTH_LONG).show()
                    }
                }, {

                    // On a request error the loader is dismissed, but unlike the non-1 status path
                    // no message is shown.
                    dismissLoader(this@CourseVideoActivity)
                })

    }

}
