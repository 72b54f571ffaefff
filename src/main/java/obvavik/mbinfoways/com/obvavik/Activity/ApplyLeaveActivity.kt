/*
 * Lets the user pick one or more calendar days and a leave type, confirm them, and submit a leave
 * application. onCreate sets up the multi-select calendar and the submit button, then loads the
 * leave types into leaveTypeArrayList and the spinner. The spinner's selected position is used as
 * an index into leaveTypeArrayList by the confirmation dialog and by the submit request, so the
 * two must stay in the same order. Both network calls read SO_ID and SECRETKEY from the
 * "USER_DATA" preferences, offer a retry popup when offline, and act only on a response with
 * Status 1.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Model.LeaveTypeRequest
import com.norvazo.obvavik.Model.LeaveTypeResponseData
import com.norvazo.obvavik.Model.PutApplyLeaveRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_apply_leave.*

class ApplyLeaveActivity : BaseActivity() {

    // Holds the subscription of the most recent API call; each call to either API method
    // overwrites it.
    private lateinit var disposable: Disposable
    // Replaced by the leave type response, in the same order as the spinner entries, so spinner
    // position i maps to element i.
    var leaveTypeArrayList = ArrayList<LeaveTypeResponseData>()
    // Read from the "SA_ID" intent extra and sent in the apply request.
    var SA_ID: String? = null
    // Read from the "tapPos" intent extra; 0 when the extra is absent.
    var tapPos:Int?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_leave)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Apply Leave"

        SA_ID = intent.getStringExtra("SA_ID")
        tapPos = intent.getIntExtra("tapPos",0)
        // Multiple selection allows non-adjacent days, and the size of selectedDates is the number
        // of leave days.
        calanderLeave.selectionMode = MaterialCalendarView.SELECTION_MODE_MULTIPLE
        // Recounts the whole selection on every toggle, so selecting three days and then
        // deselecting one shows "2 Day Leave Selected".
        calanderLeave.setOnDateChangedListener { widget, date, selected ->
            txtLeaveCount.text = calanderLeave.selectedDates.size.toString() + " Day Leave Selected"
        }
        btnSubmitLeave.setOnClickListener {

            // Blocks submission when no day is selected.
            if (calanderLeave.selectedDates.size <= 0) {
                Toast.makeText(this, "Please select date for leave first.", Toast.LENGTH_SHORT).show()
            } else if (spinnerLeave.selectedItemPosition < 0) {
                // No leave type is loaded yet, or the load failed, so there is none to apply for.
                Toast.makeText(this, "Please select leave type first.", Toast.LENGTH_SHORT).show()
            } else {
                var arrayOfDate: ArrayList<String> = ArrayList()

                // Formats each date as day/month/year with no zero padding, so the fifth day of
                // the third month becomes "5/3/" followed by the year.
                for (iCount in 0..(calanderLeave.selectedDates.size - 1)) {
                    arrayOfDate.add(
                            calanderLeave.selectedDates[iCount].date.dayOfMonth.toString() + "/" +
                                    calanderLeave.selectedDates[iCount].date.monthValue.toString() + "/" +
                                    calanderLeave.selectedDates[iCount].date.year.toString()
                    )
                }
                var strLable = "Leave Status Code" + leaveTypeArrayList[spinnerLeave.selectedItemPosition].leave_status_code+"  Selected SA_ID is "+SA_ID +"  Selected Dates  " + arrayOfDate.joinToString()

                // The same formatted strings are shown in the dialog and, if confirmed, sent in
                // the request.
                conformationPopup(arrayOfDate)
            }
        }
         getLeave_TypeAPICall()
    }

    // Shows the chosen leave title and the dates. NO only closes the dialog, while YES submits the
    // dates joined with ", " (the joinToString default) into one string.
    fun conformationPopup(arrayOfDate: ArrayList<String>) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this,R.style.MyDialogTheme)
        builder.setTitle("Are you sure you want to Apply for leave?")
        // Html.fromHtml turns the <br/> tags into line breaks; the title is read from the list at
        // the spinner's current position.
        builder.setMessage(Html.fromHtml("<br/> ${leaveTypeArrayList[spinnerLeave.selectedItemPosition].leave_title} <br/><br/> ${arrayOfDate.joinToString()}"))
        builder.setNeutralButton("NO") { dialog, which ->

        }
        builder.setPositiveButton("YES") { dialog, which ->
            dialog.dismiss()
            getPut_Apply_LeaveAPICall(arrayOfDate.joinToString())
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }
    // When offline, the popup button dismisses the popup and calls this method again; otherwise it
    // requests the leave types with SO_ID and SECRETKEY.
    fun getLeave_TypeAPICall() {

        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) { // if network  not availabe it will show popup
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                getLeave_TypeAPICall()
            }
            returnPopUp.alertDialog.show()

        } else {

            showLoader(this)
            // Missing preferences fall back to SO_ID 0 and SECRETKEY "".
            val prefs =   getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val authenticationObservable = RetrofitApiClient.createService(ApiInterface::class.java)
                    .callGet_Leave_Type(LeaveTypeRequest(
                            prefs.getInt("SO_ID", 0).toString(),
                            prefs.getString("SECRETKEY", "").toString()))

            // The request runs on the io scheduler and the result is delivered on the main thread,
            // so the spinner can be updated in the callback.
            disposable = authenticationObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ result ->
                        val responseBody = result.body()
                        if (responseBody != null) {
                            // With any other status, or a null body, the spinner stays empty and
                            // the submit check on the selected position stops the user.
                            if (responseBody.Status == 1) {
                                leaveTypeArrayList = responseBody.data
                                val list: MutableList<String> = mutableListOf()
                                // Titles are added in list order to keep spinner positions aligned
                                // with leaveTypeArrayList.
                                for (index in 0..(leaveTypeArrayList.size - 1)) {
                                    list.add(responseBody.data[index].leave_title)
                                }
                                val dataAdapter: ArrayAdapter<String> = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, list)
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                spinnerLeave?.let {
                                    // The selection is not stored here; the submit path reads
                                    // spinnerLeave.selectedItemPosition directly.
                                    spinnerLeave?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                            val category = leaveTypeArrayList[position]

                                        }

                                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                                    }
                                }
                                var spinnerSizeArrayAdapter = ArrayAdapter(this, R.layout.spinner_layout, list)
                                // Setting a non-empty adapter selects position 0, so the first
                                // leave type is preselected.
                                spinnerLeave.adapter = spinnerSizeArrayAdapter
                            }

                        }
                        // The loader is dismissed for every response whatever its status, and also
                        // in the error callback.
                        dismissLoader(this)

                    }, { error ->
                        dismissLoader(this)
                    })
        }
    }

    // Uses the same offline retry as the leave type call, retrying with the same dateString, then
    // sends the user's credentials, SA_ID, the joined dates and the selected leave type's code,
    // title and short name.
    fun getPut_Apply_LeaveAPICall(dateString: String) {

        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) { // if network  not availabe it will show popup
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                getPut_Apply_LeaveAPICall(dateString)
            }
            returnPopUp.alertDialog.show()

        } else {

            showLoader(this)
            val prefs =   getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val authenticationObservable = RetrofitApiClient.createService(ApiInterface::class.java)
                    .callPut_Apply_Leave(PutApplyLeaveRequest(
                            prefs.getInt("SO_ID", 0).toString(),
                            prefs.getString("SECRETKEY", "").toString(),
                            SA_ID.toString(),
                            dateString,
                            leaveTypeArrayList[spinnerLeave.selectedItemPosition].leave_status_code.toString(),
                            leaveTypeArrayList[spinnerLeave.selectedItemPosition].leave_title,
                            calanderLeave.selectedDates.size.toString(),
                            leaveTypeArrayList[spinnerLeave.selectedItemPosition].leave_short_name

                            ))

            disposable = authenticationObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ result ->
                        val responseBody = result.body()
                        if (responseBody != null) {
                            // Only Status 1 shows a result; other statuses just close the loader
                            // without a message.
                            if (responseBody.Status == 1) {
                                var data =   responseBody!!.data
                                data.UPDATED
                                // The server's UPDATED text becomes the message shown to the user.
                                openrMessagePopUp(data!!.UPDATED )

                            }

                        }
                        dismissLoader(this)

                    }, { error ->
                        dismissLoader(this)
                    })
        }
    }

    // Builds a dialog from R.layout.alert_dialog with the leave icon and the given message.
    fun openrMessagePopUp(message:String) {
        val builder = AlertDialog.Builder(this,R.style.MyDialogTheme)
        builder.setTitle("")
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null)

        val imgNotificationImage = mDialogView.findViewById<ImageView>(R.id.imgNotificationImage)
        val lblNotificationText  = mDialogView.findViewById<TextView>(R.id.lblNotificationText)
        val alertDialogOk = mDialogView.findViewById<Button>(R.id.alertDialogOk)
        imgNotificationImage.setImageDrawable(ContextCompat.getDrawable(applicationContext,  R.drawable.ic_leave_alert))
        lblNotificationText.text = message
        builder.setView(mDialogView)
        // The dialog can't be cancelled, so OK is the only way out, and OK also closes the
        // activity.
        builder.setCancelable(false)
        val dialog = builder.create()
        alertDialogOk.setOnClickListener {
            dialog.dismiss()
            finish()

        }
        dialog.show()
    }

    // The action bar Up arrow closes the screen; other items go to the default handling.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
