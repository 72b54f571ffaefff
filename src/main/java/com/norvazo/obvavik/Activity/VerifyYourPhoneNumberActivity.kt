/*
 * Lets the user pick a country and enter a phone number, then asks the server to start OTP signup
 * for that number. On each resume the activity reads USER_DATA preferences: a saved OTP_CODE
 * forwards to OtpVerifyActivity, and otherwise the country list is fetched into the spinner, whose
 * selection fills the country code field. Next opens a confirmation dialog whose Ok runs
 * soSignup1APICall; status 1 saves the OTP data and opens the OTP screen, and status 2 chains into
 * sologinAPICall, which saves session values and opens ProfileInfoActivity. Each network method
 * first checks connectivity, shows the loader during the call and keeps its subscription in the
 * one shared disposable, which onStop disposes.
 */
package com.norvazo.obvavik.Activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import com.norvazo.obvavik.Model.GetCountryListResponse
import com.norvazo.obvavik.Model.GetCountryListResponseData
import com.norvazo.obvavik.Model.Sosignup2Responset
import com.norvazo.obvavik.Model.VerifyOtpRequest
import com.norvazo.obvavik.Model.VerifyOtpResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.norvazo.obvavik.api.validateNumber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_verify_your_phone_number.*
import retrofit2.Response
import obvavik.mbinfoways.com.obvavik.Activity.BaseActivity

class VerifyYourPhoneNumberActivity : BaseActivity() {
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34
    private val TAG = "VerifyYourPhoneNumber"
    private var disposable: Disposable? = null
    /**
     * Filled from the country list response in server order, so spinner position i maps straight
     * to countryArrayList[i] when a country is selected.
     */
    var countryArrayList: ArrayList<GetCountryListResponseData> = ArrayList<GetCountryListResponseData>()

