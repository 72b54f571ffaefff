/*
 * Compares the typed code with the OTP_CODE Long saved in USER_DATA and, on a match, posts
 * sosignup2 with the stored phone details, the device's model, OS version and id, and the location
 * extras. A Status 1 reply is written back into USER_DATA for later requests, OTP_CODE is removed,
 * and the profile screen replaces this one; any other reply opens a dialog. The subscription is
 * kept in disposableSignup so that onStop can cancel it.
 */
package com.norvazo.obvavik.Activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.widget.Toast
import com.norvazo.obvavik.Model.Sosignup2Request
import com.norvazo.obvavik.Model.Sosignup2Responset
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.Enter_OTP
import com.norvazo.obvavik.api.Enter_Valid_OTP
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_otp_verify.*
import obvavik.mbinfoways.com.obvavik.Activity.BaseActivity
import retrofit2.Response

/**
 * OtpVerifyActivity - sign-up step 2: the OTP that sosignup1 sent to the phone number is typed in,
 * checked against USER_DATA OTP_CODE and confirmed with sosignup2, which registers the officer.
 */
class OtpVerifyActivity : BaseActivity() {
    private var disposableSignup: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verify)
        lblPhoneNumber.text = intent.getStringExtra("phoneNumber")
        btnVerifyOtp.setOnClickListener {
            val sp = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            // Trimmed so that stray spaces around the code do not fail the comparison below.
            val otp = txtOtp.text.toString().trim()
            if (otp.isEmpty()) {
                TopErrorDisplay(Enter_OTP)
            } else if (otp != sp.getLong("OTP_CODE", 0).toString()) {
                // The saved code is a Long, so the typed text must equal its plain decimal form:
                // with 482913 saved, only "482913" passes.
                TopErrorDisplay(Enter_Valid_OTP)
            } else {
                sosignup2APICall(otp)
            }
        }
    }

    fun sosignup2APICall(otp: String) {
        val returnPopUp = VERIFYAVAILABLENETWORK()
        // When offline, the dialog's button closes the dialog and calls this method again with the
        // same code, so each press repeats the network check.
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener { returnPopUp.alertDialog.dismiss(); sosignup2APICall(otp) }
            returnPopUp.alertDialog.show()
            return
        }
        val sp = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val request = Sosignup2Request()
        // The stored code loses its "+ " prefix, so "+ 65" is sent as "65".
        request.country_code = sp.getString("COUNTRY_CODE", "")!!.replace("+ ", "")
        request.mobile = sp.getString("MOBILE_NO", "")!!
        request.otp_code = otp
        // Sent as "1" because the code has already been matched on the device.
        request.otp_verified = "1"
        request.model = Build.MODEL
        request.manufacturer = Build.MANUFACTURER
        request.version = Build.VERSION.RELEASE
        request.platform = "android"
        // A null ANDROID_ID is sent as an empty string, and so are missing latitude or longitude
        // extras below.
        request.deviceid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        request.latitude = intent.getStringExtra("latitude") ?: ""
        request.longitude = intent.getStringExtra("longitude") ?: ""
        showLoader(this)
        val ai: ApiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        // The request runs on an io thread, and the callbacks run on the main thread, which they
        // need because they change views and start an activity.
        disposableSignup = ai.callsosignup2(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response: Response<Sosignup2Responset> ->
                    val signupResponse = response.body()
                    // A null body, which Retrofit returns for a non-2xx response, goes to the
                    // dialog branch like any Status other than 1.
                    if (signupResponse != null && signupResponse.Status == 1) {
                        val editor = sp.edit()
                        // Later screens read these four values: SO_ID and SECRETKEY go into their
                        // requests, and EventsFragment plays DISPLAY_URL_PATH when DISPLAY_ADS is
                        // 1.
                        editor.putInt("SO_ID", signupResponse.data.SO_ID)
                        editor.putString("SECRETKEY", signupResponse.data.SECRETKEY)
                        editor.putInt("DISPLAY_ADS", signupResponse.data.DISPLAY_ADS)
                        editor.putString("DISPLAY_URL_PATH", signupResponse.data.DISPLAY_URL_PATH)
                        // The OTP is used up: phone verification no longer jumps back to this screen.
                        editor.remove("OTP_CODE")
                        // commit() writes synchronously, so the values are stored before
                        // ProfileInfoActivity starts.
                        editor.commit()
                        Toast.makeText(applicationContext, signupResponse.data.DISPLAY_MESSAGE, Toast.LENGTH_LONG).show()
                        startActivity(Intent(this, ProfileInfoActivity::class.java))
                        // Finishing this screen means back from the profile screen cannot return
                        // to the spent code.
                        finish()
                    } else {
                        val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
                        // The title joins the server message and the error number, e.g. "Invalid
                        // OTP (3)".
                        builder.setTitle(signupResponse?.message + " (" + signupResponse?.ErrorNo + ')')
                        builder.setPositiveButton("Ok") { dialog, which -> }
                        builder.create().show()
                    }
                    dismissLoader(this)
                }, { throwable ->
                    dismissLoader(this)
                })
    }

    override fun onBackPressed() {
        // Back edits the number: the pending OTP is dropped so phone verification shows again.
        getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).edit().remove("OTP_CODE").commit()
        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        // Disposing drops any reply that arrives after the screen stops, so neither callback runs
        // then.
        disposableSignup?.dispose()
    }
}
