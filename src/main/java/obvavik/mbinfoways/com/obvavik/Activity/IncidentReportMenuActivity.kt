/*
 * Offers two choices for a site assignment: start a new incident report or view existing ones. It
 * also checks whether the user is signed in for attendance. onCreate reads SA_ID, companyName and
 * companyLogo from the launching Intent, wires the two menu images to open the report screens with
 * those values, fills the company header, then calls check_Attendance_SigninAPICall. A successful
 * check stores the site details and shows the menu; otherwise a sign-in notice replaces it.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norvazo.obvavik.Model.CheckattendanceSigninRequest
import com.norvazo.obvavik.Model.CheckattendanceSigninResponse
import com.norvazo.obvavik.Model.CheckattendanceSigninResponseData
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class IncidentReportMenuActivity : BaseActivity() {

    private var disposable: Disposable? = null
    var companyName: String? = null
    var companyLogo: String? = null
    var tapPos: Int? = null
    var SA_ID: String? = null
    var SITEID: String? = null
    /**
     * SITEID and SITEName are filled only by a successful attendance check. SITEName is forwarded
     * to both report screens, so a tap before the check succeeds passes null.
     */
    var SITEName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incident_report_menu)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Incident Report Menu"

        SA_ID = intent.getStringExtra("SA_ID")
        tapPos = intent!!.getIntExtra("tapPos", 0)
        companyName = intent!!.getStringExtra("companyName")
        companyLogo = intent!!.getStringExtra("companyLogo")

        val newIncident=findViewById<ImageView>(R.id.imgNewIncidentReport)
        newIncident.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Both menu images forward the same extras, including a fixed title and pos 5;
                // they differ only in the target activity.
                val newIncidentIntent = Intent(this@IncidentReportMenuActivity, NewIncidentReportActivity::class.java)
                newIncidentIntent.putExtra("title", "Company Listing")
                newIncidentIntent.putExtra("pos", 5)
                newIncidentIntent.putExtra("companyName",companyName)
                newIncidentIntent.putExtra("companyLogo", companyLogo)
                newIncidentIntent.putExtra("SA_ID", SA_ID)
                newIncidentIntent.putExtra("SITEName",SITEName)
                startActivity(newIncidentIntent)
            }
        })

        val viewIncident=findViewById<ImageView>(R.id.imgViewIncidentReport)
        viewIncident.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val viewIncidentIntent = Intent(this@IncidentReportMenuActivity, ViewIncidentReportActivity::class.java)
                viewIncidentIntent.putExtra("title", "Company Listing")
                viewIncidentIntent.putExtra("pos", 5)
                viewIncidentIntent.putExtra("companyName",companyName)
                viewIncidentIntent.putExtra("companyLogo", companyLogo)
                viewIncidentIntent.putExtra("SA_ID", SA_ID)
                viewIncidentIntent.putExtra("SITEName",SITEName)
                startActivity(viewIncidentIntent)
            }
        })

        val textCompanyName=findViewById<TextView>(R.id.textCompanyName)
        textCompanyName.text=intent!!.getStringExtra("companyName")

        val imag_company_photo=findViewById<CircleImageView>(R.id.imag_company_photo)

        val imgURL="http://www.backend.example/"+intent!!.getStringExtra("companyLogo")
        Picasso.get()
                .load(imgURL)
                .placeholder(R.drawable.ic_placeholder)
                .into(imag_company_photo)

        // The check runs after the click listeners are set, so the listeners are already live
        // while the request is in flight.
        check_Attendance_SigninAPICall()

    }

    fun check_Attendance_SigninAPICall()
    {
        // Without a network, the popup's button dismisses the dialog and calls this method again,
        // so each press retries. The loader is not shown until a check passes.
        val returnPopUp: ReturnPopUp = VERIFYAVAILABLENETWORK()
        if(returnPopUp.statusOfNetWork == false){

            returnPopUp.button.setOnClickListener(View.OnClickListener {

                returnPopUp.alertDialog.dismiss()

                check_Attendance_SigninAPICall()

            })

            returnPopUp.alertDialog.show()
            return
        }
        showLoader(this@IncidentReportMenuActivity)
        var sharedPreference: SharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        var SO_ID = "${sharedPreference.getInt("SO_ID", 0)}"
        var SecurityKey = "${sharedPreference.getString("SECRETKEY", "")}"

        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)

        // SO_ID (0 if never saved), SECRETKEY and the SA_ID read in onCreate go out on the IO
        // scheduler, and results come back on the main thread for the view changes below. SA_ID is
        // formatted into a string, so a missing extra is sent as the text null.
        disposable = apiInterface.callCheck_Attendance_Signin(CheckattendanceSigninRequest("${sharedPreference.getInt("SO_ID", 0)}", "${sharedPreference.getString("SECRETKEY", "")}","${SA_ID}"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

                .subscribe(

                        Consumer<Response<CheckattendanceSigninResponse>> { response ->
                            dismissLoader(this@IncidentReportMenuActivity)
                            // data is read before the status check, so the failure branch can
                            // still show the server's UPDATED text when a body exists.
                            var data: CheckattendanceSigninResponseData? = response?.body()?.data
                            // These lines put the screen into the signed-in layout before the
                            // status is tested; the else branch switches it back.
                            val needSignIn=findViewById<LinearLayout>(R.id.needSignInIncident)
                            needSignIn.visibility=View.GONE
                            val dataView=findViewById<LinearLayout>(R.id.dataView)
                            dataView.visibility=View.VISIBLE
                            // Status 1 in a non-null body means signed in. The site id and name
                            // are kept for the report screens, and UPDATED is shown as the status
                            // message.
                            if (response?.body()!=null && response.body()!!.Status == 1) {
                                val needSignIn=findViewById<LinearLayout>(R.id.needSignInIncident)
                                needSignIn.visibility=View.GONE
                                val dataView=findViewById<LinearLayout>(R.id.dataView)
                                dataView.visibility=View.VISIBLE
                                SITEID = "${data!!.SITEID}"
                                SITEName = "${data!!.SITENAME}"
                                val txtStatus=findViewById<TextView>(R.id.txtMessageIncident)
                                txtStatus.text=data!!.UPDATED
                            }
                            else
                            {
                                // Any other outcome shows the need-sign-in panel and hides the
                                // menu. With a null body the message text is set to null.
                                val needSignIn=findViewById<LinearLayout>(R.id.needSignInIncident)
                                needSignIn.visibility=View.VISIBLE
                                val dataView=findViewById<LinearLayout>(R.id.dataView)
                                dataView.visibility=View.GONE
                                val txtStatus=findViewById<TextView>(R.id.txtMessageIncident)
                                txtStatus.text=data?.UPDATED
                            }

                        },

                        Consumer<Throwable> { e ->
                            dismissLoader(this@IncidentReportMenuActivity)
                        }
                )
    }
    /**
     * The up arrow finishes this screen and returns to whatever launched it; other items go to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
