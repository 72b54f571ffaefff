/*
 * Streams a course video looked up by course id. onCreate reads the course details from the
 * intent, but only the course id and name are used, to start the request. It also wires the
 * player's back control to release the player and close the screen. get_course_videoAPICall checks
 * the network, retrying through a dialog, and then asks the server for the video path. On success
 * it builds a stream URL and plays it in the video view; otherwise it shows a toast. The back
 * control, the home arrow and onDestroy each release the player, and the back key is handed to the
 * video view.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.norvazo.obvavik.Model.ELearningModel
import com.norvazo.obvavik.Model.GetCourseVideoRequest
import com.norvazo.obvavik.Model.GetCourseVideoResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.jarvanmo.exoplayerview.media.SimpleMediaSource
import com.jarvanmo.exoplayerview.ui.ExoVideoPlaybackControlView
import com.jarvanmo.exoplayerview.ui.ExoVideoView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

class CourseVideoNewActivity : BaseActivity() {
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_video_new)
        // Defaults to 0 when the extra is absent, and 0 is then sent to the server as "0".
        val courseId: Int  = intent.getIntExtra("course_id", 0)

        // Each getStringExtra result is assigned to a non-null String, so a missing extra throws
        // here before any request is made.
        val sa_compan_name: String = intent.getStringExtra("sa_company_name")
        val course_name: String = intent.getStringExtra("course_name")
        val course_desc: String = intent.getStringExtra("course_desc")
        val course_duration: String = intent.getStringExtra("course_duration")
        val course_image_path: String = intent.getStringExtra("course_image_path")
        val soLoginIdFk: Int = intent.getIntExtra("so_login_id_fk", 0)
        val courseTransId: Int = intent.getIntExtra("course_trans_id", 0)
        val model = ELearningModel(sa_compan_name,courseId,courseTransId,course_name,course_desc,course_duration,
            course_image_path,soLoginIdFk)
        // The request starts before the video view is looked up; its result arrives later on the
        // main thread, after setContentView has created the view.
        get_course_videoAPICall(model.course_id,course_name)


        val exoVideoView: ExoVideoView = findViewById(R.id.videoView)
        exoVideoView.setBackListener(object : ExoVideoPlaybackControlView.ExoClickListener{
            override fun onClick(view: View?, playing: Boolean): Boolean {

                findViewById<ExoVideoView>(R.id.videoView).releasePlayer()
                finish()
                return false
            }

        })
    }

    /**
     * Back presses go to the video view, and its return value becomes this method's result; every
     * other key gets the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                val exoVideoView: ExoVideoView = findViewById(R.id.videoView)
                exoVideoView.onKeyDown(keyCode, event)
            }

            else -> {
                super.onKeyDown(keyCode, event)
            }
        }


    }

    fun get_course_videoAPICall(courseID: Int, course_name: String){
        // Same retry pattern as the company list: the dialog button calls this method again with
        // the same arguments.
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                get_course_videoAPICall(courseID,course_name)
            }
            returnPopUp.alertDialog.show()
            return
        }
        showLoader(this)
        val pref: SharedPreferences =
            this@CourseVideoNewActivity.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val soLoginId: String = pref.getInt("SO_ID", 0).toString()
        val secretKey: String = pref.getString("SECRETKEY", "").toString()

        // The course id travels as text together with the stored login id and secret key.
        disposable = RetrofitApiClient.createService(ApiInterface::class.java).callget_course_video(
                GetCourseVideoRequest(soLoginId, secretKey,courseID.toString())
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

            .subscribe(
                { result ->
                    var response: GetCourseVideoResponse
                    // The loader is dismissed first, so it closes whether the status is a success
                    // or not.
                    dismissLoader(this)
                    if (result.body()?.Status == 1) {
                        response = result.body()!!

                        // The server's course_video path is appended straight after the fixed
                        // prefix, with no separator added, so a value like clips/intro.mp4 ends up
                        // right after the prefix's final slash.
                        val EXTERNAL_VIDEO_STREAM_URL = "http://www.courses.example/" + response.data.course_video

                        // Only IOException is caught here, and its message is shown as a short
                        // toast.
                        try {

                            val mediaSource = SimpleMediaSource(EXTERNAL_VIDEO_STREAM_URL)
                            findViewById<ExoVideoView>(R.id.videoView).play(mediaSource)

                        } catch (e: IOException) {
                            e.printStackTrace()
                            Toast.makeText(this,e.localizedMessage, Toast.LENGTH_SHORT).show()
                        }

                    } else {

                        // On a non-success status the server's message is shown; if the body is
                        // null, the text shown is "null", because toString on a null value gives
                        // that word.
                        Toast.makeText(
                            applicationContext,
                            result.body()?.message.toString(),
                            Toast.LENGTH_LONG
                        ).show()

                    }
                },
                { error ->
                    dismissLoader(this)
                    // Transport and parsing failures end here with a generic message; the loader
                    // is closed first.
                    Toast.makeText(applicationContext, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                // The player is released before finish so playback stops at once; onDestroy
                // releases it too.
                findViewById<ExoVideoView>(R.id.videoView).releasePlayer()
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Whichever way the screen ends, its player is released with it.
        findViewById<ExoVideoView>(R.id.videoView).releasePlayer()
    }

}
