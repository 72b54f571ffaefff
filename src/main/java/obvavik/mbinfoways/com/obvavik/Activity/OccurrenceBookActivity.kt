/*
 * Shows one site's occurrence-book entries for a chosen day of the current year, and opens
 * AddOccurrenceBookActivity only for today's date. onCreate reads the site and company extras and
 * starts a sign-in check. Only a Status 1 reply shows the data view and runs dataAndViewSetUp,
 * which builds twelve month tabs and, through unselecctMoth and setDateView, a strip of day cells.
 * get_Occurrence_BookAPICall stores selectedDate and fills the list and occurrence_seq. The add
 * buttons compare selectedDate with selectedCurrentDate, then check attendance login before
 * starting the add screen. All three requests read SO_ID and SECRETKEY from USER_DATA, run on the
 * io scheduler, answer on the main thread and share the disposable field.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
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

import com.norvazo.obvavik.Model.CheckattendanceSigninRequest
import com.norvazo.obvavik.Model.CheckattendanceSigninResponse
import com.norvazo.obvavik.Model.CheckattendanceSigninResponseData
import com.norvazo.obvavik.Model.GetAttendanceLoginRequest
import com.norvazo.obvavik.Model.GetAttendanceLoginResponse
import com.norvazo.obvavik.Model.GetOccurrenceBookRequest
import com.norvazo.obvavik.Model.GetOccurrenceBookResponse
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

import obvavik.mbinfoways.com.obvavik.Adapter.RecyclerAdapterOccurrenceBook

class OccurrenceBookActivity : BaseActivity() {

    /**
     * Comes from the intent extra and is sent with the list and attendance-login requests; if the
     * extra is absent, the sign-in reply fills it.
     */
    var siteID: String? = null
    /**
     * Sent with all three requests. If it is null, toString() sends the text "null".
     */
    var SA_ID: String? = null
    var siteName: String? = null
    var siteImage: String? = null
    var companyLogo: String? = null
    var companyName: String? = null
    /**
     * The twelve month labels, in order, so the label for month m (1 to 12) sits at index m - 1.
     */
    var arrayText: ArrayList<TextView> = ArrayList()
    /**
     * One inflated cell per day of the shown month, so day d sits at index d - 1. It is rebuilt on
     * every month change.
     */
    var arrayView: ArrayList<View> = ArrayList()
    /**
     * Holds the last date passed to get_Occurrence_BookAPICall, in day/month/year form without
     * zero padding. It stays empty until the first list request, and every add button refuses to
     * proceed while it is empty.
     */
    var selectedDate: String? = ""
    /**
     * Holds today's date in the same unpadded day/month/year form. It is set once, on the first
     * day-strip build, and is the only value moveInAddOccurrenceBookActivity accepts.
     */
    var selectedCurrentDate: String? = ""
    /**
     * The sequence number passed to the add screen. Each list reply sets it to the entry count
     * plus one, or to "1" when there are no entries or the reply is not Status 1.
     */
    var occurrence_seq: String? = ""

    var recyclerViewOccurrenceBook: RecyclerView? = null
    private var disposable: Disposable? = null

    /**
     * Stays true until a list request succeeds. While it is true, setDateView selects today and
     * onResume skips reloading.
     */
    var isFirstTime = true

    private lateinit var linearLayoutManager: LinearLayoutManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_occurrence_book)

        // The action bar's custom view is an inflated day-cell layout.
        val view = LayoutInflater.from(this).inflate(R.layout.occurrence_book_date_view,null)
        supportActionBar?.apply {
            customView = view
        }

        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = "Occurrence Book"

        val back = findViewById<ImageView>(R.id.toolbar_back)
        back.setOnClickListener { finish() }

        val add = findViewById<ImageView>(R.id.toolbar_add)
        add.setOnClickListener {
            // Because selectedDate starts as "", this blocks the add flow until some list request
            // has stored a date.
            if (selectedDate!!.length > 0){
                moveInAddOccurrenceBookActivity()
            } else {
                Toast.makeText(this,"Please Select Date First",Toast.LENGTH_LONG).show()
            }
        }

        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        companyLogo = intent.getStringExtra("companyLogo")
        siteID = intent.getStringExtra("siteID")
        siteName = intent.getStringExtra("siteName")
        siteImage = intent.getStringExtra("siteImage")

        // Everything else on the screen waits for this reply. The rest of onCreate runs first,
        // because the reply is posted to the main thread and cannot run until onCreate returns.
        check_Attendance_SigninAPICall()

        val preferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        findViewById<TextView>(R.id.textOccurrenceBookUserName).setText(preferences.getString("name", ""))
        findViewById<TextView>(R.id.textOccurrenceBookCompanyName).setText(companyName)
        // Blank until the sign-in reply supplies the site name.
        findViewById<TextView>(R.id.textOccurrenceBookSiteName).setText("")

        val SOImage = preferences.getString("image", "")
        val target = findViewById<CircleImageView>(R.id.imag_occurrence_Book_user_photo)

        Picasso.get().load(SOImage).placeholder(R.drawable.ic_placeholder).into(target)
    }

    /**
     * Builds the month tabs and then the day strip for the current month. Through setDateView's
     * first-load branch, this also starts today's list request. It is called only from a
     * successful sign-in reply.
     */
    fun dataAndViewSetUp() {

        val calendar = Calendar.getInstance()
        // Calendar months are 0-based, hence the +1 when passing the month to unselecctMoth below.
        val intMonth = calendar.get(Calendar.MONTH)

        arrayText = ArrayList<TextView>()
        arrayText.add(findViewById(R.id.lblOccurrenceBookMonth1))
        arrayText.add(findViewById(R.id.lblOccurrenceBookMonth2))
        arrayText.add(findViewById(R.id.lblOccurrenceBookMonth3))
        arrayText.add(findViewById(R.id.lblOccurrenceBookMonth4))
        arrayText.add(findViewById(R.id.lblOccurrenceBookMonth5))
        arrayText.add(findViewById(R.id.lblOccurrenceBookMonth6))
        arrayText.add(findViewById(R.id.lblOccurrenceBookMonth7))
        arrayText.add(findViewById(R.id.lblOccurrenceBookMonth8))
        arrayText.add(findViewById(R.id.lblOccurrenceBookMonth9))
        arrayText.add(findViewById(R.id.lblOccurrenceBookMonth10))
        arrayText.add(findViewById(R.id.lblOccurrenceBookMonth11))
        arrayText.add(findViewById(R.id.lblOccurrenceBookMonth12))

        // This runs before the layout manager is set further down. That is fine, because the list
        // reply it triggers is delivered to the main thread only after this method returns.
        unselecctMoth(intMonth + 1)

        // Each tab passes its 1-based month number, which matches the order of arrayText.
        findViewById<TextView>(R.id.lblOccurrenceBookMonth1).setOnClickListener { unselecctMoth(1) }
        findViewById<TextView>(R.id.lblOccurrenceBookMonth2).setOnClickListener { unselecctMoth(2) }
        findViewById<TextView>(R.id.lblOccurrenceBookMonth3).setOnClickListener { unselecctMoth(3) }
        findViewById<TextView>(R.id.lblOccurrenceBookMonth4).setOnClickListener { unselecctMoth(4) }
        findViewById<TextView>(R.id.lblOccurrenceBookMonth5).setOnClickListener { unselecctMoth(5) }
        findViewById<TextView>(R.id.lblOccurrenceBookMonth6).setOnClickListener { unselecctMoth(6) }
        findViewById<TextView>(R.id.lblOccurrenceBookMonth7).setOnClickListener { unselecctMoth(7) }
        findViewById<TextView>(R.id.lblOccurrenceBookMonth8).setOnClickListener { unselecctMoth(8) }
        findViewById<TextView>(R.id.lblOccurrenceBookMonth9).setOnClickListener { unselecctMoth(9) }
        findViewById<TextView>(R.id.lblOccurrenceBookMonth10).setOnClickListener { unselecctMoth(10) }
        findViewById<TextView>(R.id.lblOccurrenceBookMonth11).setOnClickListener { unselecctMoth(11) }
        findViewById<TextView>(R.id.lblOccurrenceBookMonth12).setOnClickListener { unselecctMoth(12) }

        findViewById<TextView>(R.id.txtAddOccurrenceBook).setOnClickListener {
            if (selectedDate!!.length > 0){
                moveInAddOccurrenceBookActivity()
            } else {
                Toast.makeText(this,"Please Select Date First",Toast.LENGTH_LONG).show()
            }
        }

        findViewById<ImageView>(R.id.imgAddOccurrenceBook).setOnClickListener {
            if (selectedDate!!.length > 0){
                moveInAddOccurrenceBookActivity()
            } else {
                Toast.makeText(this,"Please Select Date First",Toast.LENGTH_LONG).show()
            }
        }

        recyclerViewOccurrenceBook = findViewById(R.id.recyclerViewOccurrenceBook)
        linearLayoutManager = LinearLayoutManager(this)
        // The adapter itself is attached per reply in get_Occurrence_BookAPICall.
        recyclerViewOccurrenceBook!!.layoutManager = linearLayoutManager

    }

    /**
     * The initial load comes from the sign-in flow, so this only re-fetches after a list request
     * has succeeded, for example when returning from the add screen started below. It uses the
     * last stored selectedDate.
     */
    override fun onResume() {
        super.onResume()
        if (!isFirstTime){
            if (selectedDate!!.length > 0){
                get_Occurrence_BookAPICall(selectedDate!!)
            }
        }
    }
    /**
     * Takes a month from 1 to 12. The matching tab gets the selected background; the other tabs
     * get the unselected one. Both branches set white text, so only the background differs. The
     * day strip is then rebuilt for that month. Switching months leaves selectedDate as it was
     * until a day is tapped.
     */
    fun unselecctMoth (selectedIndex:Int){

        val last = arrayText.size - 1
        if (last >= 0) {
            for (i in 0..last) {
                val currentText = arrayText[i]
                if (i == (selectedIndex - 1)) {
                    currentText.setBackground(resources.getDrawable(R.drawable.rounded_corner_selected))
                    currentText.setTextColor(resources.getColor(R.color.colorWhite))
                } else {
                    currentText.setBackground(resources.getDrawable(R.drawable.rounded_corner_unselected))
                    currentText.setTextColor(resources.getColor(R.color.colorWhite))
                }
            }
        }
        setDateView(selectedIndex)
    }

    /**
     * Rebuilds the day strip for the given month of the current year. For example, a month of 30
     * days inflates 30 cells, each showing a two-digit day such as "07" above its English weekday
     * abbreviation.
     */
    fun  setDateView(selectedIndex: Int) {

        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)

        // YearMonth.of accepts months 1 to 12 only; all callers pass values in that range.
        val yearMonth = YearMonth.of(year,selectedIndex)
        val daysInMonth: Int  = yearMonth.lengthOfMonth()
        var monthName: Any = yearMonth.month


        // Old cells are cleared so the strip and arrayView stay the same length.
        findViewById<LinearLayout>(R.id.dateHorizontalScrollView).removeAllViews()

        arrayView = ArrayList()
        for (index in 1..daysInMonth){
            val view = LayoutInflater.from(this).inflate(R.layout.occurrence_book_date_view,null)
            val lblDate = view.findViewById<TextView>(R.id.lblDate)
            val lblDay = view.findViewById<TextView>(R.id.lblDay)

            val fmt = DecimalFormat("00")
            val formattedNumber = fmt.format(index)
            lblDate.text = formattedNumber

            // Calendar.set takes a 0-based month, hence selectedIndex - 1.
            calendar.set(year,selectedIndex - 1,index )
            val sdfMonth = SimpleDateFormat("MMMM")
            monthName = sdfMonth.format(calendar.time)
            // Locale.ENGLISH keeps weekday labels such as "Mon" in English whatever the device
            // locale.
            val simpleDateFormat = SimpleDateFormat("EE", Locale.ENGLISH)
            lblDay.text = simpleDateFormat.format(calendar.time)

            findViewById<LinearLayout>(R.id.dateHorizontalScrollView).addView(view)
            arrayView.add(view)

            // Each listener keeps its own day number.
            val indexDate = index
            lblDate.setOnClickListener {
                unselecctDate(indexDate)
                // The shared calendar still holds the current year, so day 7 of month 11 gives
                // "7/11/" followed by the year, with no padding, unlike the "07" label.
                val dateTemp =  "$indexDate/$selectedIndex/${calendar.get(Calendar.YEAR)}"
                get_Occurrence_BookAPICall(dateTemp)
            }
        }

        // On the first load, select today's day and remember it as the current date
        if (isFirstTime){
            // If today's day is past the end of the shown month, the request still sends that day,
            // and unselecctDate highlights no cell.
            val calendar = Calendar.getInstance()
            val day = calendar.get(Calendar.DATE)
            val month = selectedIndex
            val year = calendar.get(Calendar.YEAR)
            // Day and year come from today, but the month is the one being shown, which on first
            // load is the current month. Today's date is the only date that
            // moveInAddOccurrenceBookActivity accepts, whichever month is shown.
            val dateTemp =  "$day/$month/$year"
            // The month is taken from today rather than from the shown month, so this value always
            // stays today's date.
            selectedCurrentDate = "$day/${calendar.get(Calendar.MONTH) + 1}/$year"
            get_Occurrence_BookAPICall(dateTemp)
            unselecctDate(day)
        }
    }
    /**
     * Colours the cell for day selectedIndex (1-based) with colorMonth and every other cell black.
     * An index outside the strip leaves every cell black.
     */
    fun unselecctDate (selectedIndex:Int){
        val last = arrayView.size - 1
        if (last >= 0) {
            for (i in 0..last) {
                val currentView = arrayView[i]
                val lblDate = currentView.findViewById<TextView>(R.id.lblDate)
                if (i == (selectedIndex - 1)) {
                    lblDate.setTextColor(resources.getColor(R.color.colorMonth))
                } else {
                    lblDate.setTextColor(resources.getColor(R.color.colorBlack))
                }
            }
        }
    }
    /**
     * Stores date in selectedDate before the network check, so the add buttons and onResume see
     * the new date even if this request is offline or fails. The reply then replaces the list
     * adapter.
     */
    fun get_Occurrence_BookAPICall(date: String) {
        Log.d("date:",date)
        selectedDate = date
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (returnPopUp.statusOfNetWork) {
            showLoader(this)
            val preferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            // A missing SO_ID is sent as "0".
            val SOID = preferences.getInt("SO_ID",0)
            val secretkey = preferences.getString("SECRETKEY","")

            // disposable holds only the latest subscription, since all three requests assign
            // to it. Results come back on the main thread, so the callbacks can touch views
            // directly.
            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                    .callGet_Occurrence_Book(GetOccurrenceBookRequest(SOID.toString(),secretkey.toString(),SA_ID.toString(),siteID.toString(),date))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { response ->

                                isFirstTime = false
                                dismissLoader(this)

                                // The body is null for a non-success HTTP reply, which takes the
                                // else branch below.
                                val data: GetOccurrenceBookResponse? = response.body()


                                findViewById<ImageView>(R.id.img_no_OccurrenceBook).visibility = View.GONE

                                if(data != null && data.Status == 1)
                                {
                                    val dataList = data.data
                                    // The next entry's sequence number follows the existing entries
                                    if (dataList.size <= 0){
                                        findViewById<ImageView>(R.id.img_no_OccurrenceBook).visibility = View.VISIBLE
                                        recyclerViewOccurrenceBook!!.visibility = View.GONE
                                        occurrence_seq = "1"
                                    } else {
                                        findViewById<ImageView>(R.id.img_no_OccurrenceBook).visibility = View.GONE
                                        recyclerViewOccurrenceBook!!.visibility = View.VISIBLE
                                        // For example, three returned entries give a sequence of
                                        // "4".
                                        occurrence_seq = (dataList.size + 1).toString()
                                    }
                                    // A new adapter is built on every reply rather than the old
                                    // one being updated.
                                    val adapter = RecyclerAdapterOccurrenceBook(dataList,SA_ID.toString(),this)
                                    recyclerViewOccurrenceBook!!.adapter = adapter
                                } else {
                                    // A reply that is not Status 1 is treated the same as an empty
                                    // day.
                                    occurrence_seq = "1"
                                    findViewById<ImageView>(R.id.img_no_OccurrenceBook).visibility = View.VISIBLE
                                    recyclerViewOccurrenceBook!!.visibility = View.GONE
                                }
                            },
                            { error ->
                                dismissLoader(this)
                            })
        } else {
            // Retrying re-runs the whole method with the same date, including the network check.
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                get_Occurrence_BookAPICall(date)
            }
            returnPopUp.alertDialog.show()
        }
    }
    fun moveInAddOccurrenceBookActivity () {
        // Entries can only be added for today's date
        if (selectedDate != selectedCurrentDate) {
            val vmTitle = "OBVAVIK"
            val vmMsg = "You can only add Occurrence Book for current date."
            val builder = AlertDialog.Builder(this)
            builder.setTitle(vmTitle)
            builder.setMessage(vmMsg)
            builder.setNegativeButton("Ok"){dialogInterface, which -> }
            builder.show()
        } else {

            // The add screen opens only after the login check in get_Attendance_LoginAPICall.
            get_Attendance_LoginAPICall()
        }
    }

    /**
     * Sends a login-status request for selectedDate. ISLOGIN 0 shows the server's UPDATED message;
     * any other value opens the add screen. moveInAddOccurrenceBookActivity calls it for today's
     * date.
     */
    fun get_Attendance_LoginAPICall (){
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (returnPopUp.statusOfNetWork) {
            showLoader(this)
            val preferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val SOID = preferences.getInt("SO_ID",0)
            val secretkey = preferences.getString("SECRETKEY","")

            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                    .callGet_Attendance_Login(GetAttendanceLoginRequest(SOID.toString(),secretkey.toString(),SA_ID.toString(),siteID.toString(),selectedDate.toString()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { response ->
                                dismissLoader(this)
                                // A null body or a Status other than 1 only dismisses the loader,
                                // and nothing else happens.
                                val data: GetAttendanceLoginResponse? = response.body()

                                if(data != null && data.Status == 1)
                                {
                                    val attendanceData = data.data

                                    if (attendanceData.ISLOGIN == 0){
                                        openLocalAlertMessage(attendanceData.UPDATED)
                                    } else {
                                        val intent = Intent(this,AddOccurrenceBookActivity::class.java)
                                        intent.putExtra("companyName",companyName)
                                        intent.putExtra("companyLogo",companyLogo)
                                        intent.putExtra("SA_ID",SA_ID)
                                        intent.putExtra("siteID",siteID)
                                        intent.putExtra("siteName",siteName)
                                        intent.putExtra("siteImage",siteImage)
                                        intent.putExtra("selectedDate",selectedDate)
                                        // This is the value from the latest list reply for the
                                        // selected date.
                                        intent.putExtra("occurrence_seq",occurrence_seq)

                                        startActivity(intent)
                                    }
                                }
                            },
                            { error ->
                                dismissLoader(this)

                            })
        } else {
            // Offline, the user can retry, which repeats the check with the current selectedDate.
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                get_Attendance_LoginAPICall ()
            }
            returnPopUp.alertDialog.show()
        }
    }

    /**
     * Asks whether the user is signed in at SA_ID. On Status 1, it fills missing site details and
     * builds the month and day views. Otherwise it shows the sign-in prompt and hides the add
     * icon. This is the only request whose failure shows a toast.
     */
    fun check_Attendance_SigninAPICall() {
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (returnPopUp.statusOfNetWork) {
            showLoader(this)
            val preferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val SOID = preferences.getInt("SO_ID",0)
            val secretkey = preferences.getString("SECRETKEY","")

            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                    .callCheck_Attendance_Signin(CheckattendanceSigninRequest(SOID.toString(),secretkey.toString(),SA_ID.toString()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { response ->
                                dismissLoader(this)

                                val data: CheckattendanceSigninResponse? = response.body()
                                // The data view is shown before the Status check. The branches
                                // below then set the final visibility.
                                findViewById<LinearLayout>(R.id.needSignInOccurrence).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.dataDisplayView).visibility = View.VISIBLE

                                // This is read null-safely. Only the Status 1 branch dereferences
                                // it with !!.
                                val signinData : CheckattendanceSigninResponseData? = data?.data
                                if(data != null && data.Status == 1 )
                                {
                                    findViewById<LinearLayout>(R.id.needSignInOccurrence).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.dataDisplayView).visibility = View.VISIBLE
                                    // siteID is set before dataAndViewSetUp below, because the
                                    // list request it triggers sends siteID; a site picked in the
                                    // site list is kept.
                                    siteID = siteID ?: signinData!!.SITEID.toString()
                                    siteName = siteName ?: signinData!!.SITENAME.toString()

                                    findViewById<TextView>(R.id.textOccurrenceBookSiteName).setText(siteName)
                                    findViewById<TextView>(R.id.txtMessaageOccurrence).setText(signinData!!.UPDATED)

                                    // The toolbar add icon is visible only after a Status 1
                                    // sign-in reply.
                                    findViewById<ImageView>(R.id.toolbar_add).visibility = View.VISIBLE

                                    dataAndViewSetUp()
                                } else {
                                    findViewById<LinearLayout>(R.id.needSignInOccurrence).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.dataDisplayView).visibility = View.GONE
                                    // With no data in the reply, the message is null and the text
                                    // view shows nothing.
                                    findViewById<TextView>(R.id.txtMessaageOccurrence).setText(signinData?.UPDATED)
                                    findViewById<ImageView>(R.id.toolbar_add).visibility = View.GONE
                                }
                            },
                            { error ->
                                dismissLoader(this)
                                Toast.makeText(this, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                            })
        } else {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                check_Attendance_SigninAPICall()
            }
            returnPopUp.alertDialog.show()
        }
    }


    /**
     * Shows message in a custom alert layout with a fixed alert icon and a blank title.
     */
    fun openLocalAlertMessage ( message: String ) {
        val dialog: AlertDialog
        val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
        builder.setTitle("")

        val factory = LayoutInflater.from(this)
        val alertView = factory.inflate(R.layout.alert_dialog, null)
        val NotificationIcon = alertView.findViewById(R.id.imgNotificationImage) as ImageView
        val NotificationText = alertView.findViewById(R.id.lblNotificationText) as TextView
        val btnOk = alertView.findViewById(R.id.alertDialogOk) as Button

        NotificationIcon.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_alert_attendance))

        NotificationText.text = message
        builder.setView(alertView)
        // Back presses and outside taps do not close the dialog; only the Ok button does.
        builder.setCancelable(false)
        dialog = builder.create()

        btnOk.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }
    /**
     * The action bar's home item finishes the activity, the same as the toolbar back icon.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


}
