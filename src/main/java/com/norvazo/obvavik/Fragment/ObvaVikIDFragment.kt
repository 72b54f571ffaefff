package com.norvazo.obvavik.Fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Model.GetObvavikIdRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import obvavik.mbinfoways.com.obvavik.Activity.ReturnPopUp

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ObvaVikIDFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ObvaVikIDFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var disposable: Disposable? = null
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, as onStop cancels a pending request and a view recreated from
        // the back stack is empty. The result is written into the view when the response arrives
        // on the main thread.
        get_obvavik_idAPICall()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_so_app_id, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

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
         * @return A new instance of fragment ObvaVikIDFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ObvaVikIDFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    // Loads the user's SO ID and ID card image; offers a retry popup when there is no network.
    fun get_obvavik_idAPICall() {
        try {

            var homeActivity = this@ObvaVikIDFragment.activity as HomeActivity?
            val returnPopUp: ReturnPopUp = homeActivity!!.VERIFYAVAILABLENETWORK()
            // With no network, this returns without showing the loader or calling the API. The
            // popup button closes the dialog and calls this method again.
            if (!returnPopUp.statusOfNetWork) {
                returnPopUp.button.setOnClickListener { view ->
                    returnPopUp.alertDialog.dismiss()
                    get_obvavik_idAPICall()
                }
                returnPopUp.alertDialog.show()
                return
            }
            // Both the success and error handlers dismiss this loader, and so does onStop.
            showLoader(this)
            // SO_ID is stored as an Int and sent as its decimal
            // string, so 42 becomes "42".
            val sharedPreferences = this.context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            val request = RetrofitApiClient.createService(ApiInterface::class.java)
            // The Disposable is kept so onStop can cancel a pending request. The request runs on
            // the io scheduler, and its handlers run on the main thread.
            disposable = request.callGet_obvavik_id(
                GetObvavikIdRequest(
                    sharedPreferences!!.getInt("SO_ID", 0).toString(),
                    sharedPreferences!!.getString("SECRETKEY", "").toString()
                )
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    if (result.body() != null && result.body()!!.Status == 1) {
                        // Only a non-null body with status 1 reaches here. Any other result shows
                        // a toast with the body's message, or "null" when there is no body.
                        val data = result.body()!!.data

                        view!!.findViewById<TextView>(R.id.lblSoID).setText(data.emp_so_id, TextView.BufferType.SPANNABLE
                        )

                        val imageURL = "http://www.images.example/" + data.emp_id_card
                        Picasso.get().load(imageURL).placeholder(R.drawable.ic_qrcode)
                            .into(view!!.findViewById<ImageView>(R.id.lblSoImage))

                    } else
                        Toast.makeText(
                            this@ObvaVikIDFragment.context!!.applicationContext,
                            result.body()?.message.toString(),
                            Toast.LENGTH_LONG
                        ).show()
                    dismissLoader()
                }, { error ->
                    dismissLoader()
                })
        } catch (ex: Exception) {
            // This only catches failures while setting up the call. Errors in the response are
            // handled by the subscribe callbacks.
            Toast.makeText(this@ObvaVikIDFragment.context, "So AppID after API Call", Toast.LENGTH_LONG).show()
        }

    }

    override fun onStop() {
        super.onStop()
        // Disposing stops any later callbacks from touching this fragment after it has stopped.
        if (disposable != null)
            disposable!!.dispose()
        dismissLoader()

        System.gc()
    }

}
