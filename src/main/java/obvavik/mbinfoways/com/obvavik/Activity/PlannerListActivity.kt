/*
 * Shows the user's planner entries in a list and opens PlannerAddActivity from either the add text
 * or the toolbar add icon. onCreate stores the list, swipe layout and empty-state image in
 * nullable fields, which the request callback later dereferences with !!, so they must be set
 * before any fetch. callGetSoPlannerAPICall runs on every onResume, on swipe-to-refresh and from
 * the popup's OK button, so the list reloads after the user returns from the add screen. The
 * request sends the stored user id and key, then either fills the list with a new adapter or shows
 * the empty-state image.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.norvazo.obvavik.Model.GetSoPlannerRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import obvavik.mbinfoways.com.obvavik.Adapter.RecyclerAdapterPlannerList

class PlannerListActivity : BaseActivity() {
    /**
     * Holds the most recent fetch subscription; each reload assigns a new one.
     */
    private var disposable : Disposable?=null
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_planner_list)
        recyclerViewPlanner=findViewById(R.id.recyclerViewPlanner)
        mSwipeRefreshPlanner=findViewById(R.id.swipePlannerList)
        imageNoSOStandBy=findViewById(R.id.imageNoData)
        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewPlanner!!.layoutManager = linearLayoutManager
        // This text and the toolbar add icon open the same add screen; onResume reloads the list
        // when it returns.
        findViewById<TextView>(R.id.txtAddPlanner).setOnClickListener {
             val intent = Intent(applicationContext, PlannerAddActivity::class.java)
             startActivity(intent)
         }

        // A pull refetches the whole list; the spinner is cleared in the success callback.
        mSwipeRefreshPlanner!!.setOnRefreshListener { callGetSoPlannerAPICall()  }

        // This screen uses its own toolbar views, and its back icon finishes the activity.
        findViewById<TextView>(R.id.toolbar_title).text = "Planner List"
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.toolbar_add).setOnClickListener {
            val intent = Intent(applicationContext, PlannerAddActivity::class.java)
            startActivity(intent)
        }
    }
    /**
     * Assigned in onCreate and used with !! in the fetch callback, so they must not be read before
     * setContentView and the lookups there have run.
     */
    var recyclerViewPlanner : RecyclerView?=null
    var mSwipeRefreshPlanner: SwipeRefreshLayout?=null
    var imageNoSOStandBy : ImageView?=null

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate picks up entries added in PlannerAddActivity when
        // the user comes back.
        callGetSoPlannerAPICall()
    }
    fun callGetSoPlannerAPICall(){
        // When offline, the popup button dismisses it and calls this method again, checking the
        // network again on each press.
        val returnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                callGetSoPlannerAPICall()
            }
            returnPopUp.alertDialog.show()
        }
        else{
            showLoader(this@PlannerListActivity)
            val pref: SharedPreferences = getSharedPreferences("USER_DATA", MODE_PRIVATE)
            // Uses the same USER_DATA id and key as the add screen; a missing id is sent as 0.
            val SOID = "${pref.getInt("SO_ID", 0)}"
            val SecretKey = "${pref.getString("SECRETKEY", "")}"
            val service = RetrofitApiClient.createService(ApiInterface::class.java)
            // The request runs on io and the callbacks run on the main thread, where the views are
            // updated.
            disposable = service.callget_so_planner(GetSoPlannerRequest(SOID,SecretKey))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        dismissLoader(this@PlannerListActivity)
                        val Response = response.body()
                        imageNoSOStandBy!!.visibility=View.GONE
                        recyclerViewPlanner!!.visibility=View.VISIBLE
                        // Status 1 with a body replaces the adapter with one built from data; any
                        // other status or a null body hides the list and shows the empty-state
                        // image.
                        if (Response != null && Response.Status == 1) {
                            val dataResponse = Response.data
                            recyclerViewPlanner!!.adapter=RecyclerAdapterPlannerList(dataResponse,this@PlannerListActivity)
                            imageNoSOStandBy!!.visibility=View.GONE
                            recyclerViewPlanner!!.visibility=View.VISIBLE
                        }else{
                            imageNoSOStandBy!!.visibility=View.VISIBLE
                            recyclerViewPlanner!!.visibility=View.GONE
                        }
                        // Stops the swipe spinner for either outcome of a received response; the
                        // error callback only dismisses the loader.
                        mSwipeRefreshPlanner!!.isRefreshing = false
                    },
                    { error ->
                        dismissLoader(this@PlannerListActivity)
                    }
                )
        }
    }
    /**
     * Builds a non-cancelable alert from the activity_base layout with an alert icon and the given
     * message; its OK button refetches the list and then closes the dialog.
     */
    fun openMessagePopUp(message: String) {
        val builder = AlertDialog.Builder(this@PlannerListActivity, R.style.MyDialogTheme)
        builder.setTitle("")
        val inflater = LayoutInflater.from(this@PlannerListActivity)
        val dialogView = inflater.inflate(R.layout.activity_base, null)
        val img = dialogView.findViewById<ImageView>(R.id.imgNotificationImage)
        val lblMessage= dialogView.findViewById<TextView>(R.id.lblNotificationText)
        val alertDialogOk=dialogView.findViewById<Button>(R.id.alertDialogOk)
        img.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_obvavik_alert))
        lblMessage.text = message;
        builder.setView(dialogView)
        val alertDialog = builder.create();

        alertDialogOk.setOnClickListener{
            callGetSoPlannerAPICall()
            alertDialog.dismiss()
        }
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * The home item finishes the activity; any other item is handled by the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
