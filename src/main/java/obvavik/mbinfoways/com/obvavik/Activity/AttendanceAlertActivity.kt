/*
 * Shows a month-by-month attendance alert list for the record passed in as SA_ID, with the user's
 * name and photo read from the USER_DATA preferences. onCreate collects the twelve month labels
 * into arrayText, loads the current month, and wires each label to load its own month. Every load
 * goes through get_Attendance_AlertAPICall, which checks the network, runs the request on an IO
 * thread and rebuilds the RecyclerView adapter on the main thread. Each load is paired with
 * unselecttMoth using the same 1-based month, so the highlighted label matches the month
 * requested.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.obvavik.Model.AttendanceAlertArray
import com.norvazo.obvavik.Model.GetAttendanceAlertRequest
import com.norvazo.obvavik.Model.GetAttendanceAlertResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_attendance_alert.*

import obvavik.mbinfoways.com.obvavik.Adapter.RecyclerAdapterAttendanceAlert

class AttendanceAlertActivity : BaseActivity() {
    /**
     * Taken from the intent in onCreate and sent as the SA_ID field of every attendance alert
     * request.
     */
    var SA_ID: String? = null;
    var companyName: String? = null;
    var tapPos: Int? = null
    /**
     * Holds the subscription of the most recent request; each new request overwrites it.
     */
    private var disposable: Disposable? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Set in onCreate before the first request, so the response handler's non-null assertions can
     * rely on it.
     */
    var recyclerViewAttandanceAlert: RecyclerView? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_alert)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setTitle("Attendance Alert")
        SA_ID = intent.getStringExtra("SA_ID");
        // getIntExtra falls back to 0 when the extra is absent, while the string extras fall back
        // to null.
        tapPos = intent.getIntExtra("tapPos", 0);
        companyName = intent.getStringExtra("companyName");
        var sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);

        // Shows an empty name when no name has been stored.
        textAttendanceAlertUserName!!.text = sharedPreferences.getString("name", "")
        textAttendanceAlertCompanyName.text = companyName;
        val imageurl = sharedPreferences.getString("image", "")
        // Picasso shows ic_placeholder until the saved image URL has loaded.
        Picasso.get().load(imageurl).placeholder(R.drawable.ic_placeholder).into(imag_attendance_alert_user_photo);

        recyclerViewAttandanceAlert = findViewById(R.id.recyclerViewAttandanceAlert)

        linearLayoutManager = LinearLayoutManager(this)
        // The layout manager must be in place before an adapter is attached, or the RecyclerView
        // cannot lay out any rows.
        recyclerViewAttandanceAlert!!.setLayoutManager(linearLayoutManager)
        var mycalendar = Calendar.getInstance()
        var month = mycalendar.get(Calendar.MONTH)
        // The order of the adds matters: index i holds the label for month i + 1, which
        // unselecttMoth relies on.
        arrayText = ArrayList();
        arrayText.add(findViewById<TextView>(R.id.lblAttandanceAlertMonth1))
        arrayText.add(findViewById<TextView>(R.id.lblAttandanceAlertMonth2))
        arrayText.add(findViewById<TextView>(R.id.lblAttandanceAlertMonth3))
        arrayText.add(findViewById<TextView>(R.id.lblAttandanceAlertMonth4))
        arrayText.add(findViewById<TextView>(R.id.lblAttandanceAlertMonth5))
        arrayText.add(findViewById<TextView>(R.id.lblAttandanceAlertMonth6))
        arrayText.add(findViewById<TextView>(R.id.lblAttandanceAlertMonth7))
        arrayText.add(findViewById<TextView>(R.id.lblAttandanceAlertMonth8))
        arrayText.add(findViewById<TextView>(R.id.lblAttandanceAlertMonth9))
        arrayText.add(findViewById<TextView>(R.id.lblAttandanceAlertMonth10))
        arrayText.add(findViewById<TextView>(R.id.lblAttandanceAlertMonth11))
        arrayText.add(findViewById<TextView>(R.id.lblAttandanceAlertMonth12))

        // Calendar months are zero-based
        get_Attendance_AlertAPICall(((month + 1).toString()));
        // Uses the same 1-based number as the request; in March, MONTH is 2, so "3" is requested
        // and arrayText[2] is highlighted.
        unselecttMoth(month + 1);

        // Each click starts a new request and moves the highlight at once, while the list changes
        // only when the response arrives.
        findViewById<TextView>(R.id.lblAttandanceAlertMonth1).setOnClickListener {
            get_Attendance_AlertAPICall(1.toString())
            unselecttMoth(1);
        }
        findViewById<TextView>(R.id.lblAttandanceAlertMonth2).setOnClickListener {
            get_Attendance_AlertAPICall(2.toString())
            unselecttMoth(2);
        }
        findViewById<TextView>(R.id.lblAttandanceAlertMonth3).setOnClickListener {
            get_Attendance_AlertAPICall(3.toString())
            unselecttMoth(3);
        }
        findViewById<TextView>(R.id.lblAttandanceAlertMonth4).setOnClickListener {
            get_Attendance_AlertAPICall(4.toString())
            unselecttMoth(4);
        }
        findViewById<TextView>(R.id.lblAttandanceAlertMonth5).setOnClickListener {
            get_Attendance_AlertAPICall(5.toString())
            unselecttMoth(5);
        }
        findViewById<TextView>(R.id.lblAttandanceAlertMonth6).setOnClickListener {
            get_Attendance_AlertAPICall(6.toString())
            unselecttMoth(6);
        }
        findViewById<TextView>(R.id.lblAttandanceAlertMonth7).setOnClickListener {
            get_Attendance_AlertAPICall(7.toString())
            unselecttMoth(7);
        }
        findViewById<TextView>(R.id.lblAttandanceAlertMonth8).setOnClickListener {
            get_Attendance_AlertAPICall(8.toString())
            unselecttMoth(8);
        }
        findViewById<TextView>(R.id.lblAttandanceAlertMonth9).setOnClickListener {
            get_Attendance_AlertAPICall(9.toString())
            unselecttMoth(9);
        }
        findViewById<TextView>(R.id.lblAttandanceAlertMonth10).setOnClickListener {
            get_Attendance_AlertAPICall(10.toString())
            unselecttMoth(10);
        }
        findViewById<TextView>(R.id.lblAttandanceAlertMonth11).setOnClickListener {
            get_Attendance_AlertAPICall(11.toString())
            unselecttMoth(11);
        }
        findViewById<TextView>(R.id.lblAttandanceAlertMonth12).setOnClickListener {
            get_Attendance_AlertAPICall(12.toString())
            unselecttMoth(12);
        }

    }

    /**
     * Starts as an empty list when the activity is built, then onCreate replaces it with the
     * twelve labels in month order.
     */
    var arrayText: ArrayList<TextView> = ArrayList()

    // Highlights the label of the given 1-based month and resets the others
    fun unselecttMoth(month: Int) {
        // Compares the zero-based index with month - 1, so month 1 matches index 0; a month
        // outside 1..12 leaves every label in the unselected colors.
        for ((index, value) in arrayText.withIndex()) {
            val textView: TextView = value;
            if (index == month - 1) {
                textView.setBackgroundColor(resources.getColor(R.color.colorMonth));
                textView.setTextColor(resources.getColor(R.color.colorWhite))

            } else {
                // Unselected labels get the primary color; both states use white text, so only the
                // background marks the selection.
                textView.setBackgroundColor(resources.getColor(R.color.colorPrimary));
                textView.setTextColor(resources.getColor(R.color.colorWhite))
            }

        }
    }

    /**
     * Takes the month as text, "1" to "12", and sends it unchanged in the request.
     */
    fun get_Attendance_AlertAPICall(month: String) {
        var returnPopUp = VERIFYAVAILABLENETWORK();
        // When statusOfNetWork is false, the popup's button dismisses the dialog and calls this
        // method again for the same month, which repeats the network check before any request is
        // made.
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss();
                get_Attendance_AlertAPICall(month)
            }
            returnPopUp.alertDialog.show();
            return;
        }
        // Both the success and the error callbacks call dismissLoader, so the loader is hidden
        // whichever way the request ends.
        showLoader()
        var sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        var soID = sharedPreferences.getInt("SO_ID", 0).toString()
        var secretkey = sharedPreferences.getString("SECRETKEY", "").toString()

        // subscribeOn moves the network call to the IO scheduler, and observeOn delivers the
        // result on the main thread, so the callbacks can change views.
        disposable =
            RetrofitApiClient.createService(ApiInterface::class.java).callGet_Attendance_Alert(
                GetAttendanceAlertRequest(
                    sharedPreferences.getInt("SO_ID", 0).toString(),
                    sharedPreferences.getString("SECRETKEY", "").toString(),
                    SA_ID.toString(),
                    month
                )
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        dismissLoader();
                        val resultdata: GetAttendanceAlertResponse? = it.body()
                        var imgAttandanceAlertNoData: ImageView? =
                            findViewById<ImageView>(R.id.imgAttandanceAlertNoData);
                        // Hidden first, then set again in whichever branch runs below.
                        imgAttandanceAlertNoData!!.visibility = View.GONE
                        // body() is null for an unsuccessful Retrofit response; that case and any
                        // Status other than 1 both fall to the no-data branch.
                        if (resultdata != null && resultdata.Status == 1) {
                            var AttendanceAlertArray: ArrayList<AttendanceAlertArray> =
                                resultdata.data
                            // An empty list hides the list, the data view and the taken label and
                            // shows only the no-data image.
                            if (AttendanceAlertArray.size <= 0) {
                                imgAttandanceAlertNoData!!.visibility = View.VISIBLE
                                dataViewAttendance!!.visibility = View.GONE
                                recyclerViewAttandanceAlert!!.visibility = View.GONE
                                lblAttandanceAlertTaken.visibility = View.GONE
                            } else {
                                imgAttandanceAlertNoData!!.visibility = View.GONE
                                dataViewAttendance!!.visibility = View.VISIBLE
                                recyclerViewAttandanceAlert!!.visibility = View.VISIBLE
                                lblAttandanceAlertTaken.visibility = View.VISIBLE
                            }
                            // A new adapter is built on each successful load, even for an empty
                            // list, so rows from a previously chosen month are replaced.
                            var RecyclerAdapterAttendanceAlert =
                                RecyclerAdapterAttendanceAlert(
                                    AttendanceAlertArray
                                )
                            recyclerViewAttandanceAlert!!.adapter =
                                RecyclerAdapterAttendanceAlert
                        } else {
                            // The adapter is left as it was, but the list is hidden, so rows from
                            // a previous month are not shown.
                            imgAttandanceAlertNoData!!.visibility = View.VISIBLE
                            recyclerViewAttandanceAlert!!.visibility = View.GONE
                            dataViewAttendance!!.visibility = View.GONE
                            lblAttandanceAlertTaken.visibility = View.GONE
                        }
                    },
                    {
                        // On error only the loader is hidden; views and the adapter keep whatever
                        // the last successful load set.
                        dismissLoader();
                    }
                )


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar's up arrow, enabled in onCreate, closes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
