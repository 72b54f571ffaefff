/*
 * Shows the list of incident reports for one site. onCreate reads the site ID, site name, company
 * name and logo from the launching intent, fills the header with the user's name and photo from
 * the USER_DATA preferences, sets up a vertical list, and then fetches the reports.
 * apiCallViewIncidentReport sends the stored officer ID and key together with the site ID. On the
 * main thread it either binds the returned list to a RecyclerAdapterIncident or shows the
 * empty-state image. When the network check fails, it shows a dialog whose button retries the
 * whole call.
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
import com.norvazo.obvavik.Adapter.RecyclerAdapterIncident
import com.norvazo.obvavik.Model.ViewIncidentReportRequest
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

class ViewIncidentReportActivity : BaseActivity() {

    var companyName:String? = null
    var companyLogo:String? = null
    /**
     * Read from the intent with a default of 0 when the extra is absent.
     */
    var tapPos:Int? = null
    var recyclerViewIncident:RecyclerView? = null
    var imageNoIncident:ImageView? = null
    /**
     * Site ID sent in the request and passed on to the adapter.
     */
    var SA_ID:String? = null
    var SITEName:String? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Holds the subscription of the most recent request and is reassigned on each call.
     */
    private lateinit var disposable: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incident_report)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Incident Report"
        SA_ID = intent.getStringExtra("SA_ID")
        SITEName = intent.getStringExtra("SITEName")
        tapPos = intent.getIntExtra("tapPos",0)
        companyName = intent.getStringExtra("companyName")
        companyLogo = intent.getStringExtra("companyLogo")
        val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        findViewById<TextView>(R.id.textIncidentViewUserName).text =
            sharedPreferences.getString("name", "")
        findViewById<TextView>(R.id.textIncidentViewCompanyName).text =
            companyName
        val profilePic = sharedPreferences.getString("image", "")
        Picasso.get().load(profilePic).placeholder(R.drawable.ic_placeholder)
            .into(findViewById<CircleImageView>(R.id.imag_Incident_view_user_photo))

        recyclerViewIncident = findViewById(R.id.recyclerViewIncident)
        imageNoIncident = findViewById(R.id.imageNoIncident)
        // The RecyclerView lays out no items until it has a layout manager, so this is set before
        // the request can attach an adapter.
        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewIncident!!.layoutManager = linearLayoutManager

        // The fetch runs on each creation, so a configuration change that recreates the activity
        // repeats the request.
        apiCallViewIncidentReport()

    }

    /**
     * Checks connectivity, then loads the site's reports and switches between the list and the
     * empty-state image.
     */
    fun apiCallViewIncidentReport(){

        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (returnPopUp.statusOfNetWork) {
            showLoader(this)
            val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            // SO_ID is stored as an Int but sent as text, so a missing key is sent as "0".
            val SO_ID = sharedPreferences.getInt("SO_ID", 0).toString()
            val secretKey = sharedPreferences.getString("SECRETKEY", "").toString()
            // Calling toString on a null SA_ID gives the text "null", which is what the request
            // then carries.
            val viewIncidentReportRequest = ViewIncidentReportRequest(SO_ID,secretKey,SA_ID.toString())
            val apiService =
                RetrofitApiClient.createService(ApiInterface::class.java)
            // subscribeOn puts the network call on the io pool no matter where it sits in the
            // chain. observeOn moves the callbacks to the main thread, which they need because
            // they change views.
            disposable = apiService.callView_Incident_Report(viewIncidentReportRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        val viewIncidentReportResponse = response.body()
                        imageNoIncident!!.visibility = View.GONE
                        // A null body, as Retrofit returns for unsuccessful HTTP responses, and a
                        // Status other than 1 both fall to the no-reports branch.
                        if (viewIncidentReportResponse!=null && viewIncidentReportResponse.Status == 1) {
                            val list = viewIncidentReportResponse.data
                            // With an empty list the image is shown, but an adapter is still
                            // attached below and replaces any earlier one.
                            if (list.size <= 0){
                                imageNoIncident!!.visibility = View.VISIBLE
                                recyclerViewIncident!!.visibility = View.GONE
                            }else{
                                imageNoIncident!!.visibility = View.GONE
                                recyclerViewIncident!!.visibility = View.VISIBLE
                            }
                            val adapter = RecyclerAdapterIncident(list,companyName.toString(),
                                companyLogo.toString(),SA_ID.toString())
                            recyclerViewIncident!!.adapter = adapter
                        } else{
                            imageNoIncident!!.visibility = View.VISIBLE
                            recyclerViewIncident!!.visibility = View.GONE
                        }
                        // The loader is dismissed after the views are updated. The error callback
                        // dismisses it as well, so either outcome closes it.
                        dismissLoader(this)
                    },
                    { error ->
                        dismissLoader(this)
                    }
                )
        } else{
            // The retry re-enters this method, which runs the network check again before
            // requesting.
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                apiCallViewIncidentReport()
            }
            returnPopUp.alertDialog.show()
        }

    }

    /**
     * The Up arrow finishes this activity and returns to whatever screen launched it.
     */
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
