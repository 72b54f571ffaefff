/*
 * Shows how a user did on a course test and sends the result to the server along with a photo.
 * onCreate reads the course ids, the photo Uri, the question set (inside a nested Bundle) and the
 * list of given answer texts from the Intent. It lists them in a RecyclerView, then calls
 * checkAnswer. checkAnswer matches each given answer against the options and raises the shared
 * userCorrectAnswerCount. Once that count reaches total_pass_answer, it switches the screen to
 * pass and sets course_status to "1". The per-question JSON, course_status and the photo then go
 * out as one multipart request, whose subscription onStop disposes.
 */
package com.norvazo.obvavik.Activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.norvazo.obvavik.Adapter.RecyclerAdapterQuestionAnswer
import com.norvazo.obvavik.Adapter.userCorrectAnswerCount
import com.norvazo.obvavik.Model.GetCourseQuestionsResponse
import com.norvazo.obvavik.Model.GetCourseQuestionsResponseData
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import obvavik.mbinfoways.com.obvavik.Activity.BaseActivity

class CourseResutlActivity : BaseActivity() {
    private var disposable: Disposable? = null
    var course_trans_id: Int? = null
    var course_id: Int? = null
    var profileImageUri: Uri? = null

    var recyclerViewAnswer: RecyclerView? = null
    private lateinit var linearLayoutManager: LinearLayoutManager

    var getCourseQuestionsResponse: GetCourseQuestionsResponse? = null
    var questionList: ArrayList<GetCourseQuestionsResponseData>? = null
    /**
     * Given answer texts, indexed in step with questionList, so entry i belongs to question i.
     */
    var ansTaxtArray: ArrayList<String>? = null