    /**
     * Runs every time the screen returns to the front, so without a saved OTP the country list is
     * fetched again on each resume.
     */
    override fun onResume() {
        super.onResume()
        val sp = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        // Zero is the default when no OTP has been saved, so the check below treats zero as "no
        // verification pending".
        var OTP_CODE = sp.getLong("OTP_CODE", 0)
        // A stored OTP means verification is pending, so go straight to the OTP screen
        if (OTP_CODE.toString() != "0") {
            val sp = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            var MOBILE_NO = sp.getString("MOBILE_NO", "")
            var COUNTRY_CODE = sp.getString("COUNTRY_CODE", "")
            var latitude = sp.getString("latitude", "")
            var longitude = sp.getString("longitude", "")
            val intent = Intent(this, OtpVerifyActivity::class.java)
            // COUNTRY_CODE was saved from the country code field with its "+ " prefix, so the
            // extra reads like "+ 91 9876543210".
            intent.putExtra("phoneNumber", COUNTRY_CODE + " " + MOBILE_NO)
            intent.putExtra("longitude", longitude)
            intent.putExtra("latitude", latitude)
            startActivity(intent)
        }
        else{
           getCountryListAPICall()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_your_phone_number)
        btnNext.setOnClickListener {
            var invalid = validateNumber(txtPhoneNumber.text.toString())
            Log.i("tag",invalid.toString())
            // Any non-empty text opens the confirmation dialog; an empty field shows the top error
            // instead.
            if (txtPhoneNumber.text.toString().length > 0) {
                    openConfirmationDialog()
            } else {
                TopErrorDisplay("Please Enter Valid Phone Number")
            }
        }
    }
    /**
     * finishAffinity closes this activity and the ones below it in the same affinity, so Back
     * leaves the flow rather than returning to an earlier screen.
     */
    override fun onBackPressed() {
        finishAffinity()
    }
    fun openConfirmationDialog() {
        val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
        builder.setTitle("We will be verifying the phone number :")
        var countryCode = txtCountryCode.text.toString()
        builder.setMessage(Html.fromHtml("<br/> <b>" + countryCode + " " + txtPhoneNumber.text + " </b>  <br/><br/> Is this OK, or you would like to edit the number?"))
        // The handler is empty because an AlertDialog button dismisses the dialog by itself,
        // leaving the typed number in place for editing.
        builder.setNeutralButton("Edit") { dialog, which ->
        }
        builder.setPositiveButton("Ok") { dialog, which ->
            dialog.dismiss()
            // The signup request starts only after the user confirms the shown country code and
            // number.
            soSignup1APICall()
        }

        var dialog = builder.create()
        dialog.show()
    }
    fun openNotVelidPhonePumberDialog() {
        val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
        var countryCode = txtCountryCode.text.toString()
        builder.setTitle("+" + countryCode + " " + txtPhoneNumber.text.toString())
        builder.setMessage("is not valid mobile number for the country.")
        builder.setPositiveButton("Ok") { dialog, which ->
            dialog.dismiss()
        }
        var dialog = builder.create()
        dialog.show()
    }
    override fun onStop() {
        super.onStop()
        // Disposing stops a pending response from reaching this activity's views after it stops;
        // only the latest stored subscription is disposed, because each call overwrites the field.
        disposable?.dispose()
        System.gc()
    }
    fun getCountryListAPICall() {
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            // When the network check fails, the popup's button dismisses it and calls this method
            // again, so the retry repeats the check before any request is sent.
            returnPopUp.button.setOnClickListener(View.OnClickListener { returnPopUp.alertDialog.dismiss();getCountryListAPICall() })
            returnPopUp.alertDialog.show()
        } else {
            showLoader(this@VerifyYourPhoneNumberActivity)
            val ai: ApiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
            // The request runs on the io scheduler and the callbacks run on the main thread, which
            // is why they can update the spinner and views directly.
            disposable = ai.callGet_country_list("")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response ->
                        val countryListResponse: GetCountryListResponse? = response.body()
                        // A null body or any status other than 1 leaves the spinner unchanged; the
                        // loader is dismissed in every case.
                        if (null != countryListResponse && countryListResponse.Status == 1) {
                                countryArrayList = countryListResponse.data
                                val countryNames = ArrayList<String>()
                                for (i in 0 until countryArrayList.size) {
                                    countryNames.add(countryListResponse.data[i].country_name)
                                }

                                val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, countryNames)
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                spinnerCountryName?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                        val country = countryArrayList[position]
                                        // The code is written as "+ " plus the country code, and
                                        // both API calls strip that exact prefix again before
                                        // sending it.
                                        txtCountryCode.setText("+ " + country.country_code, TextView.BufferType.EDITABLE)
                                    }
                                    override fun onNothingSelected(parent: AdapterView<*>?) {
                                    }
                                }
                                // This adapter is built from the same countryNames list, so
                                // selected positions line up with countryArrayList.
                                spinnerCountryName.adapter = ArrayAdapter<String>(this, R.layout.spinner_layout, countryNames)
                            }
                        dismissLoader(this@VerifyYourPhoneNumberActivity)
                    }, { throwable ->
                        dismissLoader(this@VerifyYourPhoneNumberActivity)
                    })
        }
    }

    fun soSignup1APICall() {
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener(View.OnClickListener { returnPopUp.alertDialog.dismiss();soSignup1APICall() })
            returnPopUp.alertDialog.show()
        } else {
            showLoader(this@VerifyYourPhoneNumberActivity)
            val ai: ApiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
            // Removes the "+ " added on spinner selection, e.g. "+ 91" becomes "91"; the phone
            // number changes only if it contains "+ ".
            var CountryCode = txtCountryCode.text.toString().replace("+ ", "")
            var phoneNumber = txtPhoneNumber.text.toString().replace("+ ", "")
            disposable = ai.callVerifyOtp(VerifyOtpRequest(CountryCode, phoneNumber))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ loginResponseResponse ->
                        val loginResponse: VerifyOtpResponse? = loginResponseResponse.body()
                            // Status 1 means the server issued an OTP, status 2 sends the same
                            // number on to the login call, and anything else is shown as an error
                            // dialog.
                            if (null != loginResponse && loginResponse.Status == 1) {
                                var MOBILE_NO = loginResponse.data?.MOBILE_NO
                                var OTP_CODE = loginResponse.data?.OTP_CODE
                                var SMS_STATUS = loginResponse.data?.SMS_STATUS
                                val sp = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                                var editor: SharedPreferences.Editor = sp.edit();
                                editor.putString("MOBILE_NO", MOBILE_NO)
                                // The !! requires the response to carry an OTP code. Saving a
                                // non-zero code is what makes the next onResume skip straight to
                                // the OTP screen.
                                editor.putLong("OTP_CODE", OTP_CODE!!)
                                editor.putString("SMS_STATUS", SMS_STATUS)
                                // Saved with its "+ " prefix, unlike the stripped code sent to the
                                // server, because onResume builds the display number from it.
                                editor.putString("COUNTRY_CODE", txtCountryCode.text.toString())
                                // commit writes synchronously, so the values are on disk before
                                // the OTP screen starts.
                                editor.commit()
                                val intent = Intent(this, OtpVerifyActivity::class.java)
                                intent.putExtra("phoneNumber", txtCountryCode.text.toString() + " " + txtPhoneNumber.text)
                                startActivity(intent)
                            }
                            else if (null != loginResponse && loginResponse.Status == 2) {
                                // Status 2 skips the OTP step and logs in with the same country
                                // code and number.
                                sologinAPICall()
                            }
                            else {
                                val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
                                // The title joins the message and error number; if the body is
                                // null both safe calls give null and the title reads "null
                                // (null)".
                                builder.setTitle(loginResponse?.Message + " (" + loginResponse?.ErrorNo + ')')
                                builder.setMessage(Html.fromHtml(""))
                                builder.setPositiveButton("Ok") { dialog, which ->

                                }

                                var dialog = builder.create()
                                dialog.show()
                            }
                        dismissLoader(this@VerifyYourPhoneNumberActivity)
                    }, { throwable ->
                        dismissLoader(this@VerifyYourPhoneNumberActivity)
                    })
        }
    }

    fun sologinAPICall() {
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener(View.OnClickListener { returnPopUp.alertDialog.dismiss();sologinAPICall() })
            returnPopUp.alertDialog.show()
        } else {
            showLoader(this@VerifyYourPhoneNumberActivity)
            var CountryCode = txtCountryCode.text.toString().replace("+ ", "")
            val ai: ApiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
            // The country code is stripped of "+ " as in soSignup1APICall, but the phone number is
            // sent as typed.
            disposable = ai.callsologin(VerifyOtpRequest(CountryCode, txtPhoneNumber.text.toString()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ loginResponseResponse ->
                        val loginResponse: Sosignup2Responset? = loginResponseResponse.body()
                            // Status 1 carries the session data; any other status, or a null body,
                            // falls through to the error dialog.
                            if (null != loginResponse && loginResponse.Status == 1) {
                                var so_ID = loginResponse.data.SO_ID
                                var SECRETKEY = loginResponse.data.SECRETKEY
                                var DISPLAY_ADS = loginResponse.data.DISPLAY_ADS
                                var DISPLAY_URL_PATH = loginResponse.data.DISPLAY_URL_PATH
                                var message = loginResponse.data.DISPLAY_MESSAGE
                                val sp = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                                var editor: SharedPreferences.Editor = sp.edit();
                                editor.putInt("SO_ID", so_ID)
                                editor.putString("SECRETKEY", SECRETKEY)
                                editor.putInt("DISPLAY_ADS", DISPLAY_ADS)
                                editor.putString("DISPLAY_URL_PATH", DISPLAY_URL_PATH)
                                // Committing synchronously means ProfileInfoActivity can read
                                // SO_ID, SECRETKEY and the display settings as soon as it starts.
                                editor.commit()
                                // DISPLAY_MESSAGE from the server is shown as a long toast before
                                // moving on.
                                val toast: Toast = Toast.makeText(applicationContext, message, Toast.LENGTH_LONG)
                                toast.show()
                                var intent = Intent(this, ProfileInfoActivity::class.java)
                                startActivity(intent)
                            }
                            else {
                                val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
                                // This response type exposes its text as lowercase message, unlike
                                // Message on the signup response.
                                builder.setTitle(loginResponse?.message + " (" + loginResponse?.ErrorNo + ')')
                                builder.setMessage(Html.fromHtml(""))
                                builder.setPositiveButton("Ok") { dialog, which ->

                                }

                                var dialog = builder.create()
                                dialog.show()
                            }
                        dismissLoader(this@VerifyYourPhoneNumberActivity)
                    }, { throwable ->
                        dismissLoader(this@VerifyYourPhoneNumberActivity)
                    })
        }
    }

}
