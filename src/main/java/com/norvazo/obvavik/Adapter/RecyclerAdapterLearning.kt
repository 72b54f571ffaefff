/*
 * Shows e-learning courses as rows and opens course screens from them. The adapter passes each
 * course and the fragment to ViewHolder.bindItems. bindItems fills the texts, loads the cover
 * image and sets four tap targets: the PPT, video and checklist icons and the whole row. Each
 * target starts a different activity with the same eight course extras. get_course_slidesAPICall
 * checks the network through the host HomeActivity, then fetches the course's slide paths with
 * Retrofit on an io thread and shows them as images in a zoomable slider dialog. Its subscription
 * is kept in disposable, which the detach listener disposes.
 */
package com.norvazo.obvavik.Adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Activity.CourseDetailsActivity
import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Activity.PPTActivity
import com.norvazo.obvavik.Activity.Start_CourseActivity
import com.norvazo.obvavik.Fragment.E_LearningFragment
import com.norvazo.obvavik.Model.ELearningModel
import com.norvazo.obvavik.Model.GetCourseSlidesRequest
import com.norvazo.obvavik.Model.GetCourseSlidesResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.kodmap.app.library.PopopDialogBuilder
import com.kodmap.app.library.constant.ScaleType
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

import obvavik.mbinfoways.com.obvavik.Activity.CourseVideoNewActivity

/**
 * eLearningFragment is passed through to every bind. The slides call casts its activity to
 * HomeActivity with `as`, so any other host throws ClassCastException there.
 */