    /**
     * "0" means failed and "1" means passed. It is sent as the course_status form part.
     */
    var course_status: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_resutl)

        supportActionBar?.title = "Result"

        recyclerViewAnswer = findViewById(R.id.recyclerViewAnswer)
        val btnSubmitResultFinal: Button = findViewById(R.id.btnSubmitResultFinal)
        val resultImage: ImageView = findViewById(R.id.resultImage)
        val resultTextRedoTheTest: TextView = findViewById(R.id.resultTextRedoTheTest)


        // Both this text and the final button open HomeActivity; this text is hidden once the user
        // passes.
        resultTextRedoTheTest.setOnClickListener {
            val myIntent = Intent(this@CourseResutlActivity, HomeActivity::class.java)
            startActivity(myIntent)
        }


        linearLayoutManager = LinearLayoutManager(this@CourseResutlActivity)
        recyclerViewAnswer!!.layoutManager = linearLayoutManager


        course_id = intent.getIntExtra("course_id",0)
        course_trans_id = intent.getIntExtra("course_trans_id",0)
        profileImageUri = Uri.parse(intent.getStringExtra("profileImageUri"))

        // The questions arrive in a nested Bundle under "question1", key "question". The !! makes
        // the screen crash if either is missing.
        val previousIntent = intent.getBundleExtra("question1")

        getCourseQuestionsResponse = previousIntent!!.getParcelable<GetCourseQuestionsResponse>("question")
        questionList = getCourseQuestionsResponse!!.data

        Log.i("count", questionList!!.size.toString())

        // This list must have at least as many entries as questionList, or checkAnswer fails with
        // an index error.
        ansTaxtArray = intent.getStringArrayListExtra("givenAnswer")

        val recyclerAdapterQuestionAnswer = RecyclerAdapterQuestionAnswer(questionList!!, ansTaxtArray!!)
        recyclerViewAnswer!!.adapter = recyclerAdapterQuestionAnswer

        btnSubmitResultFinal.setOnClickListener {
            val myIntent = Intent(this@CourseResutlActivity, HomeActivity::class.java)
            startActivity(myIntent)
        }
        // course_status must be set before checkAnswer, which can only raise it to "1", and before
        // the upload, which unwraps it with !!.
        course_status = "0"

        checkAnswer(resultImage, resultTextRedoTheTest)

    }


    // Scores the given answers, updates the pass/fail view and uploads the answers as JSON.
    fun checkAnswer(resultImage: ImageView, resultTextRedoTheTest: TextView) {
        val jsonArrayData = JSONArray()

        // The screen starts as failed and changes only if the pass threshold is reached inside the
        // loop.
        resultImage.setImageResource(R.drawable.ic_failed)

        // With an empty questionList, 1..0 is an empty range, so an empty JSON array is uploaded
        // with status "0".
        for(i in 1..questionList!!.size){
            val qus = questionList!![i - 1]
            val ansOptions = qus.options

            val ansTxt = ansTaxtArray!![i - 1]

            // Stays 0 when no option text equals the given answer. If several options share that
            // text, the last one wins.
            var given_ans_ID = 0

            var questionObject: JSONObject = JSONObject()


            var optionsArray: JSONArray = JSONArray()




            for(a in 1..ansOptions.size){
                var optionsObject: JSONObject = JSONObject()
                val ansOption = ansOptions[a - 1]

                val optionAnswer = ansOption.answer
                if(optionAnswer == ansTxt){
                    given_ans_ID = ansOption.q_id
                }

                // correct_answer holds an option's q_id, not its text. A point is scored only when
                // the correct option's text equals the given text.
                if(qus.correct_answer == ansOption.q_id)
                {
                    if(optionAnswer == ansTxt)
                    {
                        // userCorrectAnswerCount lives in the adapter package, not this class, and
                        // this method only ever increments it. Example: with total_pass_answer 3,
                        // the third match switches to pass, and later questions never switch back.
                        userCorrectAnswerCount++

                        if(userCorrectAnswerCount >= getCourseQuestionsResponse!!.total_pass_answer)
                        {
                            resultImage.setImageResource(R.drawable.ic_pass)
                            resultImage.scaleType = ImageView.ScaleType.FIT_XY
                            resultTextRedoTheTest.visibility = View.GONE
                            course_status = "1"
                        }
                    }
                }

                optionsObject.put("q_id", ansOption.q_id)
                optionsObject.put("answer", ansOption.answer)
                optionsArray.put(optionsObject)
            }

            // Each question becomes {options:[{q_id, answer}], id, question, correct_answer,
            // student_answer}, where student_answer is the matched option's q_id or 0.
            questionObject.put("options", optionsArray)
            questionObject.put("id", qus.id)
            questionObject.put("question", qus.question)
            questionObject.put("correct_answer", qus.correct_answer)
            questionObject.put("student_answer", given_ans_ID)
            jsonArrayData.put(questionObject)
        }

        // course_trans_id comes from getIntExtra with a default of 0, so this sends "0" when the
        // extra is absent.
        examPhotoUploadAPICall(course_trans_id.toString(), jsonArrayData.toString())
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

    override fun onResume() {
        super.onResume()
    }

    fun examPhotoUploadAPICall(course_trans_id: String, course_test_qna: String) {

        // When offline, it shows the dialog, and the dialog's button retries this same call with
        // the same arguments.
        val returnPopUp = VERIFYAVAILABLENETWORK()

        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                examPhotoUploadAPICall(course_trans_id, course_test_qna)
            }
            returnPopUp.alertDialog.show()
            return
        }
        showLoader(this@CourseResutlActivity)

        // The Uri's path is read as a local file path, so only a file-path Uri points at a real
        // file here.
        val file = File(this.profileImageUri!!.path)
        val preferences = getSharedPreferences("USER_DATA", MODE_PRIVATE)
        var map = HashMap<String, RequestBody>()

        Log.i("SO_ID",preferences.getInt("SO_ID",0).toString())
        Log.i("course_trans_id",course_trans_id)
        Log.i("course_test_qna",course_test_qna)
        Log.i("this.course_status",this.course_status)

        // Every form field is sent as text/plain. A missing SECRETKEY is sent as an empty string
        // and a missing SO_ID as "0".
        var secretKey = RequestBody.create(MediaType.parse("text/plain"), preferences.getString("SECRETKEY",""))
        var soId = RequestBody.create(MediaType.parse("text/plain"), preferences.getInt("SO_ID",0).toString())
        var courseTransId = RequestBody.create(MediaType.parse("text/plain"), course_trans_id)
        var courseStatus = RequestBody.create(MediaType.parse("text/plain"), this.course_status!!)
        var courseTestQna = RequestBody.create(MediaType.parse("text/plain"), course_test_qna)
        map.put("secretkey", secretKey)
        map.put("soid", soId)
        map.put("course_trans_id", courseTransId)
        map.put("course_status", courseStatus)
        map.put("course_test_qna", courseTestQna)

        val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
        // The photo goes in the "user_photo" part with the fixed filename photo.png, whatever the
        // file's actual type.
        val body = MultipartBody.Part.createFormData("user_photo", "photo.png", requestFile)

        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        // The network call runs on the io scheduler and the callbacks on the main thread, so the
        // loader and toasts touch the UI safely. The Disposable is kept so onStop can cancel the
        // call.
        disposable = apiInterface.callExam_photo_upload(body, map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response_1 ->

                    dismissLoader(this@CourseResutlActivity)
                    Log.i("response.body()", response_1?.body().toString())
                    val response = response_1.body()

                    // On Status 1 nothing more happens. Any other status, or a null body, shows
                    // the server message (which appears as "null" when absent).
                    if(response?.Status == 1)
                    {

                    }
                    else
                    {
                        Toast.makeText(applicationContext, response?.message.toString(), Toast.LENGTH_LONG).show()
                    }
                }, {

                    // Network or parsing errors end here and show a fixed message.
                    dismissLoader(this@CourseResutlActivity)
                    Toast.makeText(applicationContext, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                })

    }



    // Back navigation is disabled on the result screen.
    override fun onBackPressed() {
    }


    /**
     * Disposing here drops an upload still in flight when the screen stops, so its callbacks never
     * run.
     */
    override fun onStop() {
        super.onStop()
        disposable?.dispose()
        dismissLoader(this@CourseResutlActivity)
        System.gc()

    }

}
