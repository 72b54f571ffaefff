/*
 * Shows the rest days recorded for one month, picked from a row of twelve month labels. onCreate
 * reads the SA_ID and companyName extras and the USER_DATA preferences to fill the header. It then
 * loads the current month. Each label's click listener calls get_rest_dayAPICall and unselecctMoth
 * with the same month number, so the highlighted label and the list shown stay in step.
 * get_rest_dayAPICall runs the request on an IO thread and handles the reply on the main thread.
 * The reply chooses between the rest-day list and the no-data image and replaces the recycler
 * adapter.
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
import android.widget.Toast

import com.norvazo.obvavik.Model.GetRestDayRequest
import com.norvazo.obvavik.Model.GetRestDayResponse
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

import java.util.Calendar

import obvavik.mbinfoways.com.obvavik.Adapter.RecyclerAdapterRestDay

class RestDayActivity : BaseActivity() {
    /**
     * Assigned in onCreate before the first request, so the response callbacks can use it with !!.
     */
    var recyclerViewRestDay: RecyclerView? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var disposable: Disposable
    /**
     * Holds the twelve month labels in calendar order, so index i is month i + 1, which is the
     * mapping unselecctMoth relies on.
     */
    var arrayText = ArrayList<TextView>()
    /**
     * Sent in every request as saId; if the extra is absent, SA_ID.toString() yields the text
     * "null".
     */
    var SA_ID: String? = null
    var companyName: String? = null
    var tapPos: Int? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rest_day)

        val actionbar = supportActionBar
        // Turns on the home arrow that onOptionsItemSelected handles.
        actionbar!!.setDisplayHomeAsUpEnabled(true)
        val actionBar = supportActionBar
        actionBar?.title = "Rest Day"

        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        tapPos = intent.getIntExtra("tapPos", 0)

        // The same preference file is read again in get_rest_dayAPICall for SO_ID and SECRETKEY.
        val getUserPref = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        val textRestDayUserName = findViewById<TextView>(R.id.textRestDayUserName)
        textRestDayUserName.text = getUserPref.getString("name", "")

        val textRestDayCompanyName = findViewById<TextView>(R.id.textRestDayCompanyName)
        textRestDayCompanyName.text = companyName

        val imag_rest_day_user_photo = findViewById<CircleImageView>(R.id.imag_rest_day_user_photo)
        val image_path = getUserPref.getString("image", "")
        Picasso.get()
                .load(image_path)
                .placeholder(R.drawable.ic_placeholder)
                .into(imag_rest_day_user_photo)

        recyclerViewRestDay = findViewById(R.id.recyclerViewRestDay) as RecyclerView
        linearLayoutManager = LinearLayoutManager(this@RestDayActivity)
        recyclerViewRestDay!!.layoutManager = linearLayoutManager
        val c: Calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so this is 0 for January; the month + 1 below makes it
        // match the label numbers 1 to 12.
        val month = c.get(Calendar.MONTH)
        // Labels are added lblMonth1 to lblMonth12 in order; adding them in another order would
        // make unselecctMoth highlight the wrong month.
        arrayText = java.util.ArrayList<TextView>()
        arrayText.add(findViewById<TextView>(R.id.lblMonth1))
        arrayText.add(findViewById<TextView>(R.id.lblMonth2))
        arrayText.add(findViewById<TextView>(R.id.lblMonth3))
        arrayText.add(findViewById<TextView>(R.id.lblMonth4))
        arrayText.add(findViewById<TextView>(R.id.lblMonth5))
        arrayText.add(findViewById<TextView>(R.id.lblMonth6))
        arrayText.add(findViewById<TextView>(R.id.lblMonth7))
        arrayText.add(findViewById<TextView>(R.id.lblMonth8))
        arrayText.add(findViewById<TextView>(R.id.lblMonth9))
        arrayText.add(findViewById<TextView>(R.id.lblMonth10))
        arrayText.add(findViewById<TextView>(R.id.lblMonth11))
        arrayText.add(findViewById<TextView>(R.id.lblMonth12))
        // Initial load for today's month; for example, in March MONTH is 2, so "3" is requested
        // and index 2 (lblMonth3) is highlighted. unselecctMoth must run after arrayText is
        // filled, or nothing is coloured.
        get_rest_dayAPICall((month + 1).toString())
        unselecctMoth(month + 1)

        // Each label passes its own fixed month number, as a string to the request and as an int
        // to the highlighter.
        findViewById<TextView>(R.id.lblMonth1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                get_rest_dayAPICall("1")
                unselecctMoth(1)

            }
        })
        findViewById<TextView>(R.id.lblMonth2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                get_rest_dayAPICall("2")
                unselecctMoth(2)

            }
        })
        findViewById<TextView>(R.id.lblMonth3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                get_rest_dayAPICall("3")
                unselecctMoth(3)
            }
        })
        findViewById<TextView>(R.id.lblMonth4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                get_rest_dayAPICall("4")
                unselecctMoth(4)
            }
        })
        findViewById<TextView>(R.id.lblMonth5).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                get_rest_dayAPICall("5")
                unselecctMoth(5)
            }
        })
        findViewById<TextView>(R.id.lblMonth6).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                get_rest_dayAPICall("6")
                unselecctMoth(6)
            }
        })
        findViewById<TextView>(R.id.lblMonth7).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                get_rest_dayAPICall("7")
                unselecctMoth(7)
            }
        })
        findViewById<TextView>(R.id.lblMonth8).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                get_rest_dayAPICall("8")
                unselecctMoth(8)
            }
        })
        findViewById<TextView>(R.id.lblMonth9).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                get_rest_dayAPICall("9")
                unselecctMoth(9)
            }
        })
        findViewById<TextView>(R.id.lblMonth10).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                get_rest_dayAPICall("10")
                unselecctMoth(10)
            }
        })
        findViewById<TextView>(R.id.lblMonth11).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                get_rest_dayAPICall("11")
                unselecctMoth(11)
            }
        })
        findViewById<TextView>(R.id.lblMonth12).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                get_rest_dayAPICall("12")
                unselecctMoth(12)
            }
        })
    }

    /**
     * Colours the label at index pos - 1 with colorMonth and every other label with colorPrimary,
     * keeping white text on all. With pos outside 1..12 no index matches, so every label gets the
     * plain colour. With an empty list, lastIndex is -1 and the loop is skipped.
     */
    fun unselecctMoth(pos: Int) {
        val lastIndex = arrayText.size - 1
        if (lastIndex >= 0) {
            for (i in 0..lastIndex) {
                val monthLabel = arrayText.get(i)
                if (i == pos - 1) {
                    monthLabel.setBackgroundColor(resources.getColor(R.color.colorMonth));
                    monthLabel.setTextColor(resources.getColor(R.color.colorWhite));
                } else {
                    monthLabel.setBackgroundColor(resources.getColor(R.color.colorPrimary));
                    monthLabel.setTextColor(resources.getColor(R.color.colorWhite));
                }
            }
        }
    }

    /**
     * Takes the month as its number in text form, "1" to "12". It sends the user's SO_ID,
     * SECRETKEY, the SA_ID extra and that month, then sets the list or empty state from the reply.
     */
    fun get_rest_dayAPICall(month:String)
    {
        val returnPopUp = VERIFYAVAILABLENETWORK()
        // Offline path: the dialog's button dismisses the dialog and retries with the same month,
        // so a tap repeats the check until a connection is found. The return comes before
        // showLoader, so no loader is left open.
        if(!returnPopUp.statusOfNetWork)
        {
            // network not available
            returnPopUp.button!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    returnPopUp.alertDialog!!.dismiss()
                    get_rest_dayAPICall(month)
                }
            })
           returnPopUp.alertDialog!!.show()
            return
        }
        // Opened here and closed at the start of both the success and error callbacks.
        showLoader(this@RestDayActivity)
        val getUserPref = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        var SO_ID = getUserPref.getInt("SO_ID", 0).toString()
        var Sectkey = getUserPref.getString("SECRETKEY", "").toString();
        var saId = SA_ID.toString()


        // Each call replaces disposable, and the result is handled on the main thread because
        // it touches views.
        disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                .callGet_Rest_Day(GetRestDayRequest(getUserPref.getInt("SO_ID", 0).toString(),
                        getUserPref.getString("SECRETKEY", "").toString(),saId,month))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { result ->
                            dismissLoader(this@RestDayActivity)
                            var restDayResponse: GetRestDayResponse? = null
                            restDayResponse = result.body()
                            // Hidden first so each branch below sets the final visibility itself.
                            findViewById<ImageView>(R.id.img_no_month_data).visibility = View.GONE
                            // Only a non-null body with Status 1 counts as success. A Retrofit
                            // body is null for an unsuccessful HTTP code, so that case, like any
                            // other Status, falls to the empty state.
                            if (restDayResponse != null && restDayResponse.Status == 1) {
                                // With at least one record, the list and its label are shown. An
                                // empty data list shows the no-data image instead.
                                if (restDayResponse.data.size > 0) {
                                    findViewById<ImageView>(R.id.img_no_month_data).visibility = View.GONE
                                    recyclerViewRestDay!!.visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.lblRestDayTaken).visibility = View.VISIBLE
                                }
                                else
                                {
                                    findViewById<ImageView>(R.id.img_no_month_data).visibility = View.VISIBLE
                                    recyclerViewRestDay!!.visibility = View.GONE
                                    findViewById<TextView>(R.id.lblRestDayTaken).visibility = View.GONE
                                }
                                // A new adapter is set even when data is empty, so rows from the
                                // previously chosen month are always replaced.
                                val adapter = RecyclerAdapterRestDay(restDayResponse.data)
                                recyclerViewRestDay!!.adapter = adapter
                            } else {
                                findViewById<ImageView>(R.id.img_no_month_data).visibility = View.VISIBLE
                                recyclerViewRestDay!!.visibility = View.GONE
                                findViewById<TextView>(R.id.lblRestDayTaken).visibility = View.GONE
                            }
                        },
                        { error ->
                            dismissLoader(this@RestDayActivity)
                            // A failed request, such as a transport or parsing error, shows the
                            // same empty state as a non-success reply and adds a toast.
                            findViewById<ImageView>(R.id.img_no_month_data).visibility = View.VISIBLE
                            recyclerViewRestDay!!.visibility = View.GONE
                            findViewById<TextView>(R.id.lblRestDayTaken).visibility = View.GONE
                            Toast.makeText(this@RestDayActivity, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                        }

                )
    }

    /**
     * The home arrow closes this screen; every other item is passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
