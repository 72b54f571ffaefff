/*
 * Shows the signed-in user's list of companies, or an empty-state image when there is nothing to
 * list. onCreate reads a title and an OPSOption from the intent, sets up the RecyclerView and then
 * starts the request. apiCallGetCompany checks the network first; when it is down, a dialog's
 * button retries the same call. The request sends the SO_ID and SECRETKEY stored in the USER_DATA
 * preferences, runs on the IO scheduler and delivers its result on the main thread. There the
 * response decides whether the list or the image is visible, and the OPSOption is handed to the
 * list adapter.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.norvazo.obvavik.Adapter.RecyclerAdapterCompanyList
import com.norvazo.obvavik.Model.CompanylistRequest
import com.norvazo.obvavik.Model.CompanylistResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CompanyListingActivity : BaseActivity() {
    var recyclerViewCompany: RecyclerView? = null
    var imageNoCompany: ImageView? = null
    /**
     * Read from the "pos" extra in onCreate and passed unchanged to the adapter; the response
     * handler asserts it is non-null.
     */
    var tapPos: OPSOption? = null

    private lateinit var linearLayoutManager: LinearLayoutManager

    private var myReceiver: BroadcastReceiver? = null
    /**
     * Holds the subscription of the latest request; each call to apiCallGetCompany overwrites it.
     */
    private var disposable : Disposable?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee_hand_book)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val title: String = intent.getStringExtra("title")
        // The cast is non-nullable, so a missing or differently typed "pos" extra throws here and
        // the screen never loads.
        tapPos = intent.getSerializableExtra("pos") as OPSOption
        supportActionBar?.setTitle(title)
        recyclerViewCompany = findViewById(R.id.recyclerViewCompany)
        imageNoCompany = findViewById<ImageView>(R.id.imageNoCompany)
        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewCompany!!.setLayoutManager(linearLayoutManager)
        apiCallGetCompany()
    }

    fun apiCallGetCompany() {
        // With no network, the dialog button re-enters this method, so each retry runs the check
        // again before any request is sent.
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                apiCallGetCompany()
            }
            returnPopUp.alertDialog.show()
            return
        }
        showLoader( this@CompanyListingActivity)
        val pref: SharedPreferences =
            this@CompanyListingActivity.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        // SO_ID is stored as an int but sent as text; with nothing stored it becomes "0" and
        // SECRETKEY becomes an empty string.
        val soLoginId: String = pref.getInt("SO_ID", 0).toString()
        val secretKey: String = pref.getString("SECRETKEY", "").toString()

        // subscribeOn puts the call on the IO scheduler wherever it sits in the chain, while
        // observeOn moves both callbacks to the main thread so they can touch the views.
        disposable = RetrofitApiClient.createService(ApiInterface::class.java).callGetCompanylist(
                CompanylistRequest(soLoginId, secretKey)
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

            .subscribe(
                { result ->
                var response  :CompanylistResponse
                    imageNoCompany!!.visibility = View.GONE
                    // Status 1 is the only success; a null body compares unequal and falls through
                    // to the empty-state branch.
                    if (result.body()?.Status == 1) {
                        response = result.body()!!
                        // For example, a successful reply with zero companies shows the image and
                        // hides the list, yet an adapter over the empty data is still attached.
                        if (response.data.size  > 0) {
                            imageNoCompany!!.visibility = View.GONE
                            recyclerViewCompany!!.visibility = View.VISIBLE
                        } else {
                            imageNoCompany!!.visibility = View.VISIBLE
                            recyclerViewCompany!!.visibility = View.GONE
                        }
                        val adapter = RecyclerAdapterCompanyList(response.data,
                            tapPos!!
                        )
                        recyclerViewCompany!!.adapter = adapter
                    } else {
                        imageNoCompany!!.visibility = View.VISIBLE
                        recyclerViewCompany!!.visibility = View.GONE

                    }
                    dismissLoader(this@CompanyListingActivity)
                },
                { error ->
                    dismissLoader(this@CompanyListingActivity)
                    // On failure only the image is made visible; the list keeps its previous
                    // visibility and the error itself is not inspected.
                    imageNoCompany!!.visibility = View.VISIBLE
                    Toast.makeText(this@CompanyListingActivity, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                })

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
