/*
 * Shows a patrol menu for one company. It reads SA_ID and the company name and logo from the
 * launching intent, falls back to the last company saved in the "selectedCompany" preferences, and
 * then saves the company again. The user first taps patrolling or clocking, which sets
 * isSelecctType and swaps the icons. A day or night shift tap then opens PatrolRootActivity with
 * the company data, SITEID and a shift label. On creation the screen also runs an attendance
 * sign-in check; its answer decides whether the menu or the needSignIn layout is shown, and it
 * supplies SITEID.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Model.CheckattendanceSigninRequest
import com.norvazo.obvavik.Model.CheckattendanceSigninResponse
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

class PatrolMenuActivity : BaseActivity() {

    /**
     * Set from the launching intent; sent with the attendance check and forwarded to
     * PatrolRootActivity.
     */
    var SA_ID: String? = null
    var companyName: String? = null
    var companyLogo: String? = null
    /**
     * Null until a Status 1 attendance answer fills it, so a shift tap before then forwards null.
     */
    var SITEID: String? = null
    var tapPos: Int? = null
    /**
     * 0 until either type icon is tapped; both shift handlers refuse to go on while it is 0.
     */
    var isSelecctType = 0
    var isSelecctShift = 0



    /**
     * Holds the subscription of the latest attendance check.
     */
    private var disposable: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_menu)

        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setTitle("Patrol Menu")

        SA_ID = intent.getStringExtra("SA_ID");
        companyName = intent.getStringExtra("companyName")
        companyLogo = intent.getStringExtra("companyLogo")

        // Keeps the last company so that a launch whose intent lacks companyName can still show
        // it.
        val tabPrefs: SharedPreferences = getSharedPreferences("selectedCompany", Context.MODE_PRIVATE)

        // Only the name is checked; when it is missing, both the name and the logo come from
        // preferences, each defaulting to an empty string.
        if (companyName == null) {
            companyName = tabPrefs.getString("companyName", "")
            companyLogo = tabPrefs.getString("companyLogo", "")
        }
        // Written back on every creation, so the preferences hold the company currently shown;
        // commit saves synchronously.
        val editor = tabPrefs.edit()
        editor.putString("companyName", companyName)
        editor.putString("companyLogo", companyLogo)
        editor.commit()

        findViewById<TextView>(R.id.textPatrolCompanyName).setText(companyName)

        // The logo value is a path appended to a fixed base address before Picasso loads it.
        var finalCompanyPhoto = "http://www.company-assets.example/" + companyLogo

        //picasso us used as image loader...
        Picasso.get()
            .load(finalCompanyPhoto)
            .placeholder(R.drawable.ic_placeholder)
            .into(findViewById<CircleImageView>(R.id.imag_patrol_company_photo));


        // Patrolling and clocking both set isSelecctType to 1; they differ only in which icon is
        // shown as on.
        findViewById<ImageView>(R.id.imgPatroling).setOnClickListener {
            isSelecctType = 1
            findViewById<ImageView>(R.id.imgPatroling).setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.ic_patrolling_0n
                )
            )
            findViewById<ImageView>(R.id.imgClocking).setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.ic_clocking_0ff
                )
            )
        }

        findViewById<ImageView>(R.id.imgClocking).setOnClickListener {
            isSelecctType = 1
            findViewById<ImageView>(R.id.imgPatroling).setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.ic_patrolling_0ff
                )
            )
            findViewById<ImageView>(R.id.imgClocking).setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.ic_clocking_on
                )
            )
        }

        // Day shift needs a type to be chosen first, otherwise a toast asks for one. It then
        // highlights the day icon and opens PatrolRootActivity with "Day Shift".
        findViewById<ImageView>(R.id.imgDayPatrol).setOnClickListener {
            if (isSelecctType == 0) {
                Toast.makeText(
                    applicationContext,
                    "Please Select Patrolin Or Clocking first",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                isSelecctShift = 1
                findViewById<ImageView>(R.id.imgDayPatrol).setImageDrawable(
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.ic_day_shift_01
                    )
                )
                findViewById<ImageView>(R.id.imgNightPatrol).setImageDrawable(
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.ic_night_shift_00
                    )
                )

                // The extras carry the company details, the SITEID from the attendance check and
                // the shift label for the next screen.
                val intent = Intent(this@PatrolMenuActivity, PatrolRootActivity::class.java)
                intent.putExtra("SA_ID", SA_ID)
                intent.putExtra("companyName", companyName)
                intent.putExtra("companyLogo", companyLogo)
                intent.putExtra("SITEID", SITEID)
                intent.putExtra("shift", "Day Shift")
                startActivity(intent)

            }

        }

        // Mirrors the day handler, with the icons swapped and the label "Night Shift".
        findViewById<ImageView>(R.id.imgNightPatrol).setOnClickListener {
            if (isSelecctType == 0) {
                Toast.makeText(
                    applicationContext,
                    "Please Select Patrrolin Or Clocking first",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                isSelecctShift = 1
                findViewById<ImageView>(R.id.imgDayPatrol).setImageDrawable(
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.ic_day_shift_00
                    )
                )
                findViewById<ImageView>(R.id.imgNightPatrol).setImageDrawable(
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.ic_night_shift_01
                    )
                )

                val intent = Intent(this@PatrolMenuActivity, PatrolRootActivity::class.java)
                intent.putExtra("SA_ID", SA_ID)
                intent.putExtra("companyName", companyName)
                intent.putExtra("companyLogo", companyLogo)
                intent.putExtra("SITEID", SITEID)
                intent.putExtra("shift", "Night Shift")
                startActivity(intent)

            }

        }

        // Runs the attendance check on every creation, after all listeners are in place.
        check_Attendance_SigninAPICall()

    }



    /**
     * Asks the server for the attendance sign-in state and switches the screen between the menu
     * and the sign-in notice based on the answer.
     */
    fun check_Attendance_SigninAPICall() {

        // With no connection, the network dialog is shown and its button closes the dialog and
        // calls this method again, so no request is sent until a retry finds a connection.
        val checkInternet = VERIFYAVAILABLENETWORK()
        if(!checkInternet.statusOfNetWork){
            checkInternet.button.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    checkInternet.alertDialog.dismiss()
                    check_Attendance_SigninAPICall()
                }
            })
            checkInternet.alertDialog.show()
            return
        }

        // The loader is dismissed in both the success consumer and the error consumer.
        showLoader(this)

        // The request sends SO_ID (default 0) and SECRETKEY (default empty) from the USER_DATA
        // preferences, plus SA_ID, all as strings.
        val pref = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        // subscribeOn runs the request on the io scheduler, and observeOn delivers the result on
        // the main thread so the consumers can touch views.
        disposable = RetrofitApiClient.createService(ApiInterface::class.java)
            .callCheck_Attendance_Signin(CheckattendanceSigninRequest(pref.getInt("SO_ID", 0).toString(), pref.getString("SECRETKEY", "").toString(), SA_ID.toString()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Consumer<Response<CheckattendanceSigninResponse>> {
                override fun accept(response: Response<CheckattendanceSigninResponse>) {
                    dismissLoader(this@PatrolMenuActivity)

                    // Retrofit returns a null body for a non-success HTTP code, and that case
                    // falls to the else branch.
                    val response = response?.body()
                    // The menu is shown before the status is examined; the else branch reverses
                    // this.
                    findViewById<LinearLayout>(R.id.needSignIn).visibility = View.GONE
                    findViewById<ScrollView>(R.id.dataScrollView).visibility = View.VISIBLE


                    // On Status 1 the menu stays visible, SITEID is stored for the shift handlers
                    // and the UPDATED text is shown.
                    if (response != null && response.Status == 1) {

                        findViewById<LinearLayout>(R.id.needSignIn).visibility = View.GONE
                        findViewById<ScrollView>(R.id.dataScrollView).visibility = View.VISIBLE

                        // The data!! assertion throws if a Status 1 answer carries no data.
                        SITEID =response!!.data!!.SITEID.toString()
                        findViewById<TextView>(R.id.txtMessaage).setText(response!!.data!!.UPDATED)


                    } else {
                        // Any other status, or a missing body, shows needSignIn instead of the
                        // menu; the message is null when there is no body.
                        findViewById<LinearLayout>(R.id.needSignIn).visibility = View.VISIBLE
                        findViewById<ScrollView>(R.id.dataScrollView).visibility = View.GONE
                        findViewById<TextView>(R.id.txtMessaage).setText(response?.data?.UPDATED)
                    }

                }
            }, object : Consumer<Throwable> {
                // On a network or parsing error, only the loader is closed and the views are left
                // as they were.
                override fun accept(throwable: Throwable) {
                    dismissLoader(this@PatrolMenuActivity)
                }
            })
    }

    /**
     * The home (up) item finishes the activity and returns to the previous screen; other items get
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
