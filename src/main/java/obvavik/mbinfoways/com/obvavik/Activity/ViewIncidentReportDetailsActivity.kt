/*
 * Shows one incident report in full. onCreate reads the site, company and incident IDs from the
 * intent, fills the header from the USER_DATA preferences, blanks every detail field and then
 * calls apiCallView_Ir_Details. That method sends the officer ID, key, site ID and incident ID. On
 * the main thread it copies the first record of the response into the text fields and loads its
 * photo. If the network check fails, a dialog's button re-runs the call, and the Up arrow closes
 * the screen.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import com.norvazo.obvavik.Model.ViewIrDetailsRequest
import com.norvazo.obvavik.Model.ViewIrDetailsResponseData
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

class ViewIncidentReportDetailsActivity : BaseActivity() {

    /**
     * Subscription of the latest detail request, reassigned on each call.
     */
    private lateinit var disposable: Disposable
    var SA_ID:String? = null
    var companyName:String? = null
    var companyLogo:String? = null
    /**
     * Kept as text because the request model takes string arguments.
     */
    var incident_id:String? = null
    var tapPos:Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_incident_report_details)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.title = "View Incident Report Detail"
        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        companyLogo = intent.getStringExtra("companyLogo")
        // The ID arrives as an Int extra, so a missing extra becomes "0" here.
        incident_id = intent.getIntExtra("incidentReportID",0).toString()
        tapPos = intent.getIntExtra("tapPos",0)
        val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        findViewById<TextView>(R.id.textIncidentDetailsUserName).text =
            sharedPreferences.getString("name", "")
        findViewById<TextView>(R.id.textIncidentDetailsCompanyName).text =
            companyName
        val profilePic = sharedPreferences.getString("image", "")
        Picasso.get().load(profilePic).placeholder(R.drawable.ic_placeholder).into(findViewById<CircleImageView>(R.id.imag_Incident_details_user_photo))
        // The fields are cleared before the request so the layout's own text is not shown while
        // loading. They stay blank if the call fails or returns no record.
        findViewById<TextView>(R.id.txtIncidentDetailDate).text = ""
        findViewById<TextView>(R.id.txtIncidentDetailTime).text = ""
        findViewById<TextView>(R.id.txtDetailIncidentID).text = ""
        findViewById<TextView>(R.id.txtDetailSpinnerType).text = ""
        findViewById<TextView>(R.id.txtDetailSpinnerAssignment).text = ""
        findViewById<TextView>(R.id.txtDetailSpinnerSeverity).text = ""
        findViewById<TextView>(R.id.txtIncidentDetailWhatHappened).text = ""
        findViewById<TextView>(R.id.txtIncidentDetailWhenDidItHappened).text = ""
        findViewById<TextView>(R.id.txtIncidentDetailWheredidItHappened).text = ""
        findViewById<TextView>(R.id.txtIncidentDetailWhoWasInvolved).text = ""
        findViewById<TextView>(R.id.txtIncidentDetailHowDidItHappened).text = ""
        findViewById<TextView>(R.id.txtIncidentDetailWhyDidItHappened).text = ""
        findViewById<TextView>(R.id.txtDetailSpinnerSecuirty).text = ""
        findViewById<TextView>(R.id.txtIncidentDetailReportingOfficer).text = ""

        apiCallView_Ir_Details()

    }

    /**
     * Fetches the single report and writes its fields into the views.
     */
    fun apiCallView_Ir_Details(){

        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (returnPopUp.statusOfNetWork) {
            showLoader(this)
            val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val SO_ID = sharedPreferences.getInt("SO_ID", 0).toString()
            val secretKey = sharedPreferences.getString("SECRETKEY", "").toString()
            // Arguments go in the order officer ID, key, site ID and incident ID. A null SA_ID or
            // incident_id is sent as the text "null".
            val viewIrDetailsRequest = ViewIrDetailsRequest(SO_ID,secretKey,SA_ID.toString(),incident_id.toString())
            val apiService =
                RetrofitApiClient.createService(ApiInterface::class.java)
            // The network call runs on the io pool and the callbacks run on the main thread,
            // because they update views.
            disposable = apiService.callView_Ir_Details(viewIrDetailsRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        val viewIrDetailsResponse = response.body()
                        // A null body or a Status other than 1 leaves every field blank, and the
                        // loader is still dismissed below.
                        if (viewIrDetailsResponse!=null && viewIrDetailsResponse.Status == 1) {
                            // Only the first record is displayed, and any further records are
                            // ignored.
                            if (viewIrDetailsResponse.data.size >= 1){
                                // The !! assertion throws if the first element is null. RxJava's
                                // lambda observer routes that to the error callback, which only
                                // dismisses the loader.
                                val listResponseData: ViewIrDetailsResponseData = viewIrDetailsResponse.data[0]!!

                                findViewById<TextView>(R.id.txtIncidentDetailDate).text = listResponseData.incident_report_date
                                // Photo paths from the server are relative to the portal root
                                val link = "http://www.reports.example/" + listResponseData.incident_photo
                                // Picasso loads the photo asynchronously and shows the placeholder
                                // until the image arrives.
                                Picasso.get().load(link).placeholder(R.drawable.ic_placeholder)
                                    .into(findViewById<ImageView>(R.id.img_details_photo))
                                findViewById<TextView>(R.id.txtIncidentDetailTime).text = listResponseData.incident_report_time
                                findViewById<TextView>(R.id.txtDetailIncidentID).text = listResponseData.incident_report_no
                                findViewById<TextView>(R.id.txtDetailSpinnerType).text = listResponseData.incident_type_title
                                findViewById<TextView>(R.id.txtDetailSpinnerAssignment).text = listResponseData.incident_site_name
                                findViewById<TextView>(R.id.txtDetailSpinnerSeverity).text = listResponseData.incident_severity
                                // The numbered points map by position onto the what, when, where,
                                // who, how and why fields, and point7 onto the security field.
                                findViewById<TextView>(R.id.txtIncidentDetailWhatHappened).text = listResponseData.incident_point1
                                findViewById<TextView>(R.id.txtIncidentDetailWhenDidItHappened).text = listResponseData.incident_point2
                                findViewById<TextView>(R.id.txtIncidentDetailWheredidItHappened).text = listResponseData.incident_point3
                                findViewById<TextView>(R.id.txtIncidentDetailWhoWasInvolved).text = listResponseData.incident_point4
                                findViewById<TextView>(R.id.txtIncidentDetailHowDidItHappened).text = listResponseData.incident_point5
                                findViewById<TextView>(R.id.txtIncidentDetailWhyDidItHappened).text = listResponseData.incident_point6
                                findViewById<TextView>(R.id.txtDetailSpinnerSecuirty).text = listResponseData.incident_point7
                                findViewById<TextView>(R.id.txtIncidentDetailReportingOfficer).text = listResponseData.incident_reported_by

                            }
                        }
                        // The loader is dismissed on both the success and the error path.
                        dismissLoader(this)
                    },
                    { error ->
                        dismissLoader(this)
                    }
                )
        } else{
            // Tapping retry dismisses the dialog and repeats the network check and request from
            // the start.
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                apiCallView_Ir_Details()
            }
            returnPopUp.alertDialog.show()
        }

    }

    /**
     * The Up arrow finishes this activity rather than navigating to a declared parent.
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
