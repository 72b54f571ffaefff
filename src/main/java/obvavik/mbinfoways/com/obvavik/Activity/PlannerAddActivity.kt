/*
 * Lets the signed-in user pick one or more available dates within the next three months, add job
 * preferences and remarks, and submit them as a planner entry. onCreate sets up the calendar's
 * range and multi-selection, limits the remarks length and wires the submit button, which calls
 * put_obvavik_supportAPICall only once at least one date is selected. That method checks the
 * network, turns the checked radio buttons and selected dates into strings, reads the user id and
 * key from the USER_DATA preferences, and posts them through Retrofit with RxJava. The
 * subscription is kept in disposable so that onDestroy can dispose it.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputFilter
import android.view.MenuItem
import com.norvazo.obvavik.Model.PutSoPlannerRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_planner_add.*
import java.util.Calendar

class PlannerAddActivity : BaseActivity() {
    /**
     * Holds the latest submit subscription; each call replaces it, and onDestroy disposes
     * whichever one is current.
     */
    private var disposable : Disposable?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_planner_add)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("My Planner")
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, while CalendarDay.from takes a 1-based month, hence the
        // +1; November reads as 10 and becomes 11.
        val month = c.get(Calendar.MONTH) + 1
        val day = c.get(Calendar.DAY_OF_MONTH)
        val c1 = Calendar.getInstance()
        // The upper bound of the selectable range is three months from today; Calendar clamps the
        // day, so the 30th of November moves to the last day of February.
        c1.add(Calendar.MONTH, 3)  // number of months to add
        val year1 = c1.get(Calendar.YEAR)
        val month1 = c1.get(Calendar.MONTH) + 1
        val day1 = c1.get(Calendar.DAY_OF_MONTH)
        calanderView.state().edit().commit()
        try {
            // Restricts selection to the span from today through the bound above; if building or
            // committing this range throws, the exception is swallowed and the calendar keeps the
            // state committed just before.
            calanderView.state().edit().setMinimumDate(CalendarDay.from(year, month, day)).setMaximumDate(
                CalendarDay.from(year1, month1, day1)).commit()
        }catch (e : Exception){

        }

        // Multiple mode lets several days be picked; each selected day becomes one entry in the
        // Available string built on submit.
        calanderView.selectionMode=MaterialCalendarView.SELECTION_MODE_MULTIPLE
        calanderView.setOnDateChangedListener(OnDateSelectedListener { widget, date, selected ->
        })
        btnUpdateMyPlannerToSA.setOnClickListener {
            // Stops the request from going out with an empty date list.
            if (calanderView.selectedDates.size<=0) {
                openMessageOnly("Please select date first.")
            }else{
                put_obvavik_supportAPICall()
            }
        }
        // Limits remarks to 255 characters by replacing any filters already on the field with a
        // single length filter.
        val FILTER = arrayOfNulls<InputFilter>(1)
        val LENGTH = 255
        FILTER[0] = InputFilter.LengthFilter(LENGTH)
        txtRemarks.filters = FILTER
    }
    fun put_obvavik_supportAPICall(){
        // When offline, the popup's button dismisses it and calls this same method again, so the
        // network is checked again on each press.
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                put_obvavik_supportAPICall()
            }
            returnPopUp.alertDialog.show()
        } else {
            // Each radio set maps to a fixed label; if none in a set is checked, that field is
            // sent as an empty string.
            var worktype = ""
            if (rbPermJob.isChecked){
                worktype = "Perm Job"
            }else if (rbPartTime.isChecked){
                worktype = "Part Time"
            }else if (rbRelief.isChecked){
                worktype = "Relief"
            }
            var Role = ""
            if (rbSO.isChecked){
                Role = "Security Officer"
            }else if (rbSSO.isChecked){
                Role = "Senior Security Officer"
            }else if (rbSS.isChecked){
                Role = "Security Supervisor"
            }else if (rbSSS.isChecked){
                Role = "Senior Security Supervisor"
            }else if (rbCSO.isChecked){
                Role = "Chief Security Officer"
            }
            var ShiftPreferred = ""
            if (rbDayShift.isChecked){
                ShiftPreferred = "Day Shift"
            }else if (rbNightShift.isChecked){
                ShiftPreferred = "Night Shift"
            }else if (rbAny.isChecked){
                ShiftPreferred = "Any Shift"
            }

            var AreaPreferred = ""
            if (rbNorthSide.isChecked){
                AreaPreferred = "North Side"
            }else if (rbSouthSide.isChecked){
                AreaPreferred = "South Side"
            }else if (rbEastSide.isChecked){
                AreaPreferred = "East Side"
            }else if (rbWestSide.isChecked){
                AreaPreferred = "West Side"
            }


            val entryList = ArrayList<String>()
            val dateCollection = calanderView.selectedDates
            // Formats each selected day as day/month/year from the date's fields with no zero
            // padding, so day 5 of month 3 gives 5/3 followed by the year.
            for (i in 0..dateCollection.size - 1) {
                val CDate =
                    dateCollection.get(i).date
                entryList.add("${CDate.dayOfMonth}/${CDate.monthValue}/${CDate.year}")
            }
            // joinToString uses its default comma-and-space separator, giving a value such as
            // "5/3/Y, 6/3/Y".
            val Available= entryList.joinToString()
            val Remarks= txtRemarks.text.toString()


            // The loader shown here is dismissed in both the success callback and the error
            // callback.
            showLoader(this@PlannerAddActivity)
            val pref: SharedPreferences = getSharedPreferences("USER_DATA", MODE_PRIVATE)
            // A missing stored id is sent as 0.
            val SOID = "${pref.getInt("SO_ID", 0)}"
            val SecretKey = "${pref.getString("SECRETKEY", "")}"

            val service = RetrofitApiClient.createService(ApiInterface::class.java)
            // Network work runs on the io scheduler and results arrive on the main thread, so the
            // callbacks can touch views and dialogs.
            disposable = service.callput_so_planner(PutSoPlannerRequest(SOID, SecretKey,worktype,Role,ShiftPreferred,AreaPreferred,Remarks,Available))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        dismissLoader(this@PlannerAddActivity)
                        val Response = response.body()
                        if (Response != null) {
                            // Only status 1 produces feedback, by passing the returned UPDATED
                            // text to openMessageOnlyWithFinish; other statuses, a null body and
                            // errors only dismiss the loader.
                            if (Response.Status == 1) {
                                openMessageOnlyWithFinish(Response.data.UPDATED)
                            }
                        }
                    },
                    { error ->
                        dismissLoader(this@PlannerAddActivity)
                    })
        }


    }


    /**
     * The toolbar home arrow closes the screen; any other item goes to the base class.
     */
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

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the last request stops its callbacks from reaching this destroyed activity.
        disposable?.dispose()
    }

}
