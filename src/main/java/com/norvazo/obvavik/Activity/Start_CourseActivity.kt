/*
 * Builds the course from intent extras and fetches its questions with get_course_questions,
 * enabling the start button once a Status 1 reply with at least one question arrives. Pressing the
 * button asks BaseActivity for a camera photo. Its photoGet callback packs the saved reply, the
 * photo's file Uri and the course ids into the intent for QuestionActivity at position 0, then
 * closes this screen. onCreate also zeroes the shared userCorrectAnswerCount, and onStop cancels
 * the request held in disposable.
 */
package com.norvazo.obvavik.Activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import com.norvazo.obvavik.Adapter.userCorrectAnswerCount
import com.norvazo.obvavik.Model.ELearningModel
import com.norvazo.obvavik.Model.GetCourseQuestionsRequest
import com.norvazo.obvavik.Model.GetCourseQuestionsResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_start_course.*

import obvavik.mbinfoways.com.obvavik.Activity.BaseActivity

import java.io.File

/**
 * The course test's first step: fetches the course's questions, takes the test taker's photo and
 * opens the first question. QuestionActivity then follows itself and ends at CourseResutlActivity,
 * which uploads the photo with the answers.
 */
class Start_CourseActivity : BaseActivity() {
    private var disposable: Disposable? = null
    var course: ELearningModel? = null
    /**
     * Stays null until a successful reply with questions is stored; photoGet puts whatever it
     * holds into the bundle.
     */
    var getCourseQuestionsResponse: GetCourseQuestionsResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_course)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Test"

        // The same eight extras the details screen and the course row send.
        course = ELearningModel(intent.getStringExtra("sa_company_name") ?: "", intent.getIntExtra("course_id", 0),
                intent.getIntExtra("course_trans_id", 0), intent.getStringExtra("course_name") ?: "",
                intent.getStringExtra("course_desc") ?: "", intent.getStringExtra("course_duration") ?: "",
                intent.getStringExtra("course_image_path") ?: "", intent.getIntExtra("so_login_id_fk", 0))
        // Missing string extras become empty strings and missing ints become 0, so a course sent
        // without an id requests the questions for course 0.
        txtStartCourseName.text = course!!.course_name
        txtStartCourseCompany.text = course!!.sa_company_name

        // The result screen only ever adds to the global count, so each test starts it afresh.
        userCorrectAnswerCount = 0

        btnStartTest.setOnClickListener {
            // The photo does not come back here; it arrives later through the photoGet override
            // below.
            takePhotoFromCameraBase()
        }

        get_course_questionsAPICall(course!!.course_id)
    }

    fun get_course_questionsAPICall(courseID: Int) {
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            // Offline, the dialog's button retries with the same course id.
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                get_course_questionsAPICall(courseID)
            }
            returnPopUp.alertDialog.show()
            return
        }
        showLoader(this@Start_CourseActivity)
        val preferences = getSharedPreferences("USER_DATA", MODE_PRIVATE)
        // Arguments go soid, secretkey, course id: SO_ID 57 and course 12 are sent as "57" and
        // "12", and a missing SO_ID is sent as "0".
        val param = GetCourseQuestionsRequest(preferences.getInt("SO_ID", 0).toString(), preferences.getString("SECRETKEY", "").toString(), courseID.toString())

        disposable = RetrofitApiClient.createService(ApiInterface::class.java).callGet_course_questions(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response_1 ->
                    dismissLoader(this@Start_CourseActivity)
                    val response = response_1.body()
                    // The reply needs both a Status of 1 and a non-empty list; otherwise the
                    // server message is shown and the button is left as it was.
                    if (response?.Status == 1 && response.data.size > 0) {
                        getCourseQuestionsResponse = response
                        // With 10 questions and total_pass_answer 7, this reads "10 questions, one
                        // a screen. 7 correct answers pass the test." followed by the photo note.
                        txtStartCourseRules.text = "${response.data.size} questions, one a screen. " +
                                "${response.total_pass_answer} correct answers pass the test. " +
                                "Your photo is taken before the test starts."
                        btnStartTest.isEnabled = true
                    } else {
                        Toast.makeText(applicationContext, response?.message.toString(), Toast.LENGTH_LONG).show()
                    }
                }, {
                    // A failed request only hides the loader; no message is shown and the button
                    // does not change.
                    dismissLoader(this@Start_CourseActivity)
                })
    }

    /** The camera's photo of the test taker: it goes with the answers, so the first question opens now. */
    override fun photoGet(bitmap: Bitmap, path: File) {
        val bundle = Bundle()
        // putParcelable requires GetCourseQuestionsResponse to be Parcelable; the whole question
        // list travels under "question" inside the bundle that is stored as "question1".
        bundle.putParcelable("question", getCourseQuestionsResponse)
        val questionIntent = Intent(this@Start_CourseActivity, QuestionActivity::class.java)
        questionIntent.putExtra("question1", bundle)
        questionIntent.putExtra("pos", 0)
        questionIntent.putExtra("profileImageUri", Uri.fromFile(path).toString())
        questionIntent.putExtra("course_id", course!!.course_id)
        questionIntent.putExtra("course_trans_id", course!!.course_trans_id)
        startActivity(questionIntent)
        // Finishing removes this screen, so back from the questions does not reopen the start
        // step.
        finish()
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

    override fun onStop() {
        super.onStop()
        disposable?.dispose()
        // The loader is dismissed here as well, because the dispose above stops the callbacks that
        // would otherwise hide it.
        dismissLoader(this@Start_CourseActivity)
    }
}
