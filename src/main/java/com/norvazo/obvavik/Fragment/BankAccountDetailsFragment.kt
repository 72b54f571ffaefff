/*
 * Shows and edits the signed-in user's bank name and account number. onCreate starts a fetch at
 * once, and the update button in onCreateView sends the two edit fields back. Both calls first ask
 * the host HomeActivity about the network; when it is down they show its dialog, whose button
 * dismisses it and retries the same call. Otherwise they read SO_ID and SECRETKEY from the
 * USER_DATA preferences, run the request on the io scheduler and handle the result on the main
 * thread. The last subscription is kept in one field, and onStop disposes it and dismisses the
 * loader.
 */
package com.norvazo.obvavik.Fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Model.GetBankDetailsRequest
import com.norvazo.obvavik.Model.PutBankDetailsRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

import obvavik.mbinfoways.com.obvavik.Activity.ReturnPopUp

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class BankAccountDetailsFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Holds only the latest request; starting a second one overwrites the reference to the first.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // The fetch starts before onCreateView runs, so its result callback depends on the view
        // existing by the time the response arrives.
        this.get_bank_detailsAPICall()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_bank_account_details, container, false)
        val btnBankDetailsUpdate = view.findViewById<Button>(R.id.btnBankDetailsUpdate)
        btnBankDetailsUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Code here executes on main thread after user presses button
                put_bank_detailsAPICall()
            }
        })
        val txtBankName = view.findViewById<EditText>(R.id.txtBankName)
        val txtAccountNumber = view.findViewById<EditText>(R.id.txtAccountNumber)
        // setFilters replaces any filters already on the field, so these length caps are the only
        // ones left: 48 characters for the bank name and 22 for the account number.
        txtBankName.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(48)))
        txtAccountNumber.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(22)))
        return view
    }

    /**
     * With no listener set, the safe call makes this do nothing.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }


    fun get_bank_detailsAPICall() {

        // Any exception thrown while setting up the request, such as a host that is not a
        // HomeActivity or a null context, lands in the catch and shows a short toast.
        try {
            val returnPopUp: ReturnPopUp = (activity as HomeActivity).VERIFYAVAILABLENETWORK()


            // While offline, the dialog button retries this method, which checks the network
            // again, so the dialog can come back until the connection returns.
            if (!returnPopUp.statusOfNetWork) {
                returnPopUp.button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        returnPopUp.alertDialog.dismiss()
                        get_bank_detailsAPICall()
                    }
                })
                returnPopUp.alertDialog.show()
                return
            }
            showLoader(this)
            // If a key is missing, the defaults are used, so SO_ID is sent as "0".
            val sharedPref = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)


            // subscribeOn puts the network call on an io thread and observeOn sends both callbacks
            // to the main thread, where the views can be changed safely.
            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                .callGet_bank_details(
                    GetBankDetailsRequest(
                        sharedPref.getInt("SO_ID", 0).toString() ,
                        sharedPref.getString("SECRETKEY", "").toString()
                    )
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(
                { result ->
                    val bankResponse = result.body()
                    // Only a non-null body with Status 1 fills the fields; otherwise the message
                    // is toasted, and a null body shows the text "null" because toString is called
                    // on a null value.
                    if (bankResponse != null && bankResponse.Status==1) {
                        var bankDetails = bankResponse.data
                        val txtBankName = view!!.findViewById<EditText>(R.id.txtBankName)
                        // SPANNABLE is the buffer type, which keeps the text open to spans while
                        // the user edits it.
                        txtBankName.setText(bankDetails.emp_bank_name, TextView.BufferType.SPANNABLE)
                        val txtAccountNumber = view!!.findViewById<EditText>(R.id.txtAccountNumber)
                        txtAccountNumber.setText(
                            bankDetails.emp_account_no,
                            TextView.BufferType.SPANNABLE
                        )
                    } else {
                        Toast.makeText(context!!.applicationContext, bankResponse?.message.toString(), Toast.LENGTH_LONG).show()

                    }
                    // The loader closes after either branch; the error callback closes it without
                    // telling the user anything.
                    dismissLoader()
                },
                { error ->
                    dismissLoader()
                }
            )

        } catch (e: Exception) {
            Toast.makeText(context, "Bank Account get Info",Toast.LENGTH_LONG ).show()
        }
    }

    fun put_bank_detailsAPICall() {

        try {
            val returnPopUp: ReturnPopUp = (activity as HomeActivity).VERIFYAVAILABLENETWORK()


            if (!returnPopUp.statusOfNetWork) {
                returnPopUp.button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        returnPopUp.alertDialog.dismiss()
                        put_bank_detailsAPICall()
                    }
                })
                returnPopUp.alertDialog.show()
                return
            }
            showLoader(this)
            val sharedPref = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)


            // The request carries whatever the two fields hold when the button is pressed, already
            // trimmed by the length caps.
            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                .callPut_bank_details(
                    PutBankDetailsRequest(
                        sharedPref.getInt("SO_ID", 0).toString() ,
                        sharedPref.getString("SECRETKEY", "").toString(),
                        view!!.findViewById<EditText>(R.id.txtBankName).text.toString(),
                        view!!.findViewById<EditText>(R.id.txtAccountNumber).text.toString()
                    )
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(
                    { result ->
                        val bankResponse = result.body()
                        // Success and failure both toast the server's message and differ only in
                        // the null check.
                        if (bankResponse != null && bankResponse.Status==1) {
                            bankResponse.data
                            Toast.makeText(context!!.applicationContext, bankResponse.message.toString(), Toast.LENGTH_LONG).show()

                        } else {
                            Toast.makeText(context!!.applicationContext, bankResponse?.message.toString(), Toast.LENGTH_LONG).show()

                        }
                        dismissLoader()
                    },
                    { error ->
                        dismissLoader()
                        // A transport or parsing failure shows a fixed retry message instead of
                        // the server's message.
                        Toast.makeText(context!!.applicationContext, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                    }
                )

        } catch (e: Exception) {
            Toast.makeText(context, "Bank Account Put Info",Toast.LENGTH_LONG ).show()
        }
    }

    /**
     * Disposing stops a pending response from reaching its callbacks, which force-unwrap the view
     * and context, after the fragment has stopped.
     */
    override fun onStop() {
        super.onStop()
        disposable?.dispose()
        dismissLoader()
        System.gc()
    }

    /**
     * Callback for interactions with this fragment.
     */
    interface OnFragmentInteractionListener {
        /**
         * Hosts that want button events implement this and receive the Uri passed to
         * onButtonPressed.
         */
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment BankAccountDetailsFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            BankAccountDetailsFragment().apply {
                // The two strings are stored under the same keys that onCreate reads back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
