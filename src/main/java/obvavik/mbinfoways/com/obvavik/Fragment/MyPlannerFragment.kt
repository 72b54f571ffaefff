/*
 * Shows the user's planner entries in a pull-to-refresh list loaded from a remote API, with an
 * image in place of the list when there is nothing to show. The list reloads each time the
 * fragment resumes and on every swipe, through one method that checks the network via the host
 * HomeActivity, reads an id and key from shared preferences, and runs a Retrofit/RxJava request.
 * The views found in onCreateView are shared with the response callbacks, so the load relies on
 * onCreateView having run first. A separate non-cancelable message dialog also triggers a reload
 * when dismissed.
 */
package obvavik.mbinfoways.com.obvavik.Fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Model.GetSoPlannerRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import obvavik.mbinfoways.com.obvavik.Activity.PlannerAddActivity
import obvavik.mbinfoways.com.obvavik.Adapter.RecyclerAdapterPlannerListFragment

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MyPlannerFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    /**
     * These views are bound in onCreateView and dereferenced with !! by the request callbacks.
     */
    var recyclerViewPlanner: RecyclerView? = null
    var mSwipeRefreshPlanner: SwipeRefreshLayout? = null
    var imageNoSOStandBy: ImageView? = null

    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Holds the subscription from the latest request; each load replaces it.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is built without newInstance, leaving both params
        // null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_my_planner, container, false)

        recyclerViewPlanner = root.findViewById(R.id.recyclerViewPlanner)
        mSwipeRefreshPlanner = root.findViewById(R.id.swipePlannerList)
        imageNoSOStandBy = root.findViewById(R.id.imageNoData)


        var addPlanner = root.findViewById<TextView>(R.id.txtAdd)

        linearLayoutManager = LinearLayoutManager(context)


        recyclerViewPlanner!!.layoutManager = linearLayoutManager


        // After PlannerAddActivity closes, onResume reloads the list, so a newly added entry
        // appears.
        addPlanner.setOnClickListener {
            val intent = Intent(context, PlannerAddActivity::class.java)
            startActivity(intent)
        }


        // Pull-to-refresh uses the same load; both request callbacks clear the spinner.
        mSwipeRefreshPlanner!!.setOnRefreshListener {
            callGetSoPlannerAPICall()
        }

        return root
    }

    /**
     * Runs on first display and on every return to this screen, so the list is refetched each
     * time.
     */
    override fun onResume() {
        super.onResume()
        callGetSoPlannerAPICall()
    }


    fun callGetSoPlannerAPICall(){
        // The cast requires the host to be HomeActivity; any other host throws ClassCastException.
        val returnPopUp = (activity as HomeActivity).VERIFYAVAILABLENETWORK()
        if(!returnPopUp.statusOfNetWork){
            // The retry button re-enters this method, so the network check repeats until it
            // passes.
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                callGetSoPlannerAPICall()
            }
            returnPopUp.alertDialog.show()
        }else{
            showLoader(this)


            val pref = (activity as HomeActivity).getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            // Absent preferences fall back to these defaults, which are sent in the request
            // unchanged.
            val so_id = pref.getInt("SO_ID", 0).toString()
            val SECRETKEY = pref.getString("SECRETKEY", "").toString()

            // subscribeOn puts the network call on an IO thread and observeOn delivers both
            // callbacks on the main thread, which the view updates below need.
            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                    .callget_so_planner(GetSoPlannerRequest(so_id, SECRETKEY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { response ->
                                dismissLoader()
                                val planner = response.body()
                                imageNoSOStandBy!!.visibility = View.GONE
                                recyclerViewPlanner!!.visibility = View.VISIBLE
                                // Success needs a non-null body and Status 1. For example, a body
                                // with Status 0, or a null body from an unsuccessful HTTP
                                // response, shows the empty-state image instead.
                                if (planner != null && planner.Status ==1){

                                    var listPlanner = planner.data

                                    // A fresh adapter is built on every load and is given this
                                    // fragment.
                                    val recyclerAdapter = RecyclerAdapterPlannerListFragment(listPlanner, this)
                                    recyclerViewPlanner!!.adapter = recyclerAdapter


                                    imageNoSOStandBy!!.visibility = View.GONE
                                    recyclerViewPlanner!!.visibility = View.VISIBLE
                                }else{
                                    imageNoSOStandBy!!.visibility = View.VISIBLE
                                    recyclerViewPlanner!!.visibility = View.GONE
                                }
                                // Runs on both outcomes, so the swipe spinner stops whether or not
                                // data arrived.
                                mSwipeRefreshPlanner!!.isRefreshing =false

                            },
                            {
                                // On a network or parse failure the list and image keep whatever
                                // visibility they already had, and only a toast is shown.
                                dismissLoader()
                                Toast.makeText(context, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                                mSwipeRefreshPlanner!!.isRefreshing =false
                            })
        }
    }

    /**
     * Builds a dialog from the activity_base layout with an alert icon and the given text. Because
     * it is not cancelable, only OK closes it, and OK reloads the planner list before dismissing.
     * Calling it while detached throws, because of context!!.
     */
    fun openMessagePopUp(message:String){
        val alertDialog = AlertDialog.Builder(context!!, R.style.MyDialogTheme)
        alertDialog.setTitle("")
        val inflater = LayoutInflater.from(context!!)
        val view = inflater.inflate(R.layout.activity_base, null)

        val imgNotificationImage = view.findViewById<ImageView>(R.id.imgNotificationImage)
        val lblNotificationText = view.findViewById<TextView>(R.id.lblNotificationText)
        val alertDialogOk = view.findViewById<Button>(R.id.alertDialogOk)

        imgNotificationImage.setImageDrawable( ContextCompat.getDrawable(context!!.applicationContext, R.drawable.ic_obvavik_alert))
        lblNotificationText.text = message


        alertDialog.setView(view)

        val dialog = alertDialog.create()
        alertDialogOk.setOnClickListener(View.OnClickListener {
            callGetSoPlannerAPICall()
            dialog.dismiss()
        })
        dialog.setCancelable(false)
        dialog.show()

    }



    // TODO: Rename method, update argument and hook method into UI event
    fun onButtonPressed(uri: Uri) {
        // Has no effect while listener is null.
        listener?.onFragmentInteraction(uri)
    }

    interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MyPlannerFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                MyPlannerFragment().apply {
                    // Storing the values in arguments lets them survive fragment recreation, and
                    // onCreate reads them back.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
