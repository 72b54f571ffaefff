/*
 * Shows one course's details, built from the extras of the Intent that opened this screen, and
 * lets the user open further screens for that course. onCreate reads the extras into local values,
 * wraps them in an ELearningModel, loads the course image from a fixed host plus the stored path,
 * and fills three text views. The PPT, video and checklist images each pass the same eight model
 * fields, under the same keys they were read from, to their target activity. The start button
 * instead copies the whole incoming extras bundle. The action-bar Up item closes the screen.
 */
package com.norvazo.obvavik.Activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import com.norvazo.obvavik.Model.ELearningModel
import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_course_details.*

import obvavik.mbinfoways.com.obvavik.Activity.BaseActivity

class CourseDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_details)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Course"
        btnStartCD.setOnClickListener(View.OnClickListener {
            val intent = Intent(this@CourseDetailsActivity, CourseVideoActivity::class.java)
            // putExtras copies every extra of the incoming Intent, including keys this screen
            // never reads, so CourseVideoActivity gets exactly what this screen received.
            intent.putExtras(getIntent())
            startActivity(intent)
        })
         var course_id : Int?
        var sa_company_name : String
        var course_name : String
        var course_desc : String
        var course_duration : String
        var course_image_path : String
        var so_login_id : Int?

         course_id = getIntent().getIntExtra("course_id",0)
         // Each string extra must be present: getStringExtra returns null for a missing key, and
         // assigning that platform value to a non-null String throws here.
         sa_company_name = getIntent().getStringExtra("sa_company_name")
         course_name = getIntent().getStringExtra("course_name")
         course_desc = getIntent().getStringExtra("course_desc")
         course_duration = getIntent().getStringExtra("course_duration")
         course_image_path = getIntent().getStringExtra("course_image_path")
         // The login id is read under the key so_login_id_fk, and the click handlers send it back
         // under that same key.
         so_login_id = getIntent().getIntExtra("so_login_id_fk",0)

         // The transaction id is read apart from the other fields but is still passed into the
         // model and forwarded like them.
         var course_trans_id:Int=getIntent().getIntExtra("course_trans_id",0)

        val course : ELearningModel = ELearningModel(sa_company_name,course_id,course_trans_id,course_name,course_desc,course_duration,course_image_path,so_login_id)
        // The stored path is appended straight after the host's trailing slash, so a path of
        // images/c1.png gives the host followed by images/c1.png.
        val imageURL  = "http://www.training.example/"+course.course_image_path
        // Picasso loads the image asynchronously and shows ic_placeholder until the download
        // finishes or fails.
        Picasso.get().load(imageURL).placeholder(R.drawable.ic_placeholder).into(imgCDCourseImage)
        imgCDCourseImage.scaleType = ImageView.ScaleType.FIT_CENTER
        textViewCDCourseName.text = course.course_name
        textViewCDCourseTime.text = course.course_duration
        textViewCDCourseDetail.text = course.course_desc

        imgPPTCD.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The same eight keys that onCreate reads are sent on, so the target screen can
                // rebuild an identical model.
                val intent = Intent(this@CourseDetailsActivity, PPTActivity::class.java)
                intent.putExtra("course_id", course.course_id)
                intent.putExtra("sa_company_name", course.sa_company_name)
                intent.putExtra("course_trans_id",course.course_trans_id)
                intent.putExtra("course_name", course.course_name)
                intent.putExtra("course_desc", course.course_desc)
                intent.putExtra("course_duration", course.course_duration)
                intent.putExtra("course_image_path", course.course_image_path)
                intent.putExtra("so_login_id_fk", course.so_login_id_fk)
                startActivity(intent)
            }

        })

        imgVideoCD.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val intent = Intent(this@CourseDetailsActivity, CourseVideoActivity::class.java)
                intent.putExtra("course_id", course.course_id)
                intent.putExtra("sa_company_name", course.sa_company_name)
                intent.putExtra("course_trans_id",course.course_trans_id)
                intent.putExtra("course_name", course.course_name)
                intent.putExtra("course_desc", course.course_desc)
                intent.putExtra("course_duration", course.course_duration)
                intent.putExtra("course_image_path", course.course_image_path)
                intent.putExtra("so_login_id_fk", course.so_login_id_fk)
                startActivity(intent)
            }

        })

        imgCheckListCD.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {


                // The checklist image opens Start_CourseActivity with the same eight extras as the
                // PPT and video screens.
                val intent = Intent(this@CourseDetailsActivity, Start_CourseActivity::class.java)
                intent.putExtra("course_id", course.course_id)
                intent.putExtra("sa_company_name", course.sa_company_name)
                intent.putExtra("course_trans_id",course.course_trans_id)
                intent.putExtra("course_name", course.course_name)
                intent.putExtra("course_desc", course.course_desc)
                intent.putExtra("course_duration", course.course_duration)
                intent.putExtra("course_image_path", course.course_image_path)
                intent.putExtra("so_login_id_fk", course.so_login_id_fk)
                startActivity(intent)
            }

        })

    }

    override fun onStop() {
        super.onStop()
        // This only asks the runtime to collect garbage once the screen is hidden, and the runtime
        // may ignore the request.
        System.gc()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up button closes this screen
                this.finish()
                return true
            }
        }

        // Any item other than Up is left to the superclass.
        return super.onOptionsItemSelected(item)
    }
}
