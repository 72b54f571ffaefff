/*
 * Shows the certificate list in a two-column grid, loaded from the server when the view is created
 * and again on each swipe-to-refresh. Both entry points go through getCertificateAPICall. It first
 * asks the hosting HomeActivity whether the network is available; if not, it shows that activity's
 * alert, whose button retries the same call. Online, it sends the "SO_ID" and "SECRETKEY" values
 * from the "USER_DATA" preferences, runs the request on an RxJava IO thread and handles the result
 * on the main thread, where a new adapter is installed and either the grid or the placeholder
 * image is shown.
 */
package com.norvazo.obvavik.Fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Adapter.RecyclerAdapterCertificate
import com.norvazo.obvavik.Model.GetCertRequest
import com.norvazo.obvavik.Model.GetCertResponse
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
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back into
 * param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [CertificateAwardsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CertificateAwardsFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * View references are kept in fields because the response handler updates them after
     * onCreateView has returned.
     */
    var recyclerViewCertificate: RecyclerView? = null
    var imageNoCertificate: ImageView? = null
    private var listener: OnFragmentInteractionListener? = null
    var mSwipeRefreshLayoutCertificate: SwipeRefreshLayout? = null
    /**
     * Holds the subscription of the latest request; each call to getCertificateAPICall overwrites
     * it.
     */
    private var disposable: Disposable? = null
    private lateinit var gridLayoutManager: GridLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment is constructed without newInstance, and both params
        // then stay null.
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
        val view  =  inflater.inflate(R.layout.fragment_certificate_awards, container, false)
        recyclerViewCertificate = view.findViewById<RecyclerView>(R.id.recyclerViewCertificate)
        mSwipeRefreshLayoutCertificate = view.findViewById<SwipeRefreshLayout>(R.id.swipe_container_Certificate)
        imageNoCertificate = view.findViewById(R.id.imageNoCertificate)
        // Two items per row.
        gridLayoutManager = GridLayoutManager(getContext(), 2)
        recyclerViewCertificate!!.setLayoutManager(gridLayoutManager)
        // Pulling down reruns the same request; the spinner is stopped in both the success and
        // error consumers.
        mSwipeRefreshLayoutCertificate!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getCertificateAPICall()
            }
        })

        // Initial load, made on every view creation.
        getCertificateAPICall()
        return view
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }



    /**
     * Loads the certificate list and updates the views. Exceptions thrown while setting up the
     * request, such as a host that is not a HomeActivity or a missing context, are caught at the
     * end and reported with a toast. Failures of the request itself reach the error consumer
     * instead.
     */
    fun getCertificateAPICall() {
        try {
            var verify  = (activity as HomeActivity).VERIFYAVAILABLENETWORK()
            if(verify.statusOfNetWork){
                // The loader is shown before the request and is dismissed in both consumers.
                val dialog = showLoaderInFragment(this)
                val certSharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                val apiService = RetrofitApiClient.createService(ApiInterface::class.java)
                // Missing preference values fall back to 0 for SO_ID and to the given default for
                // SECRETKEY; both are sent as strings.
                val mGetCertRequest = GetCertRequest(certSharedPreferences.getInt("SO_ID", 0).toString(), certSharedPreferences.getString("SECRETKEY", "").toString())
                // subscribeOn puts the network call on the IO scheduler whatever its place in the
                // chain, while observeOn delivers both consumers on the main thread so they can
                // touch views.
                disposable = apiService.callGet_cert(mGetCertRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(object : Consumer<Response<GetCertResponse>> {
                            @Throws(Exception::class)
                            override fun accept(responseBody: Response<GetCertResponse>?) {
                                // Retrofit gives a null body for an unsuccessful HTTP response,
                                // and that case is handled like a failed status.
                                val getCertResponse = responseBody!!.body()
                                // Only Status == 1 counts as success; for example, Status 0 or a
                                // null body both hide the grid and show imageNoCertificate.
                                if (getCertResponse != null && getCertResponse.Status == 1) {
                                    val mCertificateList = getCertResponse.data
                                    // A new adapter is built for every response, so a refresh
                                    // replaces the previous list rather than appending to it.
                                    val recyclerAdapterCertificate = RecyclerAdapterCertificate(mCertificateList)
                                    recyclerViewCertificate!!.setAdapter(recyclerAdapterCertificate)
                                    // An empty list (size 0) is shown the same way as a failure:
                                    // placeholder visible, grid gone.
                                    if (mCertificateList.size > 0) {
                                        imageNoCertificate!!.setVisibility(View.GONE)
                                        recyclerViewCertificate!!.setVisibility(View.VISIBLE)
                                    } else {
                                        imageNoCertificate!!.setVisibility(View.VISIBLE)
                                        recyclerViewCertificate!!.setVisibility(View.GONE)
                                    }
                                } else {
                                    imageNoCertificate!!.setVisibility(View.VISIBLE)
                                    recyclerViewCertificate!!.setVisibility(View.GONE)
                                }
                                // The dialog is dismissed only after the views are updated. If
                                // anything above throws, RxJava passes the exception to the error
                                // consumer, which dismisses the dialog.
                                dialog.dismiss()
                                mSwipeRefreshLayoutCertificate!!.setRefreshing(false)
                            }
                        }, object : Consumer<Throwable> {
                            @Throws(Exception::class)
                            override fun accept(throwable: Throwable) {
                                // On error the views are left as they were, showing the previous
                                // list or placeholder; the user is told and the swipe spinner stops.
                                dialog.dismiss()
                                Toast.makeText(getContext(), "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                                mSwipeRefreshLayoutCertificate!!.setRefreshing(false)
                            }
                        })

            }else{
                // Offline: the alert button is rebound to dismiss the alert and retry. Each retry
                // checks the network again and shows the alert again while the device is still
                // offline.
                verify.button.setOnClickListener(View.OnClickListener { view ->
                    verify.alertDialog.dismiss()
                    getCertificateAPICall()
                })
                verify.alertDialog.show()
            }
        }catch (e:Exception){
            // Reached only for exceptions thrown synchronously while setting up the call, not for
            // network failures.
            Toast.makeText(getContext(), "Certificate Awards get", Toast.LENGTH_LONG).show()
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
         * @return A new instance of fragment CertificateAwardsFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                CertificateAwardsFragment().apply {
                    // The values are stored in the fragment's arguments, so they are available
                    // again in onCreate, including after the system recreates the fragment.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