class RecyclerAdapterLearning(val courseList: ArrayList<ELearningModel>,val eLearningFragment:E_LearningFragment) : RecyclerView.Adapter<RecyclerAdapterLearning.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false so RecyclerView attaches the row itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_e_learning, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val content: ELearningModel = courseList[position]
        // Every row gets the same fragment reference together with its own course.
        holder.bindItems(content,eLearningFragment)
    }

    override fun getItemCount(): Int {
        return courseList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the latest slides subscription. Each call overwrites it, so detach disposes only
         * the most recent one.
         */
        private var disposable: Disposable? = null

        init {
            // The row leaves the window when its screen closes, and its slides request is
            // cancelled then.
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) { disposable?.dispose() }
            })
        }

        /**
         * Runs on every bind and reassigns all four listeners, so a recycled holder opens screens
         * for the course it now shows.
         */
        fun bindItems(course: ELearningModel,eLearningFragment:E_LearningFragment) {

            val sa_company_name = itemView.findViewById(R.id.txtCourseCompanyName) as TextView
            val course_name = itemView.findViewById(R.id.textViewCourseName) as TextView
            val course_duration = itemView.findViewById(R.id.textViewCourseTime) as TextView
            val course_desc = itemView.findViewById(R.id.textViewCourseDetails) as TextView
            val course_image_path = itemView.findViewById(R.id.imgCourseImage) as ImageView
            val pptImageCourse = itemView.findViewById(R.id.imgPPT) as ImageView
            val videoImgCourse = itemView.findViewById(R.id.imgVideo) as ImageView
            val checkListImgCourse = itemView.findViewById(R.id.imgCheckList) as ImageView

            sa_company_name.text = course.sa_company_name
            course_name.text = course.course_name
            course_duration.text = course.course_duration
            course_desc.text = course.course_desc

            // The cover URL is the fixed base address followed by the course's stored image path.
            val courseImagePath = "http://www.portal.example/" + course.course_image_path
            Picasso.get()
                .load(courseImagePath)
                .placeholder(R.drawable.ic_placeholder)
                .into(course_image_path);


            // The PPT icon opens PPTActivity. All four handlers send the same eight extras under
            // keys named after the model fields, and only the target activity differs.
            pptImageCourse.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(v: android.view.View) {

                    val intent = Intent(itemView.context, PPTActivity::class.java)
                    intent.putExtra("course_id", course.course_id)
                    intent.putExtra("sa_company_name", course.sa_company_name)
                    intent.putExtra("course_trans_id", course.course_trans_id)
                    intent.putExtra("course_name", course.course_name)
                    intent.putExtra("course_desc", course.course_desc)
                    intent.putExtra("course_duration", course.course_duration)
                    intent.putExtra("course_image_path", course.course_image_path)
                    intent.putExtra("so_login_id_fk", course.so_login_id_fk)
                    itemView.context.startActivity(intent)
                }
            })

            // The video icon opens CourseVideoNewActivity with the same extras.
            videoImgCourse.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(v: android.view.View) {
                    val intent = Intent(itemView.context, CourseVideoNewActivity::class.java)
                    intent.putExtra("course_id", course.course_id)
                    intent.putExtra("sa_company_name", course.sa_company_name)
                    intent.putExtra("course_trans_id", course.course_trans_id)
                    intent.putExtra("course_name", course.course_name)
                    intent.putExtra("course_desc", course.course_desc)
                    intent.putExtra("course_duration", course.course_duration)
                    intent.putExtra("course_image_path", course.course_image_path)
                    intent.putExtra("so_login_id_fk", course.so_login_id_fk)
                    itemView.context.startActivity(intent)
                }
            })

            // The checklist icon opens Start_CourseActivity with the same extras.
            checkListImgCourse.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(v: android.view.View) {
                    val intent = Intent(itemView.context, Start_CourseActivity::class.java)
                    intent.putExtra("course_id", course.course_id)
                    intent.putExtra("sa_company_name", course.sa_company_name)
                    intent.putExtra("course_trans_id", course.course_trans_id)
                    intent.putExtra("course_name", course.course_name)
                    intent.putExtra("course_desc", course.course_desc)
                    intent.putExtra("course_duration", course.course_duration)
                    intent.putExtra("course_image_path", course.course_image_path)
                    intent.putExtra("so_login_id_fk", course.so_login_id_fk)
                    itemView.context.startActivity(intent)
                }
            })

            // A tap elsewhere on the row opens CourseDetailsActivity. The icons have their own
            // listeners, so they take their own taps and do not trigger this one.
            itemView.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(v: android.view.View) {
                    val intent = Intent(itemView.context, CourseDetailsActivity::class.java)
                    intent.putExtra("course_id", course.course_id)
                    intent.putExtra("sa_company_name", course.sa_company_name)
                    intent.putExtra("course_trans_id", course.course_trans_id)
                    intent.putExtra("course_name", course.course_name)
                    intent.putExtra("course_desc", course.course_desc)
                    intent.putExtra("course_duration", course.course_duration)
                    intent.putExtra("course_image_path", course.course_image_path)
                    intent.putExtra("so_login_id_fk", course.so_login_id_fk)
                    itemView.context.startActivity(intent)
                }
            })
        }

        /**
         * Order of steps: network check, loader, request with the stored credentials, then either
         * the slide dialog or a toast.
         */
        fun get_course_slidesAPICall(courseID: Int,eLearningFragment:E_LearningFragment) {
            val returnPopUp = (eLearningFragment.activity as HomeActivity).VERIFYAVAILABLENETWORK()
            // When offline, the dialog's button dismisses the dialog and calls this method again
            // with the same arguments. The retry repeats the network check and shows the dialog
            // again while still offline.
            if (!returnPopUp.statusOfNetWork) {
                // Dialog
                returnPopUp.button.setOnClickListener { v ->
                    returnPopUp.alertDialog.dismiss()
                    get_course_slidesAPICall(courseID,eLearningFragment)
                }
                returnPopUp.alertDialog.show()
            } else {
                // The loader is dismissed in both the success and the error consumer, so it closes
                // whichever way the request ends.
                showLoader(itemView.context)

                // A missing SO_ID is read as 0 and sent as "0", and a missing SECRETKEY is read
                // with the empty default and sent as it is.
                val preferences = itemView.context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

                val service = RetrofitApiClient.createService(ApiInterface::class.java).callget_course_slides(
                    GetCourseSlidesRequest(preferences.getInt("SO_ID", 0).toString()
                        ,preferences.getString("SECRETKEY","").toString(),
                        courseID.toString()))


                // subscribeOn(io) runs the network call off the main thread, and observeOn(main)
                // lets the consumers touch views and show dialogs.
                disposable = service.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<Response<GetCourseSlidesResponse>> { response ->
                        dismissLoader()
                        val model = response.body()
                        // Only Status 1 with a non-null body takes the dialog path. Any other
                        // status, or a null body from an HTTP error, goes to the toast.
                        if (model != null && model.Status == 1) {

                            val course_presentation: String = model.data.course_presentation
                            // course_presentation holds paths separated by semicolons. For
                            // example, "a.png;b.png" gives two entries, and each gets the base
                            // address as a prefix.
                            var pptImages: List<String> = course_presentation.split(";")
                            var imageArray = ArrayList<String>()
                            for (images in pptImages) {
                                imageArray.add("http://www.portal.example/"+images)
                            }


                            // Builds a slider dialog over imageArray with thumbnails, fit-centre
                            // scaling and zoom, and shows it at once on the main thread.
                            PopopDialogBuilder(itemView.context)
                                .setList(imageArray)
                                .setHeaderBackgroundColor(R.color.colorFirstColor)
                                .setDialogBackgroundColor(R.color.color_dialog_bg)
                                .setCloseDrawable(R.drawable.ic_close_white_24dp)
                                .setDialogStyle(R.style.DialogStyle)
                                .showThumbSlider(true)
                                .setSliderImageScaleType(ScaleType.FIT_CENTER)
                                .setSelectorIndicator(R.drawable.ic_profile)
                                .setIsZoomable(true)
                                .build()
                                .show()


                        } else {
                            // When the body is null, model?.message gives null and toString()
                            // turns it into the text "null", which the toast shows.
                            Toast.makeText(itemView.context, model?.message.toString(), Toast.LENGTH_LONG).show()
                        }
                    }, Consumer<Throwable> { throwable ->
                        dismissLoader()
                    })

            }
        }





    }
}
