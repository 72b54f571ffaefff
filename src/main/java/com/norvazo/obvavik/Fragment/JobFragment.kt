/*
 * Shows a pull-to-refresh list of job messages fetched from the server and puts the number of
 * unread ones in the host's first tab. onCreateView binds the views and wires the swipe gesture, a
 * local broadcast receiver and the planner link. onResume, the swipe gesture, the receiver and the
 * offline dialog's retry button all lead to sogetmsgAPICall. That method reads SO_ID and SECRETKEY
 * from the USER_DATA preferences, runs the request on an IO thread and updates the list, the
 * empty-state image and the refresh spinner on the main thread. The latest request is kept in
 * disposable, so onDestroyView can cancel it when it also unregisters the receiver.
 */
package com.norvazo.obvavik.Fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Adapter.RecyclerAdapterHome
import com.norvazo.obvavik.Model.SogetmsgRequest
import com.norvazo.obvavik.Model.SogetmsgResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.showLoaderInFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

import retrofit2.Response

import obvavik.mbinfoways.com.obvavik.Activity.PlannerListActivity

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [JobFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class JobFragment : Fragment() {
    /**
     * Assigned in onCreateView; because it is lateinit, reading it before the view is built throws
     * instead of yielding null.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    private var myReceiver: BroadcastReceiver? = null
    /**
     * These three view fields are filled in onCreateView and dereferenced with !! in the response
     * handlers of sogetmsgAPICall, so a response can only be handled while the view exists.
     */
    var mSwipeRefreshLayoutJob: SwipeRefreshLayout? = null
    var imageNoJob: ImageView? = null
    var recyclerViewJob: RecyclerView? = null

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the bundle newInstance filled; a fragment created without arguments leaves both
        // params null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }


    override
    fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView: View = inflater.inflate(R.layout.fragment_job, container, false)


        recyclerViewJob = rootView.findViewById<View>(R.id.recyclerViewJob) as RecyclerView?
        mSwipeRefreshLayoutJob = rootView.findViewById<View>(R.id.swipe_container_job) as SwipeRefreshLayout?
        imageNoJob = rootView.findViewById<View>(R.id.imageNoJob) as ImageView?
        var txtPlanner = rootView.findViewById(R.id.txtPlanner) as TextView

        linearLayoutManager = LinearLayoutManager(context)
        recyclerViewJob!!.setLayoutManager(linearLayoutManager);

        // Pull-to-refresh runs the same fetch; both handlers of sogetmsgAPICall clear the
        // spinner.
        mSwipeRefreshLayoutJob!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {


            public override fun onRefresh() {
                sogetmsgAPICall()
            }
        })

        // Reload the job list whenever a notification broadcast arrives
        try {
            // Only local broadcasts whose action is exactly "NotificationFromFireBase" reach
            // mMessageReceiver. onDestroyView unregisters it, so each view registers it once.
            LocalBroadcastManager.getInstance(context!!).registerReceiver(
                    mMessageReceiver,
                    IntentFilter("NotificationFromFireBase")
            )
        } catch (e: Exception) {
            // If registration fails, a toast reports it and the view is still returned; the list
            // then refreshes only on resume and on swipe.
            Toast.makeText(context, "Job Fragment  Api Call", Toast.LENGTH_LONG).show()
        }

        // The planner list is started from the root view's context, which is the host activity the
        // view was inflated in.
        txtPlanner.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(rootView.context, PlannerListActivity::class.java)
                startActivity(intent)


            }
        })
        return rootView

    }

    /**
     * Forwards the uri through the ?. operator, so nothing happens while listener is null.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }


    // Receives the broadcast sent when a notification arrives
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main thread, so the fetch started here may touch
        // views directly.
        public override fun onReceive(context: Context, intent: Intent) {

            // calling api again
            Log.i("Notification", "TEst")
            sogetmsgAPICall()
        }
    }
    // This method is called when the fragment is resumed again
    override
    /**
     * The list is fetched again each time the fragment comes back to the foreground, so changes
     * made elsewhere show up without a swipe.
     */
    fun onResume() {

        super.onResume()
        sogetmsgAPICall()
    }

    fun sogetmsgAPICall() {
        try {
            // If the host is not a HomeActivity, or the fragment has no activity, this cast throws
            // and the catch at the end shows a toast instead of fetching.
            var returnPopUp = (activity as HomeActivity).VERIFYAVAILABLENETWORK()
            if (returnPopUp.statusOfNetWork) {
                var progress = showLoaderInFragment(this)
                val UserData = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                // A missing SO_ID is sent as the text 0, because getInt falls back to its default
                // before toString.
                val soid = UserData.getInt("SO_ID", 0).toString()
                val secretkey = UserData.getString("SECRETKEY", "").toString()
                // A second call overwrites this field, so only the newest request can be cancelled
                // from onDestroyView.
                disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                        .callSogetmsg(
                                SogetmsgRequest(
                                        UserData.getInt("SO_ID", 0).toString(),
                                        UserData.getString("SECRETKEY", "").toString()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        // onDestroyView disposes the call before either handler can close the loader.
                        .doOnDispose { progress.dismiss() }
                        .subscribe({ response: Response<SogetmsgResponse> ->
                            progress.dismiss()
                            // Retrofit's body() is null for an unsuccessful HTTP status, which
                            // sends the handler to the else branch and shows the empty-state
                            // image.
                            var messagesResponse: SogetmsgResponse? = response.body()

                            // Hidden first so that an earlier empty state does not linger; the
                            // branches below set the final visibility.
                            imageNoJob!!.visibility = View.GONE

                            if (messagesResponse != null && messagesResponse.Status == 1) {
                                // Count the jobs whose message status is still unread
                                var jobvalue: Int = 0
                                // Counts messages whose MSG_STATUS is 0. For example, statuses [0,
                                // 1, 0] give 3 rows and jobvalue 2. An empty list skips the loop.
                                for (i in 0..messagesResponse.data.size - 1) {
                                    if (messagesResponse.data[i].MSG_STATUS == 0) {
                                        jobvalue = jobvalue + 1
                                    }
                                }
                                // A Status of 1 with an empty data list is still a valid answer
                                // and shows the empty-state image instead of the list.
                                if (messagesResponse.data.size > 0) {
                                    imageNoJob!!.visibility = View.GONE
                                    recyclerViewJob!!.visibility = View.VISIBLE
                                } else {
                                    imageNoJob!!.visibility = View.VISIBLE
                                    recyclerViewJob!!.visibility = View.GONE
                                }
                                // The tab label changes only when something is unread: with
                                // jobvalue 2 the first tab reads Jobs (2), with the bracketed
                                // count in white, and with 0 the earlier label stays.
                                if (jobvalue != 0) {
                                    var tabData: TabLayout.Tab? =
                                            (activity!!.findViewById<View>(R.id.tabLayoutHome) as TabLayout).getTabAt(0)
                                    tabData!!.setText(
                                            Html.fromHtml(
                                                    "Jobs" + " <font color='white'>(" +
                                                            jobvalue + ")</font>"
                                            )
                                    )
                                }

                                // A new adapter is built for every response, so the whole list is
                                // replaced rather than updated row by row.
                                recyclerViewJob!!.adapter = RecyclerAdapterHome(messagesResponse.data)
                            } else {
                                imageNoJob!!.visibility = View.VISIBLE
                                recyclerViewJob!!.visibility = View.GONE
                            }
                            mSwipeRefreshLayoutJob!!.isRefreshing = false
                            progress.dismiss()
                        }, { error ->
                            progress.dismiss()
                            // Transport and parsing errors end here; the list already on screen
                            // stays as it was.
                            Toast.makeText(context, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                            mSwipeRefreshLayoutJob!!.isRefreshing = false
                        })
            } else {
                // When offline, the dialog's button dismisses it and retries the whole method,
                // which checks the network again before fetching.
                returnPopUp.button.setOnClickListener(object : View.OnClickListener {
                    public override fun onClick(p0: View?) {
                        returnPopUp.alertDialog.dismiss()
                        sogetmsgAPICall()
                    }
                })
                returnPopUp.alertDialog.show()
            }
        } catch (e: Exception) {
            // The check skips the toast when the fragment is no longer attached and has no
            // context.
            if (context != null) {
                Toast.makeText(context!!, "Job Fragment  Api Call", Toast.LENGTH_LONG).show()
            }
        }


    }


    private var disposable: Disposable? = null

    override
    fun onStop() {

        super.onStop()
        // System.gc only asks the runtime to collect; the runtime may ignore the request.
        System.gc()
    }

    override
    fun onDestroyView() {
        super.onDestroyView()
        // context!! requires the fragment to still be attached while its view is torn down, which
        // is the case during onDestroyView.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(mMessageReceiver)
        disposable?.dispose()
    }


    /**
     * Callback for interactions in this fragment that should be
     * communicated to the host.
     */
    interface OnFragmentInteractionListener {

        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment JobFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): JobFragment {
            // Both strings go into arguments under ARG_PARAM1 and ARG_PARAM2, the keys onCreate
            // reads back; the framework keeps the arguments when it recreates the fragment.
            return JobFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
        }
    }
}
