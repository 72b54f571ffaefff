/*
 * Lets the signed-in user view and save a job-alert preference made of a district, a postal code
 * and a distance in kilometres. When the screen opens, it reads the saved preference from the
 * server. It fills the postal code field and the distance seek bar, then fetches the district list
 * and selects the saved district in the spinner. Pressing the alert button sends the current
 * values back to the server. The district name is found from the spinner position in
 * districtArrayList, so that list must keep the same order as the spinner items. Each request
 * first checks the network; if there is none, a popup is shown whose button retries the same call.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar

import com.norvazo.obvavik.Model.GetDistrictRequest
import com.norvazo.obvavik.Model.GetDistrictRequestResponse
import com.norvazo.obvavik.Model.GetNearbyLocationRequest
import com.norvazo.obvavik.Model.GetNearbyLocationResponse
import com.norvazo.obvavik.Model.GetNearbyLocationResponseData
import com.norvazo.obvavik.Model.Location
import com.norvazo.obvavik.Model.PutNearbyLocationRequest
import com.norvazo.obvavik.Model.PutNearbyLocationResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_job_near_by.*

class JobNearByActivity : BaseActivity() {
    // Holds the subscription of the latest request; each of the three calls overwrites it.
    private var disposable: Disposable? = null
    // District records in the same order as the spinner entries; it is replaced when the district
    // list arrives, and put_nearby_locationAPICall maps the spinner position back to a name
    // through it.
    var districtArrayList: ArrayList<Location> = ArrayList<Location>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_near_by)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Job Nearby My House"

        // The label follows programmatic progress changes too, so when a saved distance that
        // differs from the current value is loaded, the label updates as well; for example,
        // progress 15 shows "15 KM".
        distanceSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Update the distance label when progress changed
                txtDistanceValue.text = progress.toString() + " KM"


            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // Limits the postal code field to 8 characters; setFilters replaces any filters the layout
        // had set on it.
        var filterArray: Array<InputFilter?>? = null

        filterArray = arrayOfNulls<InputFilter>(1)
        var filter = InputFilter.LengthFilter(8)
        filterArray[0] = filter
        txtMyPostalCode.setFilters(filterArray)
        // Loads the saved preference first; the district request is only started from its success
        // path.
        getNearbyLocationAPICall()


        bntAlertMe.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only an empty postal code stops the request; the length filter above caps it at
                // 8 characters, and no other format check is made.
                if (txtMyPostalCode.getText().length <= 0) {

                    openMessageOnly("Enter Postal Code First.")
                } else {

                    put_nearby_locationAPICall()
                }
            }
        })


    }

    // Requests the saved preference using the stored SO_ID and SECRETKEY.
    fun getNearbyLocationAPICall() {
        var returnPopUp = VERIFYAVAILABLENETWORK()
        if (returnPopUp.statusOfNetWork) {
            showLoader(this)
            val sharedPreferences = this.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            // Both values are sent as strings; if nothing is stored, SO_ID becomes "0" and the key
            // becomes empty.
            var SOID = "" + sharedPreferences.getInt("SO_ID", 0)
            var SECRETKEY = "" + sharedPreferences.getString("SECRETKEY", "")


            // The request runs on the IO scheduler and its result is delivered on the main thread,
            // so the views can be changed in the callback; an error only dismisses the loader.
            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                    .callget_nearby_location(GetNearbyLocationRequest(SOID, SECRETKEY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { response ->
                                dismissLoader(this)
                                var res: GetNearbyLocationResponse? = response.body()
                                // A missing body or any Status other than 1 is ignored, and the
                                // form keeps its default values.
                                if (res != null && res.Status == 1) {

                                    var data: GetNearbyLocationResponseData = res.data


                                    txtMyPostalCode.setText(data.EMP_POSTAL_CODE)

                                    distanceSeekBar.progress = data.EMP_DISTANCE

                                    // Passes the saved district as text so the district list can
                                    // preselect the matching entry.
                                    getDistrictRequestAPICall(data.EMP_DISTRICT.toString())


                                }

                            },
                            { error ->

                                dismissLoader(this)

                            }

                    )
        } else {
            // Retrying reruns the whole method, including a new network check.
            returnPopUp.button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    returnPopUp.alertDialog.dismiss()
                    getNearbyLocationAPICall()
                }
            })
            returnPopUp.alertDialog.show()
        }


    }


    // Fetches all districts and fills the spinner, choosing as the initial item the entry whose
    // TITLE_NAME equals selectedDistrict.
    fun getDistrictRequestAPICall(selectedDistrict: String) {
        var returnPopUp = VERIFYAVAILABLENETWORK()
        if (returnPopUp.statusOfNetWork) {
            showLoader(this)
            val sharedPreferences = this.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            var SOID = "" + sharedPreferences.getInt("SO_ID", 0)
            var SECRETKEY = "" + sharedPreferences.getString("SECRETKEY", "")


            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                    .callget_district(GetDistrictRequest(SOID, SECRETKEY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { response ->
                                dismissLoader(this)
                                var res: GetDistrictRequestResponse? = response.body()
                                if (res != null && res.Status == 1) {

                                    var datalist = res.Location

                                    districtArrayList = datalist
                                    // Falls back to the first item when no title matches; if
                                    // several match, the last one wins because the loop keeps
                                    // overwriting, so titles [A, B, A] with selectedDistrict A
                                    // give position 2.
                                    var selectedposition = 0

                                    val array_spinner = ArrayList<String?>()
                                    for (i in 0..datalist.size - 1) {
                                        array_spinner.add(datalist.get(i).TITLE_NAME)

                                        if (datalist.get(i).TITLE_NAME == selectedDistrict) {
                                            selectedposition = i

                                        }

                                    }

                                    val adapter = ArrayAdapter(
                                            this,
                                            android.R.layout.simple_spinner_dropdown_item,
                                            array_spinner
                                    )

                                    adapter
                                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)


                                    if (spinnerDistrict != null) {

                                        spinnerDistrict!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                            override fun onItemSelected(adapter: AdapterView<*>?, view: View?, position: Int, long: Long) {
                                                var item = districtArrayList[position]

                                            }

                                            override fun onNothingSelected(p0: AdapterView<*>?) {

                                            }
                                        }
                                    }



                                    // This adapter uses the app's spinner layout and is the one
                                    // attached to the spinner below.
                                    val mAdapter: ArrayAdapter<String> = ArrayAdapter(
                                            this,
                                            R.layout.spinner_layout,
                                            array_spinner
                                    )

                                    spinnerDistrict.adapter = mAdapter
                                    // The selection is set after the adapter is attached so the
                                    // index refers to the new entries.
                                    spinnerDistrict.setSelection(selectedposition)

                                }

                            },
                            { error ->

                                dismissLoader(this)

                            }

                    )
        } else {
            returnPopUp.button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    returnPopUp.alertDialog.dismiss()
                    getDistrictRequestAPICall(selectedDistrict)
                }
            })
            returnPopUp.alertDialog.show()
        }


    }

    // Sends the chosen district, postal code and distance as strings; on Status 1 it shows the
    // UPDATED text from the response, otherwise the server message.
    fun put_nearby_locationAPICall() {
        var returnPopUp = VERIFYAVAILABLENETWORK()
        if (returnPopUp.statusOfNetWork) {
            showLoader(this)
            val sharedPreferences = this.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            var SOID = "" + sharedPreferences.getInt("SO_ID", 0)
            var SECRETKEY = "" + sharedPreferences.getString("SECRETKEY", "")
            // An empty spinner reports position -1, and getOrNull then yields null, so an empty
            // district name is sent instead of throwing.
            var positionDistrict = spinnerDistrict.selectedItemPosition

            var districtName = districtArrayList.getOrNull(positionDistrict)?.TITLE_NAME ?: ""

            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                    .callput_nearby_location(PutNearbyLocationRequest(SOID, SECRETKEY, districtName, txtMyPostalCode.text.toString(), distanceSeekBar.progress.toString()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { response ->
                                dismissLoader(this)
                                var res: PutNearbyLocationResponse? = response.body()
                                if (res != null && res.Status == 1) {

                                    var data = res.data
                                    openMessageOnlyWithFinish(data.UPDATED)

                                } else {
                                    openMessageOnly(res!!.message)

                                }

                            },
                            { error ->

                                dismissLoader(this)

                            }

                    )
        } else {
            returnPopUp.button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    returnPopUp.alertDialog.dismiss()
                    put_nearby_locationAPICall()
                }
            })
            returnPopUp.alertDialog.show()
        }


    }


    // The up arrow enabled in onCreate closes the screen; every other item goes to the base class.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
