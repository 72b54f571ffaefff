/*
 * Shows a vertical list of e-learning courses, loaded from the server when the view is created and
 * on each swipe-to-refresh. Both entry points call callGetCourseListAPICall. That method checks
 * network availability through the hosting HomeActivity and, when offline, shows that activity's
 * alert with a button that retries. Online, it sends the "SO_ID" and "SECRETKEY" preference
 * values, runs the request on an RxJava IO thread and handles the result on the main thread.
 * There, a fresh RecyclerAdapterLearning, given the data and this fragment, is installed, and
 * either the list or the no-course image is shown.
 */
package com.norvazo.obvavik.Fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Adapter.RecyclerAdapterLearning
import com.norvazo.obvavik.Model.GetCourseListRequest
import com.norvazo.obvavik.Model.GetCourseListResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.showLoaderInFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * Argument keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [E_LearningFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class E_LearningFragment : Fragment() {

    /**
     * View references are cached for the response handler, which runs after onCreateView has
     * returned.
     */
    var recyclerViewELearning: RecyclerView? = null
    var image_NoCourse: ImageView? = null
    var mSwipeRefreshLayoutELearning: SwipeRefreshLayout? = null
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Replaced by each request's subscription.
     */
    private var disposable: Disposable? = null
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, as when the fragment is constructed directly, param1 and param2 stay
        // null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view  =  inflater.inflate(R.layout.fragment_e__learning, container, false)
        // A failure while binding views is reported with a toast and does not stop the initial
        // request below.
        try{
            recyclerViewELearning = view.findViewById<View>(R.id.recyclerViewELearning) as RecyclerView
            mSwipeRefreshLayoutELearning = view.findViewById<SwipeRefreshLayout>(R.id.swipe_container_eLearning)
            image_NoCourse = view.findViewById<View>(R.id.imageNoCourse) as ImageView
            // One course per row, stacked vertically.
            linearLayoutManager = LinearLayoutManager(context)
            recyclerViewELearning!!.setLayoutManager(linearLayoutManager)
            // Swiping down repeats the request; each consumer stops the refresh spinner.
            mSwipeRefreshLayoutELearning!!.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    callGetCourseListAPICall()
                }
            })
        }catch (e:Exception){
            Toast.makeText(context!!, "E Learning Variable issue", Toast.LENGTH_LONG).show()
        }


        try {
            // Initial load, made on every view creation.
            callGetCourseListAPICall()
        } catch (e: Exception) {
            Toast.makeText(context!!, "E Learning Fragment Before Api Call", Toast.LENGTH_LONG).show()
        }

        return view
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }
    override fun onResume() {
        super.onResume()
    }


    /**
     * Loads the course list and updates the views. Exceptions raised while preparing the request,
     * such as a host that is not a HomeActivity, are caught at the end and only printed to the
     * log. Failures of the request itself go to the error consumer.
     */
    fun callGetCourseListAPICall() {
        try {
            var verify  = (activity as HomeActivity).VERIFYAVAILABLENETWORK()
            if(verify.statusOfNetWork){
                // Shown before the request; both consumers dismiss it.
                val dialog = showLoaderInFragment(this)
                val sharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                val apiService = RetrofitApiClient.createService(ApiInterface::class.java)
                // Absent preferences fall back to 0 for SO_ID and to the given default for
                // SECRETKEY; both values are sent as strings.
                val mGetCourseListRequest = GetCourseListRequest(sharedPreferences.getInt("SO_ID", 0).toString(), sharedPreferences.getString("SECRETKEY", "").toString())
                // The call runs on the IO scheduler and both consumers run on the main thread,
                // since subscribeOn takes effect regardless of its place in the chain.
                disposable = apiService.callGetCourseList(mGetCourseListRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(object : Consumer<Response<GetCourseListResponse>>{
                            @Throws(Exception::class)
                            override fun accept(responseBody: Response<GetCourseListResponse>?) {
                                // The dialog is dismissed first here, so the loader disappears
                                // even if the view updates below throw. RxJava then passes such a
                                // throw to the error consumer.
                                dialog.dismiss()
                                // Logs the parsed body through toString, which gives "null" when
                                // the response carried no body.
                                Log.i("response.body()", responseBody!!.body().toString())
                                val getCourseListResponse = responseBody.body()
                                // Success requires a body with Status == 1. Any other status, or
                                // the null body Retrofit returns for an unsuccessful HTTP
                                // response, shows the placeholder.
                                if (getCourseListResponse != null && getCourseListResponse.Status == 1) {
                                    val coursesList = getCourseListResponse.data
                                    // A new adapter is built each time, so a refresh replaces the
                                    // list rather than appending to it.
                                    val elearningAdapter = RecyclerAdapterLearning(coursesList, this@E_LearningFragment)
                                    recyclerViewELearning!!.setAdapter(elearningAdapter)
                                    // A list of size 0 takes the else branch: placeholder shown,
                                    // list hidden, the same as a failed status.
                                    if (coursesList.size > 0) {
                                        image_NoCourse!!.setVisibility(View.GONE)
                                        recyclerViewELearning!!.setVisibility(View.VISIBLE)
                                    } else {
                                        image_NoCourse!!.setVisibility(View.VISIBLE)
                                        recyclerViewELearning!!.setVisibility(View.GONE)
                                    }

                                } else {
                                    image_NoCourse!!.setVisibility(View.VISIBLE)
                                    recyclerViewELearning!!.setVisibility(View.GONE)
                                }
                                // Runs after both a successful and a non-success status.
                                mSwipeRefreshLayoutELearning!!.setRefreshing(false)

                            }
                        }, object : Consumer<Throwable> {
                            @Throws(Exception::class)
                            override fun accept(throwable: Throwable) {
                                dialog.dismiss()
                                Toast.makeText(getContext(), "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                                mSwipeRefreshLayoutELearning!!.setRefreshing(false)
                            }
                        })
            }else{
                // Offline: the alert button is rebound to dismiss the alert and call this method
                // again, which rechecks the network and shows the alert again if still offline.
                verify.button.setOnClickListener(View.OnClickListener { view ->
                    verify.alertDialog.dismiss()
                    callGetCourseListAPICall()
                })
                verify.alertDialog.show()
            }
        } catch (e: Exception) {
            // Setup failures are only printed; no toast is shown.
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        System.gc()
    }

    /**
     * Callback reached through onButtonPressed; calls are skipped while listener is null.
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
         * @return A new instance of fragment E_LearningFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                E_LearningFragment().apply {
                    // Arguments are kept with the fragment, so onCreate can read them again after
                    // the system recreates it.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
