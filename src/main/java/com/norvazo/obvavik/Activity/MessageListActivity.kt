/*
 * Shows the details of one job passed in through the launching intent and lets the user register
 * interest in it. On creation it first calls the read-message endpoint, and whether that call
 * succeeds or fails it then requests the job detail. The detail is stored in jobDetail, rendered
 * into the labels as HTML, and its posting image is loaded. The interested button asks for
 * confirmation, posts to the interested endpoint, and on success switches to an applied state and
 * shows a custom alert. All three calls build their request from the "jobid" extra and the SO_ID
 * and SECRETKEY entries of USER_DATA, and all share the one disposable field that onStop disposes.
 */
package com.norvazo.obvavik.Activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Model.SajobDetailRequest
import com.norvazo.obvavik.Model.SajobDetailResponse
import com.norvazo.obvavik.Model.SajobDetailResponseData
import com.norvazo.obvavik.Model.SoreadmsgRequest
import com.norvazo.obvavik.Model.SoreadmsgResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_message_list.*

import retrofit2.Response

import obvavik.mbinfoways.com.obvavik.Activity.BaseActivity
import obvavik.mbinfoways.com.obvavik.Activity.ImageViewZoomActivity

class MessageListActivity : BaseActivity() {

    /**
     * Holds only the latest subscription. The read call's handlers start the detail call, which
     * overwrites this field, so onStop cancels whichever request was started last.
     */
    private var disposable: Disposable? = null
    /**
     * Stays null until a detail response with Status 1 arrives. The image tap handler and the
     * rendering code read it.
     */
    private var jobDetail: SajobDetailResponseData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Details"
        // This one call also loads the job details, because both of its handlers go on to invoke
        // sajob_detailAPICall.
        soreadmsgAPICall()

        btnIamInterested.setOnClickListener {
            // The caller must supply COMPANY_NAME. If it is missing, the !! throws on tap, before
            // any dialog appears.
            val companyName: String = intent.getStringExtra("COMPANY_NAME")!!
            val builder = AlertDialog.Builder(this)
            builder.setTitle("OBVAVIK")
            builder.setMessage("Are you sure you want to apply for this job, HR Officer from $companyName will call you for Interview?")
            // Only "Yes" sends the interest request. "No" just lets the dialog close.
            builder.setPositiveButton("Yes") { dialog, id ->
                sointerestedAPICall()
            }
            builder.setNegativeButton("No") { dialog, id ->
            }
            builder.show()
        }

        // A missing extra reads as 0, which leaves the button active. Status 2 or 3 makes it green
        // and unclickable, 4 marks it taken, and any other value keeps the layout's defaults.
        val jobidUserStatus = intent.getIntExtra("jobidUserStatus", 0)
        when (jobidUserStatus) {
            0, 1 -> {
                btnIamInterested.visibility = View.VISIBLE
                btnIamInterested.isClickable = true
            }
            2, 3 -> {
                btnIamInterested.text = "Applied"
                // Both cases set "Applied" first, and status 3 then replaces it. For example, 2
                // ends as "Applied" and 3 ends as "You're Appointed".
                if(jobidUserStatus == 3) btnIamInterested.text = "You're Appointed"
                btnIamInterested.isClickable = false
                btnIamInterested.setBackgroundColor(resources.getColor(R.color.colorGreen))
            }
            4 -> {
                btnIamInterested.text = "Taken"
                btnIamInterested.isClickable = false
                btnIamInterested.setBackgroundColor(resources.getColor(R.color.colorIndicatior))
            }
        }

        // A missing jobid reads as 0. It is then shown as "JOB ID : 0" and sent as "0" in every
        // request below.
        val jobid = intent.getIntExtra("jobid", 0)
        txtJobId.text = "JOB ID : $jobid"

