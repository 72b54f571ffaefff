/*
 * Shows one multiple-choice question per screen and chains a new instance of itself for each
 * following question, then opens the result screen after the last one. Every screen receives the
 * whole parcelled question response in the "question1" bundle, plus "pos", the answers given so
 * far in "givenAnswer", "profileImageUri" and the two course ids, and passes them all on. onCreate
 * reads these extras and has addRadioButtons draw the question at pos. A tapped option sets
 * ansTaxt, which the Next handler requires before it records the answer and forwards everything.
 * Back is ignored, so the only ways out are Next and the action bar home button.
 */
package com.norvazo.obvavik.Activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Model.GetCourseQuestionsResponse
import com.norvazo.obvavik.Model.GetCourseQuestionsResponseData
import com.norvazo.obvavik.R

import obvavik.mbinfoways.com.obvavik.Activity.BaseActivity

class QuestionActivity : BaseActivity() {

    /**
     * Answers collected so far, one per earlier question in question order; stays null on the
     * first question until Next is pressed.
     */
    var ansTaxtArray: ArrayList<String>? = null
    /**
     * Text of the option the user tapped; it stays null until a radio button is clicked, which is
     * what the Next handler checks.
     */
    var ansTaxt: String? = null
    var questionList: ArrayList<GetCourseQuestionsResponseData>? = null
    var getCourseQuestionsResponse: GetCourseQuestionsResponse? = null
    /**
     * Zero-based index into questionList of the question on this screen; it defaults to 0 when the
     * extra is absent.
     */
    var pos: Int? = null
    var profileImageUri: String? = null
    var course_trans_id: Int? = null
    var course_id: Int? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_question)

        val actionBar = this.getSupportActionBar()
        if (actionBar != null) {
            actionBar.setTitle("Question")
        }

        // The bundle and its "question" parcelable must be present, because the !! reads below
        // throw a NullPointerException without them.
        val bundle = intent.getBundleExtra("question1")
        course_id = intent.getIntExtra("course_id",0)
        course_trans_id = intent.getIntExtra("course_trans_id",0)
        pos = intent.getIntExtra("pos", 0)

        getCourseQuestionsResponse = bundle.getParcelable<Parcelable>("question") as GetCourseQuestionsResponse?
        questionList = getCourseQuestionsResponse!!.data
        Log.i("count",getCourseQuestionsResponse!!.data.size.toString())
        profileImageUri = intent.getStringExtra("profileImageUri")

        pos = intent.getIntExtra("pos", 0)

         // Earlier answers are only read after the first question; at pos 0 the list stays null
         // and the Next handler creates an empty one.
         if (intent.getIntExtra("pos", 0) > 0) {
            ansTaxtArray = intent.getStringArrayListExtra("givenAnswer")
        }

        // pos must be a valid index into questionList or this call throws.
        addRadioButtons(questionList!![pos!!])

        findViewById<Button>(R.id.btnNextQuestion).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View) {

                if(ansTaxtArray == null)
                {
                    ansTaxtArray = ArrayList<String>()
                }

                if(ansTaxt == null) {
                    Toast.makeText(this@QuestionActivity,"Select the answer before pressing next button",Toast.LENGTH_LONG).show()
                    return
                }

                // The list keeps the answers of the questions before this one and gets this
                // screen's answer at index pos, so a second Next or a return to this question
                // replaces it. The result screen reads it by position.
                ansTaxtArray = ArrayList(ansTaxtArray!!.take(pos!!))
                ansTaxtArray!!.add(ansTaxt.toString())

                Log.i("Selected",ansTaxt)

                // This is the last-question test. With 5 questions, pos 4 gives 5 <= 5, so the
                // result screen gets pos 5 and five answers. With pos 3, 5 <= 4 is false, so the
                // next question screen opens at pos 4.
                if(getCourseQuestionsResponse!!.data.size <= pos!! + 1)
                {
                    val resultIntent = Intent(this@QuestionActivity, CourseResutlActivity::class.java)
                    val b = Bundle()
                    b.putParcelable("question", getCourseQuestionsResponse)
                    resultIntent.putExtra("question1", b)
                    resultIntent.putExtra("pos", pos!! + 1)
                    resultIntent.putExtra("givenAnswer", ansTaxtArray)
                    resultIntent.putExtra("profileImageUri", profileImageUri)
                    resultIntent.putExtra("course_id", course_id!!)
                    resultIntent.putExtra("course_trans_id", course_trans_id!!)
                    startActivity(resultIntent)
                }
                else
                {
                    // The same parcelled response goes to every screen in the chain, so each one
                    // can index the full question list.
                    val bundle = Bundle()
                    bundle.putParcelable("question", getCourseQuestionsResponse)
                    val questionIntent = Intent(this@QuestionActivity, QuestionActivity::class.java)
                    questionIntent.putExtra("question1", bundle)
                    questionIntent.putExtra("pos", pos!! + 1)
                    questionIntent.putExtra("givenAnswer", ansTaxtArray)
                    questionIntent.putExtra("profileImageUri", profileImageUri)
                    questionIntent.putExtra("course_id", course_id!!)
                    questionIntent.putExtra("course_trans_id", course_trans_id!!)
                    startActivity(questionIntent)
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.getItemId()) {

            android.R.id.home -> {

                // app icon in action bar clicked; close this screen
                finish()
                return true
            }

        }

        return super.onOptionsItemSelected(item)

    }

    /**
     * Fills the counter, number and question text views, then adds a vertical RadioGroup with one
     * button per option to answerView. Each button's click listener stores that option's text in
     * ansTaxt.
     */
    fun addRadioButtons(question: GetCourseQuestionsResponseData) {

        val radioGroup = RadioGroup(this)

        radioGroup.orientation = LinearLayout.VERTICAL

        // The counter is 1-based: pos 2 of 7 questions shows "  3 / 7".
        findViewById<TextView>(R.id.txtQuestionCount).text = "  "+(pos!! + 1)+" / "+questionList!!.size.toString()
        findViewById<TextView>(R.id.txtQuestionNumber).text = "  "+(pos!! + 1)+")."
        findViewById<TextView>(R.id.txtQuestion).text = " " + question.question

        var ansOptions  = question.options

        // The loop runs from 1 to size and reads index i-1. An empty options list adds no buttons,
        // so ansTaxt stays null and Next only shows the toast.
        for (i in 1..ansOptions.size) {
            val rdbtn = RadioButton(this)
            rdbtn.id = View.generateViewId()
            rdbtn.text  = ansOptions[i-1].answer.toString()

            rdbtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The option's display text is stored, not its index, so the result screen
                    // receives answer text.
                    ansTaxt = rdbtn.text.toString()
                    Log.i("Selected",ansTaxt)
                }
            })
            radioGroup.addView(rdbtn)
        }

        val answerView=findViewById<LinearLayout>(R.id.answerView)
        answerView.addView(radioGroup)
    }

    /**
     * Back presses are swallowed so the user cannot step back through the question chain;
     * onOptionsItemSelected still finishes the screen on home.
     */
    override fun onBackPressed() {
        return
    }

    override fun onStop() {
        super.onStop()
        System.gc()
    }
}
