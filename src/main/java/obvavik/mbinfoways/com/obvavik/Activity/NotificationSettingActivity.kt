/*
 * Lets the user choose between vibrate and a ringtone for notifications, and keeps that choice in
 * the "USER_DATA" shared preferences and on the server. On creation, tonesettingsGetAPICall
 * fetches the saved tone, writes "isVibrate" and "RingTon" locally, and calls setSwitchForVibrate
 * to bring the switch, row and card into line. Taps on the row or the switch update the UI and
 * preferences at once, then send "vibrate" or the stored tone name through tonesettingsAPICall.
 * Both network calls check connectivity first and show a retry dialog when offline.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.norvazo.obvavik.Model.TonesettingsGetRequest
import com.norvazo.obvavik.Model.TonesettingsRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_notification_setting.*

class NotificationSettingActivity : BaseActivity() {

    // Holds the subscription of whichever API call started last; each call replaces it.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_setting)

        // Throws NullPointerException when the theme gives no action bar, since the up arrow needs
        // one.
        val actionBar = supportActionBar ?: throw NullPointerException()
        actionBar.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Notification Setting"
        // Runs before the listeners are set up; its result arrives later on the main thread and
        // moves the switch through setSwitchForVibrate.
        tonesettingsGetAPICall()

        val sharedPreference = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)


        txtRingtonSetting.setOnClickListener {
            val intent = Intent(this@NotificationSettingActivity, RingTonListActivity::class.java)
            startActivity(intent)
        }
        // Tapping the row flips the switch by hand. Both handlers keep one rule: vibrate "1" hides
        // the ringtone card and disables its row, while "0" shows it and sends the stored tone.
        txtVibrateSetting.setOnClickListener {
            if (txtVibrateSettingSwitch.isChecked) {
                txtVibrateSettingSwitch.isChecked = false
                txtRingtonSetting.isClickable = true
                txtRingtonSettingCard.visibility = View.VISIBLE
                val editor = sharedPreference.edit()
                editor.putString("isVibrate", "0")
                editor.commit()
                // Falls back to "sotone1.mp3" when no tone has been saved yet.
                tonesettingsAPICall(sharedPreference.getString("RingTon", "sotone1.mp3").toString())
            } else {
                txtVibrateSettingSwitch.isChecked = true
                txtRingtonSetting.isClickable = false
                txtRingtonSettingCard.visibility = View.GONE
                val editor = sharedPreference.edit()
                editor.putString("isVibrate", "1")
                editor.commit()
                tonesettingsAPICall("vibrate")
            }
        }

        // The switch has already toggled itself when this runs, so isChecked is the new state:
        // checked means vibrate.
        txtVibrateSettingSwitch.setOnClickListener {
            if (txtVibrateSettingSwitch.isChecked) {
                txtRingtonSetting.isClickable = false
                txtRingtonSettingCard.visibility = View.GONE
                val editor = sharedPreference.edit()
                editor.putString("isVibrate", "1")
                editor.commit()
                tonesettingsAPICall("vibrate")
            } else {
                txtRingtonSetting.isClickable = true
                txtRingtonSettingCard.visibility = View.VISIBLE
                val editor = sharedPreference.edit()
                editor.putString("isVibrate", "0")
                editor.commit()
                tonesettingsAPICall(sharedPreference.getString("RingTon", "sotone1.mp3").toString())
            }
        }


    }

    // Changes only the UI, not preferences: "0" shows the ringtone card and enables its row, and
    // any other value, "1" included, selects vibrate.
    fun setSwitchForVibrate(isVibrate : String){
        if(isVibrate == "0") {
            txtVibrateSettingSwitch.isChecked = false
            txtRingtonSetting.isClickable = true
            txtRingtonSettingCard.visibility = View.VISIBLE
        } else {
            txtVibrateSettingSwitch.isChecked = true
            txtRingtonSetting.isClickable = false
            txtRingtonSettingCard.visibility = View.GONE
        }
    }

    // Reads the saved tone from the server. When offline it returns without a request and shows a
    // dialog whose button dismisses it and calls this method again. Only a non-null body with
    // Status 1 changes state; other statuses and errors just hide the loader.
    fun tonesettingsGetAPICall(){
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                tonesettingsGetAPICall()
            }
            returnPopUp.alertDialog.show()
            return
        }
        showLoader(this@NotificationSettingActivity)
        val sharedPreference = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        // The request runs on the io scheduler and results come back on the main thread, so the
        // callback can touch views.
        disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                .callGettonesettings(TonesettingsGetRequest(sharedPreference.getInt("SO_ID",0).toString(),
                        sharedPreference.getString("SECRETKEY","").toString()))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    dismissLoader(this@NotificationSettingActivity)
                    val data = response.body()
                    if (data != null) {
                        if (data.Status == 1) {
                            val resData = data.data
                            // Lowercasing makes the match ignore case, so "Vibrate" selects
                            // vibrate mode and resets RingTon to "sotone1.mp3".
                            if (resData.toneplay.toLowerCase() == "vibrate") {
                                val editor = sharedPreference.edit()
                                editor.putString("isVibrate", "1")
                                editor.putString("RingTon", "sotone1.mp3")
                                setSwitchForVibrate("1")
                                editor.commit()
                            }else{
                                val editor = sharedPreference.edit()
                                editor.putString("isVibrate", "0")
                                // The tone name is stored lowercased, so "SoTone2.mp3" is saved as
                                // "sotone2.mp3".
                                editor.putString("RingTon", resData.toneplay.toLowerCase())
                                editor.commit()
                                setSwitchForVibrate("0")
                            }
                            getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getString("isVibrate","0")
                        }
                    }
                }, {
                    // On error the loader is hidden and the UI keeps its current state.
                    dismissLoader(this@NotificationSettingActivity)
                })
    }

    // Sends toneplay, which is either "vibrate" or a tone file name. Offline it shows the same
    // retry dialog, and a retry resends the same toneplay. A null body or a status other than 1
    // only shows the message as a toast, which reads "null" when the body is missing.
    fun tonesettingsAPICall(toneplay : String){
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                tonesettingsAPICall(toneplay)
            }
            returnPopUp.alertDialog.show()
            return
        }
        showLoader(this@NotificationSettingActivity)
        val sharedPreference = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                .callTonesettings(TonesettingsRequest(sharedPreference.getInt("SO_ID",0).toString(),
                        sharedPreference.getString("SECRETKEY","").toString(),toneplay))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    dismissLoader(this@NotificationSettingActivity)
                    val data = response.body()
                    if (data != null && data.Status == 1) {
                        val getDataRes = data.data
                        Toast.makeText(applicationContext, data.message.toString(), Toast.LENGTH_LONG).show()
                        val editor = sharedPreference.edit()
                        // The click handlers have already stored this flag; a successful reply
                        // writes it again.
                        editor.putString("isVibrate", if (toneplay == "vibrate") "1" else "0")
                        // For "vibrate" the earlier tone is kept, so turning vibrate off can
                        // resend it; any other toneplay becomes the new RingTon.
                        editor.putString("RingTon", if (toneplay == "vibrate") sharedPreference.getString("RingTon", "sotone1.mp3") else toneplay)
                        editor.commit()
                    }else{
                        Toast.makeText(applicationContext, data?.message.toString(), Toast.LENGTH_LONG).show()
                    }
                }, {
                    dismissLoader(this@NotificationSettingActivity)
                })
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId()) {
            // The action bar's up arrow closes this screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    override fun onStop() {
        super.onStop()
        System.gc()
    }
}
