/*
 * Acts as the visitor-pass menu for one company account. It shows the company name and logo from
 * the launching intent, checks the user's attendance sign-in with the server, and opens one of
 * four pass screens. The check, started at the end of onCreate, decides which panel is shown and
 * fills SITEID and SITENAME. The four image listeners read those fields only when tapped, so a tap
 * before a successful response forwards them empty.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.norvazo.obvavik.Model.CheckattendanceSigninRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_vmsmenu.*

class VMSMenuActivity : BaseActivity() {

    var SA_ID: String?=""
    // Start empty and are set only by a response with Status 1; they are sent along to every pass
    // screen.
    var SITEID: String?=""
    var SITENAME:String?=""
    var companyName: String?=""
    var companyLogo:String?=""
    var tapPos:Int?=0

    private var disposable: Disposable? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vmsmenu)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title="VMS Menu"

        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        companyLogo=intent.getStringExtra("companyLogo")

        textVMSCompanyName.text=companyName

        // The logo extra is appended to a fixed base address, so "logo.png" loads base +
        // "logo.png"; a missing extra appends "null".
        var companyLogoURL : String= "http://www.assets.example/"+companyLogo

        Picasso.get().load(companyLogoURL)
            .placeholder(R.drawable.ic_placeholder)
            .into(imag_vms_company_photo)

        // The four listeners differ only in the target activity, so a new extra has to be added to
        // each of them.
        imgIssuePass.setOnClickListener {
            val intent = Intent(this, IssuePassActivity::class.java)
            intent.putExtra("SA_ID",SA_ID)
            intent.putExtra("companyName",companyName)
            intent.putExtra("companyLogo",companyLogo)
            intent.putExtra("SITEID",SITEID)
            intent.putExtra("SITENAME",SITENAME)
            startActivity(intent)
        }

        imgReturnPass.setOnClickListener {
            val intent = Intent(this, ReturnPassDisplayActivity::class.java)
            intent.putExtra("SA_ID",SA_ID)
            intent.putExtra("companyName",companyName)
            intent.putExtra("companyLogo",companyLogo)
            intent.putExtra("SITEID",SITEID)
            intent.putExtra("SITENAME",SITENAME)
            startActivity(intent)
        }

        imgVmsDisplay.setOnClickListener {
            val intent = Intent(this, VMSDisplayActivity::class.java)
            intent.putExtra("SA_ID",SA_ID)
            intent.putExtra("companyName",companyName)
            intent.putExtra("companyLogo",companyLogo)
            intent.putExtra("SITEID",SITEID)
            intent.putExtra("SITENAME",SITENAME)
            startActivity(intent)
        }

        imgScanVisitorPass.setOnClickListener {
            val intent = Intent(this, ScanVisitorPassActivity::class.java)
            intent.putExtra("SA_ID",SA_ID)
            intent.putExtra("companyName",companyName)
            intent.putExtra("companyLogo",companyLogo)
            intent.putExtra("SITEID",SITEID)
            intent.putExtra("SITENAME",SITENAME)
            startActivity(intent)
        }

        check_Attendance_SigninAPICall()
    }

    // When offline, the popup's button dismisses it and calls this method again; otherwise the
    // sign-in check runs on the io scheduler with its result handled on the main thread.
    fun check_Attendance_SigninAPICall(){
        var returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                check_Attendance_SigninAPICall()
            }
            returnPopUp.alertDialog.show()
        } else {
            showLoader(context = this)

            val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            // The first two arguments are positional, SO_ID as text (a missing one goes out as
            // "0") and SECRETKEY, and the account is passed by name.
            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                .callCheck_Attendance_Signin(
                    checkattendanceSigninRequest = CheckattendanceSigninRequest(
                        sharedPreferences.getInt("SO_ID", 0).toString(),
                        sharedPreferences.getString("SECRETKEY", "").toString(),
                        said=SA_ID.toString()
                    )
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    dismissLoader(context = this)
                    val responseBody=response.body()

                    needSignInVMS.visibility=View.GONE
                    dataScrollViewVMS.visibility=View.VISIBLE

                    // Read with a safe call so that a null body yields null data instead of
                    // failing here.
                    val data=responseBody?.data

                    if (responseBody != null && responseBody!!.Status == 1) {

                        needSignInVMS.visibility=View.GONE
                        dataScrollViewVMS.visibility=View.VISIBLE

                        // data!! means a Status 1 response is expected to carry a data object; the
                        // IDs are kept as text for the intent extras.
                        SITEID=data!!.SITEID.toString()
                        SITENAME=data.SITENAME.toString()
                        txtMessaageVMS.text=data.UPDATED
                    }

                    else{
                        // Any other outcome, including a null body, shows the sign-in prompt; its
                        // message comes from data when present, and a null value leaves the text
                        // view empty.
                        needSignInVMS.visibility=View.VISIBLE
                        dataScrollViewVMS.visibility=View.GONE
                        txtMessaageVMS.text=data?.UPDATED
                    }
                },
                    {
                        // On an error only the loader is hidden, leaving the panels and the site
                        // fields as they were.
                        dismissLoader(context = this)
                    })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.getItemId()) {
            android.R.id.home -> {
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
