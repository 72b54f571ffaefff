/*
 * Shows a site's VMS records for one chosen day and status, with month labels and a strip of day
 * views for picking the date. Picking a month in unselecctMoth rebuilds the day strip in
 * setDateViewVMSDisplay. Picking a day, a status tab, pull-to-refresh or a later onResume leads to
 * put_vms_displayAPICall, which stores selectedDate and sends it together with selectedStatus,
 * SA_ID, siteID and the user id and key from the USER_DATA preferences. Each response replaces the
 * recycler adapter or shows the empty image. isFirstTime triggers the automatic fetch for today at
 * setup and holds back the onResume refetch until a first response arrives.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Model.CheckattendanceSigninResponseData
import com.norvazo.obvavik.Model.CheckattendanceSigninRequest
import com.norvazo.obvavik.Model.PutVmsDisplayRequest
import com.norvazo.obvavik.Model.VMSData
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.threeten.bp.YearMonth

import obvavik.mbinfoways.com.obvavik.Adapter.RecyclerAdapterVMSDisplay

class VMSDisplayActivity : BaseActivity() {

    /**
     * Filled from intent extras in onCreate and sent as text with every request, so a missing
     * extra is sent as "null".
     */
    var SA_ID : String? = null
    var companyName : String? = null
    var companyLogo : String? = null
    var siteID : String? = null
    var siteName : String? = null
    var siteImage : String? = null
    /**
     * Holds the subscription of the latest request; both API calls overwrite it without disposing
     * the previous one.
     */
    private lateinit var disposable: Disposable
    private lateinit var linearLayoutManager: LinearLayoutManager
    var recyclerViewVMSDisplay : RecyclerView? = null
    /**
     * The twelve month labels in calendar order, so index 0 is month 1; unselecctMoth relies on
     * this order.
     */
    var arrayText : ArrayList<TextView> = ArrayList()
    /**
     * One inflated date view per day of the shown month, so index 0 is day 1; unselecctDate relies
     * on this order.
     */
    var arrayView : ArrayList<View> = ArrayList()
    /**
     * "2", "3" and "4" match the Pending, Returned and All tabs set in onCreate; it starts as "2"
     * because Pending is highlighted at start.
     */
    var selectedStatus : String? = "2"
    /**
     * Stays empty until the first request, and the tabs and onResume skip fetching while it is
     * empty. Values look like "5/3/" plus the year for day 5 of month 3, with no zero padding.
     */
    var selectedDate : String? = ""
    /**
     * Cleared in the success callback of put_vms_displayAPICall, and stays true after a failed
     * request.
     */
    var isFirstTime : Boolean = true

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar up arrow closes this screen.
            android.R.id.home -> {
                // finish current activity
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_vmsdisplay)

        // The !! throws if the theme gives this activity no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("VMS Report")

        val view : View = LayoutInflater.from(this).inflate(R.layout.occurrence_book_date_view, null)
        supportActionBar?.setCustomView(view)

        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        companyLogo = intent.getStringExtra("companyLogo")
        siteID = intent.getStringExtra("SITEID")
        siteName = intent.getStringExtra("SITENAME")

        // The user's name and photo address come from the same USER_DATA preferences that later
        // supply the request key.
        val userDataPref : SharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        findViewById<TextView>(R.id.textVMSDisplayUserName).text = userDataPref.getString("name","")
        findViewById<TextView>(R.id.textVMSDisplayCompanyName).text = companyName
        findViewById<TextView>(R.id.textVMSDisplaySiteName).text = ""
        val url : String? = userDataPref.getString("image", "")
        Picasso.get().load(url).placeholder(R.drawable.ic_placeholder).into(findViewById<CircleImageView>(R.id.imag_vms_display_user_photo))

        // Pending starts highlighted to match the initial selectedStatus of "2".
        findViewById<TextView>(R.id.txtPending).setBackgroundColor(resources.getColor(R.color.colorBox1))
        findViewById<TextView>(R.id.txtReturned).setBackgroundColor(resources.getColor(R.color.colorPrimary))
        findViewById<TextView>(R.id.txtAll).setBackgroundColor(resources.getColor(R.color.colorPrimary))
        // Each tab recolors all three so only one shows colorBox1, then sets its status code. It
        // refetches for the current date only if one was already chosen, otherwise the status is
        // used by the next request.
        findViewById<TextView>(R.id.txtPending).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.txtPending).setBackgroundColor(resources.getColor(R.color.colorBox1))
                findViewById<TextView>(R.id.txtReturned).setBackgroundColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.txtAll).setBackgroundColor(resources.getColor(R.color.colorPrimary))
                selectedStatus = "2"
                if (selectedDate!!.isNotEmpty()) {
                    put_vms_displayAPICall(selectedDate.toString())
                }
            }
        })
        findViewById<TextView>(R.id.txtReturned).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.txtPending).setBackgroundColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.txtReturned).setBackgroundColor(resources.getColor(R.color.colorBox1))
                findViewById<TextView>(R.id.txtAll).setBackgroundColor(resources.getColor(R.color.colorPrimary))
                selectedStatus = "3"
                if (selectedDate!!.isNotEmpty()) {
                    put_vms_displayAPICall(selectedDate.toString())
                }
            }
        })
        findViewById<TextView>(R.id.txtAll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.txtPending).setBackgroundColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.txtReturned).setBackgroundColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.txtAll).setBackgroundColor(resources.getColor(R.color.colorBox1))
                selectedStatus = "4"
                if (selectedDate!!.isNotEmpty()) {
                    put_vms_displayAPICall(selectedDate.toString())
                }
            }
        })

        // The sign-in prompt is hidden and the data view shown directly, with the site name from
        // the intent in the message field.
        findViewById<LinearLayout>(R.id.needSignInVMSDisplay).visibility = View.GONE
        findViewById<LinearLayout>(R.id.dataDisplayView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtMessaageVMSDisplay).text = siteName
        // This highlights the current month, and while isFirstTime is true that also starts the
        // first request for today.
        dataAndViewSetUp()

        val layout = findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_vms)
        // Pull-to-refresh repeats the request for the last stored date. The spinner is stopped in
        // both the success and the error callbacks.
        layout.setOnRefreshListener {
            put_vms_displayAPICall(selectedDate.toString())
        }

    }

    /**
     * Calendar.MONTH counts from 0, so currentMonth + 1 gives the 1–12 number unselecctMoth
     * expects; for January, MONTH is 0 and label 1 is selected. Each label's listener passes its
     * own fixed 1–12 number.
     */
    fun dataAndViewSetUp() {
        val monthCurrent = Calendar.getInstance()
        val currentMonth = monthCurrent.get(Calendar.MONTH)
        arrayText = ArrayList()
        arrayText.add(findViewById<TextView>(R.id.lblVMSDisplayMonth1))
        arrayText.add(findViewById<TextView>(R.id.lblVMSDisplayMonth2))
        arrayText.add(findViewById<TextView>(R.id.lblVMSDisplayMonth3))
        arrayText.add(findViewById<TextView>(R.id.lblVMSDisplayMonth4))
        arrayText.add(findViewById<TextView>(R.id.lblVMSDisplayMonth5))
        arrayText.add(findViewById<TextView>(R.id.lblVMSDisplayMonth6))
        arrayText.add(findViewById<TextView>(R.id.lblVMSDisplayMonth7))
        arrayText.add(findViewById<TextView>(R.id.lblVMSDisplayMonth8))
        arrayText.add(findViewById<TextView>(R.id.lblVMSDisplayMonth9))
        arrayText.add(findViewById<TextView>(R.id.lblVMSDisplayMonth10))
        arrayText.add(findViewById<TextView>(R.id.lblVMSDisplayMonth11))
        arrayText.add(findViewById<TextView>(R.id.lblVMSDisplayMonth12))

        unselecctMoth(currentMonth + 1)

        findViewById<TextView>(R.id.lblVMSDisplayMonth1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                unselecctMoth(1)
            }
        })
        findViewById<TextView>(R.id.lblVMSDisplayMonth2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                unselecctMoth(2)
            }
        })
        findViewById<TextView>(R.id.lblVMSDisplayMonth3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                unselecctMoth(3)
            }
        })
        findViewById<TextView>(R.id.lblVMSDisplayMonth4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                unselecctMoth(4)
            }
        })
        findViewById<TextView>(R.id.lblVMSDisplayMonth5).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                unselecctMoth(5)
            }
        })
        findViewById<TextView>(R.id.lblVMSDisplayMonth6).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                unselecctMoth(6)
            }
        })
        findViewById<TextView>(R.id.lblVMSDisplayMonth7).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                unselecctMoth(7)
            }
        })
        findViewById<TextView>(R.id.lblVMSDisplayMonth8).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                unselecctMoth(8)
            }
        })
        findViewById<TextView>(R.id.lblVMSDisplayMonth9).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                unselecctMoth(9)
            }
        })
        findViewById<TextView>(R.id.lblVMSDisplayMonth10).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                unselecctMoth(10)
            }
        })
        findViewById<TextView>(R.id.lblVMSDisplayMonth11).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                unselecctMoth(11)
            }
        })
        findViewById<TextView>(R.id.lblVMSDisplayMonth12).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                unselecctMoth(12)
            }
        })

        // This comes after unselecctMoth, which may start a request. Its result is delivered on
        // the main thread, which is busy running this method, so recyclerViewVMSDisplay is set
        // before any callback reads it with !!.
        recyclerViewVMSDisplay = findViewById<RecyclerView>(R.id.recyclerViewVMSDisplay)
        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewVMSDisplay!!.layoutManager = linearLayoutManager

    }

    override fun onResume() {
        super.onResume()
        // The first onResume after onCreate is skipped because isFirstTime is still true and setup
        // has already fetched. Later resumes, such as returning from another screen, reload the
        // stored date.
        if (!isFirstTime) {
            if (selectedDate!!.length > 0) {
                put_vms_displayAPICall(selectedDate.toString())
            }
        }
    }

    /**
     * Sets the label at index month - 1 to the selected background and all others to the
     * unselected one, with white text on both, then rebuilds the day strip for that month.
     */
    fun unselecctMoth(month : Int) {
        for (index in 0..arrayText.size-1) {
            val itemView = arrayText[index]
            if (index == month-1) {
                itemView.background = resources.getDrawable(R.drawable.rounded_corner_selected)
                itemView.setTextColor(resources.getColor(R.color.colorWhite))
            } else {
                itemView.background = resources.getDrawable(R.drawable.rounded_corner_unselected)
                itemView.setTextColor(resources.getColor(R.color.colorWhite))
            }
        }

        setDateViewVMSDisplay(month)
    }

    /**
     * Builds one date view per day of the given month in the current year. YearMonth gives the day
     * count, e.g. 29 for February in a leap year.
     */
    fun setDateViewVMSDisplay(month : Int) {
        val thisDate: Calendar = Calendar.getInstance()
        val year = thisDate.get(Calendar.YEAR)
        val monthLocal = YearMonth.of(year, month)
        val daysInMonth = monthLocal.lengthOfMonth()
        val monthName = monthLocal.month

        // Old day views are removed and arrayView is replaced so that indexes match the new
        // month's days.
        findViewById<LinearLayout>(R.id.dateHorizontalScrollViewVMS).removeAllViews()
        arrayView = ArrayList()

        for (i in 1..daysInMonth) {
            val view = LayoutInflater.from(this).inflate(R.layout.occurrence_book_date_view, null)
            val lblDate = view.findViewById<TextView>(R.id.lblDate)
            val lblDay = view.findViewById<TextView>(R.id.lblDay)
            val dateDisplayView = view.findViewById<CardView>(R.id.dateDisplayView)
            // "00" pads the day number, so 5 is shown as "05".
            val day = DecimalFormat("00").format(i)
            lblDate.text = day
            // Calendar months count from 0, so month - 1 is used here. The same Calendar is reused
            // for every day to get the weekday, e.g. "Mon" from "EE" in English.
            thisDate.set(year, month - 1, i)
            val simpleformat = SimpleDateFormat("MMMM")
            val monthStr = simpleformat.format(thisDate.time)
            val simpleDateFormat = SimpleDateFormat("EE", Locale.ENGLISH)
            lblDay.text = simpleDateFormat.format(thisDate.time)

            findViewById<LinearLayout>(R.id.dateHorizontalScrollViewVMS).addView(view)

            arrayView.add(view)

            // The listener captures this loop's i and month. The date string is built fresh in
            // "d/M/yyyy" form without padding, and put_vms_displayAPICall stores it in the field.
            lblDate.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    unselecctDate(i)

                    val selectedDate: String = "${i}/${month}/${thisDate.get(Calendar.YEAR)}"

                    put_vms_displayAPICall(selectedDate)
                }
            })
        }

        // Only before the first response: fetches today's day number in the month passed in, which
        // is the current month during setup. If today's day is larger than the month length, e.g.
        // 31 in a 30-day month, no day is highlighted.
        if (isFirstTime) {
            val cdate = Calendar.getInstance()
            val day = cdate.get(Calendar.DATE)
            val year = cdate.get(Calendar.YEAR)

            put_vms_displayAPICall("${day}/${month}/${year}")
            unselecctDate(day)
        }

    }

    /**
     * Colors the day at index date - 1 with colorMonth and all other days black; a date outside
     * 1..arrayView.size leaves every day black.
     */
    fun unselecctDate(date : Int) {
        for (index in 0..arrayView.size-1) {
            val itemView = arrayView[index].findViewById<TextView>(R.id.lblDate)
            if (index == date-1) {
                itemView.setTextColor(resources.getColor(R.color.colorMonth))
            } else {
                itemView.setTextColor(resources.getColor(R.color.colorBlack))
            }
        }
    }

    fun put_vms_displayAPICall(date : String) {
        Log.d("date:", date)
        // The date is stored before the network check, so the retry button, the status tabs and
        // pull-to-refresh reuse it even if this attempt stops here.
        selectedDate = date
        val returnPopUp = VERIFYAVAILABLENETWORK()
        // With no network, the dialog's button dismisses it and retries this call with the same
        // date. No loader is shown and no request is sent.
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    returnPopUp.alertDialog.dismiss()
                    put_vms_displayAPICall(date)
                }
            })
            returnPopUp.alertDialog.show()
            return
        }

        // The loader is dismissed in both callbacks. A missing SO_ID is sent as "0".
        showLoader(instance = this)
        val userDataPref : SharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val SO_ID: String = userDataPref.getInt("SO_ID", 0).toString()
        val SECRETKEY: String = userDataPref.getString("SECRETKEY", "").toString()

        // The request runs on the IO scheduler, and results come back on the main thread so views
        // can be updated. Each call replaces disposable.
        disposable = RetrofitApiClient.createService(ApiInterface::class.java)
            .callPutVmsDisplayData(PutVmsDisplayRequest(userDataPref.getInt("SO_ID", 0).toString(), userDataPref.getString("SECRETKEY", "").toString(), SA_ID.toString(), siteID.toString(),date,selectedStatus.toString()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    // The success callback clears isFirstTime even when Status is not 1, so
                    // onResume starts refetching after this point.
                    isFirstTime = false
                    dismissLoader(instance = this)
                    findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_vms).isRefreshing = false
                    val response = it.body()
                    findViewById<ImageView>(R.id.img_no_vms_display).visibility = View.GONE
                    // Only Status 1 with a body counts as data. An empty list still gets a new
                    // adapter but shows the empty image instead of the list; a null body or any
                    // other status shows only the empty image.
                    if (response != null && response.Status == 1) {
                        val VMSData : ArrayList<VMSData> = response.data
                        if (VMSData.size <= 0) {
                            findViewById<ImageView>(R.id.img_no_vms_display).visibility = View.VISIBLE
                            recyclerViewVMSDisplay!!.visibility = View.GONE
                        } else {
                            findViewById<ImageView>(R.id.img_no_vms_display).visibility = View.GONE
                            recyclerViewVMSDisplay!!.visibility = View.VISIBLE
                        }
                        // A new adapter is built on every response, and it receives the request
                        // date and this activity.
                        val adapter = RecyclerAdapterVMSDisplay(VMSData, SA_ID.toString(), siteID.toString(),date, this@VMSDisplayActivity)
                        recyclerViewVMSDisplay!!.adapter = adapter
                    } else {
                        findViewById<ImageView>(R.id.img_no_vms_display).visibility = View.VISIBLE
                        recyclerViewVMSDisplay!!.visibility = View.GONE
                    }
                },
                {
                    // On a network or parsing error, the loader and refresh spinner are stopped,
                    // the empty image replaces the list and a toast is shown; isFirstTime is left
                    // unchanged.
                    dismissLoader(instance = this)
                    findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_vms).isRefreshing = false
                    findViewById<ImageView>(R.id.img_no_vms_display).visibility = View.VISIBLE
                    recyclerViewVMSDisplay!!.visibility = View.GONE
                    Toast.makeText(this, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                }
            )
    }

    fun check_Attendance_SigninAPICall() {
        // Uses the same no-network dialog and retry-by-recursion pattern as
        // put_vms_displayAPICall.
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    returnPopUp.alertDialog.dismiss()
                    check_Attendance_SigninAPICall()
                }
            })
            returnPopUp.alertDialog.show()
            return
        }

        showLoader(instance = this)
        val userDataPref : SharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val SO_ID: String = userDataPref.getInt("SO_ID", 0).toString()
        val SECRETKEY: String = userDataPref.getString("SECRETKEY", "").toString()

        disposable = RetrofitApiClient.createService(ApiInterface::class.java)
            .callCheck_Attendance_Signin(CheckattendanceSigninRequest(userDataPref.getInt("SO_ID", 0).toString(), userDataPref.getString("SECRETKEY", "").toString(), SA_ID.toString()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    dismissLoader(instance = this)
                    val response = it.body()
                    // The data view is shown first and hidden again in the else branch when Status
                    // is not 1.
                    findViewById<LinearLayout>(R.id.needSignInVMSDisplay).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.dataDisplayView).visibility = View.VISIBLE
                    val responseData : CheckattendanceSigninResponseData? = response?.data
                    // On Status 1 the site id and name come from the response, and responseData!!
                    // throws if the data part is null. The message field ends up showing UPDATED
                    // because it is written after the site name. dataAndViewSetUp then rebuilds
                    // the months and days for the new site.
                    if (response != null && response.Status == 1) {
                        findViewById<LinearLayout>(R.id.needSignInVMSDisplay).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.dataDisplayView).visibility = View.VISIBLE
                        siteID = responseData!!.SITEID.toString()
                        siteName = responseData.SITENAME.toString()
                        findViewById<TextView>(R.id.txtMessaageVMSDisplay).text = siteName
                        findViewById<TextView>(R.id.txtMessaageVMSDisplay).text = responseData.UPDATED
                        dataAndViewSetUp()
                    } else {
                        // Any other status shows the sign-in prompt with the response's UPDATED
                        // text, or nothing if there is no data.
                        findViewById<LinearLayout>(R.id.needSignInVMSDisplay).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.dataDisplayView).visibility = View.GONE
                        findViewById<TextView>(R.id.txtMessaageVMSDisplay).text = responseData?.UPDATED
                    }
                },
                {
                    // On error only the loader is dismissed, and the views stay as they were.
                    dismissLoader(instance = this)
                }
            )
    }

    //----------------------Local message
    //--------------------------------------
    fun openLocalAlertMessage(message: String){
        // Builds a dialog with the attendance alert icon and the given message, using
        // MyDialogTheme and an empty title.
        val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
        builder.setTitle("")

        val dialog_view = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null)

        val imgNotificationImage : ImageView = dialog_view.findViewById(R.id.imgNotificationImage)
        val lblNotificationText : TextView = dialog_view.findViewById(R.id.lblNotificationText)
        val alertDialogOk : Button = dialog_view.findViewById(R.id.alertDialogOk)

        imgNotificationImage.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_alert_attendance))
        lblNotificationText.text = message

        builder.setView(dialog_view)
        // The dialog cannot be cancelled by back or outside taps, so the OK button is the only way
        // to close it.
        builder.setCancelable(false)

        val alert = builder.create()

        // The dialog is created before this listener is set so the OK handler can dismiss it.
        alertDialogOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alert.dismiss()
            }
        })


        alert.show()

    }

}