        imgDetailsJop.setOnClickListener {
            // This click only works after sajob_detailAPICall has succeeded. Until then
            // jobDetail is null and the tap does nothing.
            val imageUrlWithBaseURL = "http://www.acmejobs.example/" +  (jobDetail ?: return@setOnClickListener).post_img_path
            val myDrawable: BitmapDrawable = imgDetailsJop.drawable as BitmapDrawable
            // The zoom screen gets only the image address, built from the same base and
            // post_img_path that Picasso loads, not the bitmap already on screen.
            val intent = Intent(this, ImageViewZoomActivity::class.java)
            intent.putExtra("imageURL", imageUrlWithBaseURL)
            startActivity(intent)
        }
    }


    /**
     * Shows a one-button modal alert. Because setCancelable(false) is applied after show, back
     * presses and outside taps are ignored and only Ok closes it.
     */
    fun openPopUpForVelidation(message: String, title: String) {
        val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
        builder.setTitle(title)
        builder.setMessage(message)

        builder.setPositiveButton("Ok") { dialog, _ ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
        dialog.setCancelable(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar's up arrow just finishes this screen, so the user returns to whatever
            // launched it.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun soreadmsgAPICall() {
        // When statusOfNetWork is false, the returned dialog is shown and its button is wired to
        // dismiss it and rerun this method. The request is therefore sent only after a later check
        // passes.
        val getStatusOfNetWork = this@MessageListActivity.VERIFYAVAILABLENETWORK()
        if (getStatusOfNetWork.statusOfNetWork == false) {
            getStatusOfNetWork.button.setOnClickListener(View.OnClickListener { v: View? ->
                getStatusOfNetWork.alertDialog.dismiss()
                soreadmsgAPICall()
            })
            getStatusOfNetWork.alertDialog.show()
            return
        }
        // The success handler does not dismiss this loader. It stays up through the chained detail
        // call, whose handlers dismiss it.
        showLoader(this)
        val refId = intent.getIntExtra("jobid", 0)
        val mPrefsUserData = getSharedPreferences("USER_DATA", MODE_PRIVATE)
        // Every field is turned into a string through a template. A missing SO_ID becomes "0", and
        // jobid 42 becomes "42".
        val request = SoreadmsgRequest(
            "${mPrefsUserData.getInt("SO_ID", 0)}",
            "${mPrefsUserData.getString("SECRETKEY","")}",
            "$refId"
        )
        val apiClient = RetrofitApiClient.createService(ApiInterface::class.java)
        // subscribeOn applies to the whole chain wherever it sits. The request therefore runs on
        // the io scheduler while the handlers run on the main thread, which they need because they
        // touch views and show toasts.
        disposable = apiClient.callSoreadmsg(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response: Response<SoreadmsgResponse> ->
                val respomnse = response.body()
                // The job details are loaded whatever the read-status call returned; the error
                // handler below loads them too
                sajob_detailAPICall()
                // A failure only adds a toast, since the detail load has already started. With a
                // null body, the text reads "null (null)".
                if (respomnse == null || respomnse.Status != 1)
                    Toast.makeText(
                        applicationContext,
                        respomnse?.Message.toString() + " (" + respomnse?.ErrorNo + ')',
                        Toast.LENGTH_LONG
                    ).show()
            }, { error ->
                dismissLoader(this)
                Toast.makeText(applicationContext, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                // On error the loader is dismissed before the detail call starts, and that call
                // shows no loader of its own, so the details load without a spinner.
                sajob_detailAPICall()
            })
    }

    /**
     * Fetches the job detail and fills every label from it. It never calls showLoader itself and
     * relies on the loader that soreadmsgAPICall showed.
     */
    fun sajob_detailAPICall() {
        val getStatusOfNetWork = this@MessageListActivity.VERIFYAVAILABLENETWORK()
        if (getStatusOfNetWork.statusOfNetWork == false) {
            getStatusOfNetWork.button.setOnClickListener(View.OnClickListener { v: View? ->
                getStatusOfNetWork.alertDialog.dismiss()
                sajob_detailAPICall()
            })
            getStatusOfNetWork.alertDialog.show()
            return
        }
        val refId = intent.getIntExtra("jobid", 0)
        val mPrefsUserData = getSharedPreferences("USER_DATA", MODE_PRIVATE)
        val request = SajobDetailRequest(
            "${mPrefsUserData.getInt("SO_ID", 0)}",
            "${mPrefsUserData.getString("SECRETKEY","")}",
            "$refId"
        )
        val apiClient = RetrofitApiClient.createService(ApiInterface::class.java)
        disposable = apiClient.callSajob_detail(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response: Response<SajobDetailResponse> ->
                val respomnse = response.body()
                // Only a body with Status 1 replaces jobDetail. Otherwise jobDetail keeps its
                // earlier value, which is null on the first load, and the image tap does nothing.
                if (respomnse != null && respomnse.Status == 1) {
                    jobDetail = respomnse.data
                    Log.i("soreadmsgRespomnseData", jobDetail!!.sa_company_name)

                    setTextInLabel(lblJobTitle, "\uD83E\uDD35 <B>${jobDetail!!.sa_company_name}</B> \uD83E\uDD35" )
                    setTextInLabel(lblJobTitle, "<B>${jobDetail!!.sa_company_name}</B>" )
                    setTextInLabel(lblJobGrad, "\uD83E\uDD49 <B>Grade ${jobDetail!!.company_grade}</B>" )
                    setTextInLabel(lblDetailsOfficer, "\uD83D\uDD7A <B>OFFICER :</B> ${jobDetail!!.employment_type}" )
                    setTextInLabel(lblDetailsFor, "\uD83E\uDD41 <B>FOR :</B> ${jobDetail!!.for_day}" )
                    setTextInLabel(lblDetailsShift, "\uD83C\uDF9F <B>SHIFT :</B> ${jobDetail!!.shift}" )
                    setTextInLabel(lblDetailsPWMGrade, "\uD83C\uDF96 <B>PWM Grade :</B> ${jobDetail!!.pwm_grade}" )
                    setTextInLabel(lblDetailsLocation, "\uD83D\uDCCD <B>Location :</B>" )
                    // A template turns a null field into the text "null", which is then listed as
                    // one item. For "East,West" the label receives "- East<br>- West".
                    setTextInLabel(lblDetailsLocationDetails, makeListFromString("${jobDetail!!.location_area}"))
                    // A null assignment_type hides both assignment-name rows. Any other value
                    // fills and shows them.
                    if (jobDetail!!.assignment_type != null) {
                        setTextInLabel(lblAssignmentType, "\uD83D\uDCCD <B>Assignment Name/Location :</B>")
                        setTextInLabel(lblAssignmentTypeValue, "${jobDetail!!.assignment_type}")
                        lblAssignmentType.visibility = View.VISIBLE
                        lblAssignmentTypeValue.visibility = View.VISIBLE
                    } else {
                        lblAssignmentType.visibility = View.GONE
                        lblAssignmentTypeValue.visibility = View.GONE
                    }

                    setTextInLabel(lblDetailsAssignment, "\uD83D\uDCD2 <B>Assignment Type :</B>" )
                    // A null company_assignment is shown as a single dash item.
                    // makeListFromString("   -") returns "-    -", which HTML collapses to "- -".
                    if (jobDetail!!.company_assignment != null)
                        setTextInLabel(lblDetailsAssignmentDetails, makeListFromString("${jobDetail!!.company_assignment}"))
                    else
                        setTextInLabel(lblDetailsAssignmentDetails, makeListFromString("   -"))

                    setTextInLabel(lblDetailPsositionFor, "\uD83C\uDDF9\uD83C\uDDF7 <B>Position For :</B> ${jobDetail!!.position_for}" )
                    setTextInLabel(lblDetailNotification, "\uD83D\uDD14 <B>Notification :</B> ${jobDetail!!.plrd_notification}" )
                    setTextInLabel(lblDetailsJobScope, "\uD83D\uDCE2 <B>Job Scope :</B>" )
                    setTextInLabel(lblDetailsJobScopeDetails, makeListFromString("${jobDetail!!.job_scope}"))
                    setTextInLabel(lblDetailsDressCode, "\uD83E\uDDE5 <B>Dress Code :</B>" )
                    setTextInLabel(lblDetailsDressCodeDetails, makeListFromString("${jobDetail!!.attire}"))
                    setTextInLabel(lblDetailsSalaryPay, "\uD83D\uDCB2 <B>Salary/Pay (S$) :</B> ${jobDetail!!.pay_salary}" )
                    setTextInLabel(lblDetailsBenefits, "\uD83D\uDC6A <B>Benefits :</B>" )
                    setTextInLabel(lblDetailsBenefitsDetails, makeListFromString("${jobDetail!!.benefits}"))
                    setTextInLabel(lblDetailsWSQCourse, "\uD83D\uDCC2 <B>WSQ Course :</B>" )
                    setTextInLabel(lblDetailsWSQCourseDetails, makeListFromString("${jobDetail!!.pwm_certifciates}"))
                    setTextInLabel(lblDetailsRemarks, "\uD83D\uDCDE <B>Remarks :</B> ${jobDetail!!.remarks}" )
                    setTextInLabel(lblDetailsPoweredbySAPortal, "<B>Powered by Acme Jobs </B>" )
                    setTextInLabel(lblDetailsPoweredbySAPortalDetails, "<B>http://www.acmejobs.example</B>" )

                    // Picasso shows the placeholder until the download finishes and keeps it if
                    // the load fails. The image tap handler rebuilds the same URL.
                    val imageUrlWithBaseURL = "http://www.acmejobs.example/" + jobDetail!!.post_img_path
                    Picasso.get().load(imageUrlWithBaseURL).placeholder(R.drawable.ic_placeholder)
                        .into(imgDetailsJop)

                    dismissLoader(this)
                } else {
                    // This branch reads the lowercase message field, while the other handlers use
                    // Message. A null body shows "null".
                    Toast.makeText(
                        applicationContext,
                        respomnse?.message.toString(),
                        Toast.LENGTH_LONG
                    ).show()

                    dismissLoader(this)
                }
            }, { error ->
                dismissLoader(this)
                Toast.makeText(applicationContext, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
            })
    }

    /**
     * Html.fromHtml turns the <B> and <br> tags used by the callers into styled spans. The
     * SPANNABLE buffer type keeps those spans in the TextView.
     */
    fun setTextInLabel(label: TextView, string: String) {
        label.setText(Html.fromHtml(string), TextView.BufferType.SPANNABLE)
    }

    // Turns a comma separated text into HTML lines, each starting with "- "
    fun makeListFromString(string: String): String {
        // Every comma after the first item becomes ",- ", so splitting on commas leaves each later
        // item already starting with "- ". For "a,b" the result is ["a", "- b"].
        val newData: String = string.replace(",", ",- ")
        val items: List<String> = newData.split(",")

        // The prefix adds "- " only in front of the first item. With more than 100 items, the rest
        // are dropped, and because truncated is empty the text ends with a trailing "<br>".
        return items.joinToString(
            separator = "<br>",
            prefix = "- ",
            postfix = "",
            limit = 100,
            truncated = ""
        )
    }

    /**
     * Sends the interest request using the same three-field request type as the read call. It
     * shows its own loader and retries through the same offline dialog pattern.
     */
    fun sointerestedAPICall() {
        val getStatusOfNetWork = this@MessageListActivity.VERIFYAVAILABLENETWORK()
        if (getStatusOfNetWork.statusOfNetWork == false) {
            getStatusOfNetWork.button.setOnClickListener(View.OnClickListener { v: View? ->
                getStatusOfNetWork.alertDialog.dismiss()
                sointerestedAPICall()
            })
            getStatusOfNetWork.alertDialog.show()
            return
        }
        showLoader(this)
        val refId = intent.getIntExtra("jobid", 0)
        val mPrefsUserData = getSharedPreferences("USER_DATA", MODE_PRIVATE)
        val request = SoreadmsgRequest(
            "${mPrefsUserData.getInt("SO_ID", 0)}",
            "${mPrefsUserData.getString("SECRETKEY","")}",
            "$refId"
        )
        val apiClient = RetrofitApiClient.createService(ApiInterface::class.java)
        disposable = apiClient.callSointerested(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response: Response<SoreadmsgResponse> ->
                Log.i("response.body()::", "${response.body()}")
                val res = response.body()
                // On Status 1 the button gets the same applied look as status 2 at startup, and
                // the server's UPDATED text is shown in the custom alert. Any other result shows
                // status, message and error number in a toast.
                if (res != null && res.Status == 1) {
                    val data = res.data
                    btnIamInterested.text = "Applied"
                    btnIamInterested.isClickable = false
                    btnIamInterested.setBackgroundColor(resources.getColor(R.color.colorGreen))
                    openLocalAlertMessage(data.UPDATED, R.drawable.ic_job_posting_alert)
                } else
                    Toast.makeText(applicationContext, res?.Status.toString() + " :: " + res?.Message + " (" + res?.ErrorNo + ')', Toast.LENGTH_LONG).show()
                // The loader is dismissed after either branch, so it never outlives the response.
                dismissLoader(this)
            }, { error ->
                dismissLoader(this)
                Toast.makeText(applicationContext, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
            })
    }

    /**
     * Disposing here stops a late response from reaching the handlers, which touch views, after
     * the screen has stopped. It also removes any loader that is still visible.
     */
    override fun onStop() {
        super.onStop()
        if (disposable != null)
            disposable!!.dispose()
        dismissLoader(this)
        System.gc()
    }

    /**
     * Builds a dialog from the alert_dialog layout, showing the given drawable and text. It is not
     * cancelable and the builder has no buttons, so the layout's own Ok button is the only way to
     * close it.
     */
    fun openLocalAlertMessage(message: String, image: Int) {
        val context: Context = this
        val alertDialogBuilder = AlertDialog.Builder(context,R.style.MyDialogTheme)
        alertDialogBuilder.setTitle("")
        val customLayout: View = LayoutInflater.from(context)
            .inflate(R.layout.alert_dialog, null)

        val imgNotificationImage = customLayout.findViewById<ImageView>(R.id.imgNotificationImage)
        val lblNotificationText = customLayout.findViewById<TextView>(R.id.lblNotificationText)
        val alertDialogOk = customLayout.findViewById<Button>(R.id.alertDialogOk)
        imgNotificationImage.setImageDrawable(
            ContextCompat.getDrawable(
                applicationContext,
                image
            )
        )
        lblNotificationText.text = message
        alertDialogBuilder.setView(customLayout)
        alertDialogBuilder.setCancelable(false)

        // create alert dialog
        val alertDialog = alertDialogBuilder.create()
        // The listener is attached after create() so it can refer to the dialog it dismisses.
        alertDialogOk.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }
}
