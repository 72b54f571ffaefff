/*
 * Shows the signed-in user's leave entitlement and balance for one company, chosen by the SA_ID
 * passed in the intent. onCreate reads the intent extras, fills the user's name and photo from the
 * "USER_DATA" preferences, attaches a linear layout manager to the list, then calls
 * get_leave_entitlementAPICall. That method checks the network first and offers a retry dialog
 * when offline. When online, it sends a request built from the stored SO_ID and SECRETKEY plus
 * SA_ID, then fills the list and six figures from the reply, or shows zeros and the empty-data
 * image.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.obvavik.Model.GetLeaveEntitlementRequest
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

import obvavik.mbinfoways.com.obvavik.Adapter.RecyclerAdapterLeave

class LeaveEntitlementActivity : BaseActivity() {

    /**
     * Set from the intent in onCreate and later sent as the request's third field through
     * toString, so a missing extra is sent as the text "null".
     */
    var SA_ID: String? = null
    var companyName: String? = null
    var tapPos: Int? = null

    /**
     * Assigned in onCreate before the API call starts, which the !! in the success callback relies
     * on.
     */
    var recyclerViewLeave : RecyclerView? =null
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Replaced each time get_leave_entitlementAPICall reaches the request; the offline path leaves
     * it unchanged.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave_entitlement)

        // The !! assumes the theme provides an action bar; without one this throws before anything
        // else is set up.
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.setTitle("Leave Entitlement")
        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        // Falls back to 0 when the caller did not put a "tapPos" extra.
        tapPos = intent.getIntExtra("tapPos",0)

        // The same "USER_DATA" file is read again in the API call for SO_ID and SECRETKEY.
        val preferences: SharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        val txtUesrName = findViewById<TextView>(R.id.textEntitlementUserName)
        txtUesrName.setText(preferences.getString("name", ""))

        val txtCompanyName = findViewById<TextView>(R.id.textEntitlementCompanyName)
        txtCompanyName.setText(companyName)

        val urlImg: String? = preferences.getString("image", "")
        Picasso.get().load(urlImg).placeholder(R.drawable.ic_placeholder).into(findViewById<CircleImageView>(R.id.imag_entitlement_user_photo))

        recyclerViewLeave = findViewById<RecyclerView>(R.id.recycleViewLeave)
        linearLayoutManager = LinearLayoutManager(this)
        // The layout manager must be set before an adapter is attached, or the RecyclerView lays
        // out no rows.
        recyclerViewLeave!!.layoutManager = linearLayoutManager

        // call api for showing data
        get_leave_entitlementAPICall()
    }

    /**
     * Either shows the retry dialog or fires one request. Its results reach the screen only
     * through the two subscribe callbacks below.
     */
    fun get_leave_entitlementAPICall() {
        // The returned object carries statusOfNetWork, an alertDialog and its button, all used
        // below.
        val returnPopUp = VERIFYAVAILABLENETWORK()

        if (!returnPopUp.statusOfNetWork) { //noInternate
            // The retry button dismisses the dialog and calls this method again, which repeats the
            // network check, so staying offline just shows the dialog again.
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                get_leave_entitlementAPICall()
            }
            returnPopUp.alertDialog.show()
        } else {
            // The loader is shown only on the online path, and each of the two callbacks dismisses
            // it.
            showLoader(this)

            val preferences: SharedPreferences = this.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            val SO_ID = preferences.getInt("SO_ID", 0).toString()
            val SECRETKEY = preferences.getString("SECRETKEY", "").toString()

            // The call runs on the IO scheduler and both callbacks run on the main thread, which
            // is why they can update views directly. The Disposable is kept in the disposable field.
            disposable =
                RetrofitApiClient.createService(ApiInterface::class.java).callGet_Leave_Entitlement(
                    GetLeaveEntitlementRequest(
                        preferences.getInt("SO_ID",0).toString(),
                        preferences.getString("SECRETKEY","").toString(),
                        SA_ID.toString()
                    )
                ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({

                    // Dismissed before any branching, so the loader is cleared whatever the
                    // response holds.
                    dismissLoader(this)
                    // For a non-2xx HTTP response Retrofit gives a null body, which falls into the
                    // else branch below and shows zeros.
                    val myResponse = it.body()

                    findViewById<ImageView>(R.id.img_no_leave_data).visibility = View.GONE

                    // Only Status 1 counts as success; any other status or a null body shows zeros
                    // and the empty-data image.
                    if (myResponse != null && myResponse.Status == 1) {

                        var leaveData = myResponse.data
                        var entitlement = myResponse.entitlement
                        var balance = myResponse.balance


                        // An empty list shows the empty-data image instead of the list, but the
                        // adapter is still attached below with the empty list.
                        if (leaveData.size <= 0) {
                            findViewById<ImageView>(R.id.img_no_leave_data).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.recycleViewLeave).visibility = View.GONE
                        } else {
                            findViewById<ImageView>(R.id.img_no_leave_data).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.recycleViewLeave).visibility = View.VISIBLE
                        }

                        // A new adapter is built on each successful response, replacing any
                        // earlier one.
                        val leaveAdapter = RecyclerAdapterLeave(leaveData)
                        recyclerViewLeave!!.adapter = leaveAdapter

                        // Entitlement and balance numbers are shown as their toString text, for
                        // example 14 becomes "14".
                        findViewById<TextView>(R.id.lblLeaveAnnual).setText(entitlement.ent_annual_leave.toString())
                        findViewById<TextView>(R.id.lblLeaveMedical).setText(entitlement.ent_medical_leave.toString())
                        findViewById<TextView>(R.id.lblLeaveHospitalization).setText(entitlement.ent_hospital_leave.toString())

                        findViewById<TextView>(R.id.lblBalanceAnnual).setText(balance.bal_annual_leave.toString())
                        findViewById<TextView>(R.id.lblBalanceMedical).setText(balance.bal_medical_leave.toString())
                        findViewById<TextView>(R.id.lblBalanceHospitalization).setText(balance.bal_hospital_leave.toString())

                    } else {
                        // Failure branch: all six labels are reset to "0", so stale figures from
                        // an earlier response do not remain.
                        findViewById<TextView>(R.id.lblLeaveAnnual).setText("0")
                        findViewById<TextView>(R.id.lblLeaveMedical).setText("0")
                        findViewById<TextView>(R.id.lblLeaveHospitalization).setText("0")

                        findViewById<TextView>(R.id.lblBalanceAnnual).setText("0")
                        findViewById<TextView>(R.id.lblBalanceMedical).setText("0")
                        findViewById<TextView>(R.id.lblBalanceHospitalization).setText("0")


                        findViewById<ImageView>(R.id.img_no_leave_data).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recycleViewLeave).visibility = View.GONE
                    }

                }, {
                    // On an error such as a failed connection, the only step is dismissing the
                    // loader; no message is shown and the views keep whatever they held.
                    dismissLoader(this)
                })
        }
    }

    /**
     * The Up arrow finishes this activity. Any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {

                finish()
                true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }
}
