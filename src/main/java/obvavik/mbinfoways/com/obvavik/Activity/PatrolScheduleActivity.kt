/*
 * Shows the patrol schedules for one route at a site. It follows the same flow as the route list,
 * carrying one more intent value, route_id. onCreate reads the intent extras, fills the header
 * from "USER_DATA", sets up the list and calls apiCallGetScheduleList. That method either shows a
 * retry dialog when VERIFYAVAILABLENETWORK reports no network, or posts a GetScheduleListRequest
 * and toggles between the schedule list and the empty-state image on the main thread. Each row
 * adapter receives the schedules together with every intent id as text.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.norvazo.obvavik.Adapter.RecyclerAdapterScheduleList
import com.norvazo.obvavik.Model.GetScheduleListRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_patrol_schedule.*

class PatrolScheduleActivity : BaseActivity() {

    // Set from intent extras in onCreate; a null extra becomes the text "null" through toString()
    // in the request and the adapter arguments.
    var SA_ID : String? = null
    var companyName : String? = null
    var companyLogo : String? = null
    // route_id is the extra that sets this screen apart from the route list, and it is sent as the
    // last request field.
    var route_id : String? = null
    var SITEID : String? = null
    var shift : String? = null

    // Assigned in onCreate and used with !! in the callbacks, so apiCallGetScheduleList must run
    // only after these lookups.
    var recyclerViewPatrolSchedule : RecyclerView? = null
    var imageNoPatrolSchedule : ImageView? = null

    private lateinit var linearLayoutManager: LinearLayoutManager
    // Replaced by each online call, including calls started from the retry dialog.
    private lateinit var disposable: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_schedule)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Patrol Schedule")

        SA_ID = intent.getStringExtra("SA_ID")
        companyName = intent.getStringExtra("companyName")
        companyLogo = intent.getStringExtra("companyLogo")
        route_id = intent.getStringExtra("route_id")
        SITEID = intent.getStringExtra("SITEID")
        shift = intent.getStringExtra("shift")

        val sharedPreferencesMainOption = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        // A missing "name" shows an empty header.
        textPatrolingScheduleUserName.text = sharedPreferencesMainOption.getString("name", "")
        textPatrolingScheduleCompanyName.text = companyName

        val urlImage = sharedPreferencesMainOption.getString("image", "")
        // The placeholder stays in place until the stored photo loads, or when loading fails.
        Picasso.get().load(urlImage).placeholder(R.drawable.ic_placeholder).into(imag_schedule_user_photo)

        recyclerViewPatrolSchedule = findViewById(R.id.recyclerViewPatrolingSchedule)
        imageNoPatrolSchedule = findViewById(R.id.imageNoPatrolSchedule)

        // Attached before the request starts, so the adapter set in the callback can be displayed.
        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewPatrolSchedule!!.layoutManager = linearLayoutManager
        apiCallGetScheduleList()

    }

    fun apiCallGetScheduleList(){

        // While offline, the dialog button dismisses the dialog and re-runs this method, which
        // checks the network again before any request.
        val connectionDetector = VERIFYAVAILABLENETWORK()
        val isNetWorkReport = connectionDetector.statusOfNetWork

        if (!isNetWorkReport){
            connectionDetector.button!!.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    connectionDetector.alertDialog.dismiss()
                    apiCallGetScheduleList()
                }
            })
            connectionDetector.alertDialog.show()
        }

        else {
            // Dismissed by whichever consumer below runs.
            showLoader(this)

            val sharedPreferencesMainOption = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val so_id = sharedPreferencesMainOption.getInt("SO_ID", 0).toString()
            val secret_key = sharedPreferencesMainOption.getString("SECRETKEY","").toString()

            val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)

            // Sends the stored SO_ID (as "0" when absent), SECRETKEY, SA_ID, SITEID and route_id
            // in that order. The callbacks run on the main thread because they change views, and
            // the subscription is made on the io scheduler.
            disposable = apiInterface.callGet_Schedule_List(GetScheduleListRequest(sharedPreferencesMainOption.getInt("SO_ID", 0).toString(), sharedPreferencesMainOption.getString("SECRETKEY", "").toString(), SA_ID.toString(), SITEID.toString(), route_id.toString()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    Consumer { response ->

                        val getScheduleListResponse = response.body()

                        // Cleared so the checks below set the final visibility.
                        imageNoPatrolSchedule!!.visibility = View.GONE

                        // Only a non-null body with Status == 1 fills the list; anything else,
                        // including the null body Retrofit gives for non-2xx replies, shows the
                        // empty image.
                        if (getScheduleListResponse != null && getScheduleListResponse.Status == 1){
                            val scheduleList = getScheduleListResponse.data

                            // For example, an empty list shows the image and hides the list, while
                            // 5 schedules show 5 rows; the adapter is set either way.
                            if (scheduleList.size <= 0){
                                imageNoPatrolSchedule!!.visibility = View.VISIBLE
                                recyclerViewPatrolSchedule!!.visibility = View.GONE
                            }else{
                                imageNoPatrolSchedule!!.visibility = View.GONE
                                recyclerViewPatrolSchedule!!.visibility = View.VISIBLE
                            }

                            // The argument order here places route_id before SITEID.
                            val recyclerAdapterScheduleList = RecyclerAdapterScheduleList(scheduleList, companyName.toString(), companyLogo.toString(), SA_ID.toString(), route_id.toString(), SITEID.toString(), shift.toString())
                            recyclerViewPatrolSchedule!!.adapter = recyclerAdapterScheduleList

                        }else{
                            imageNoPatrolSchedule!!.visibility = View.VISIBLE
                            recyclerViewPatrolSchedule!!.visibility = View.GONE
                        }

                        // Runs after both the success and non-success branches.
                        dismissLoader(this)

                    },
                    Consumer { throwable ->
                        dismissLoader(this)
                        // A thrown error shows the empty image and a long toast.
                        imageNoPatrolSchedule!!.visibility = View.VISIBLE
                        Toast.makeText(this, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                    })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles the Up arrow enabled in onCreate by finishing; other items go to the base class.
        if (item.itemId == android.R.id.home){
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


}
