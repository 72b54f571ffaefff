/*
 * Collects a title, a number and a suggestion from three text fields and sends them as one support
 * request, together with the SO_ID and SECRETKEY stored in the USER_DATA preferences. The submit
 * button calls putAppSupportAPICall, which checks the fields in order. It then either starts the
 * request or shows the availability dialog, whose button retries the same method. On a Status of 1
 * the server message is shown and the fields are cleared; any other status only shows the message,
 * and a failed request shows a generic toast.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Model.PutAppSupportRequest
import com.norvazo.obvavik.Model.PutAppSupportResponse
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CustomerSupportActivity : BaseActivity() {

    /**
     * Holds the subscription of the most recent support request.
     */
    private var disposable: Disposable? = null

    var txtTitle:TextView?=null
    var txtNumber:TextView?=null
    var txtSuggestion:TextView?=null


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_customer_support)

        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.title = "Customer Support"

        val btnSubmit  = findViewById<Button>(R.id.btnSubmit)
        txtTitle    = findViewById<TextView>(R.id.txtTitle)
        txtNumber     = findViewById<TextView>(R.id.txtNumber)
        txtSuggestion     = findViewById<TextView>(R.id.txtSuggestion)

        btnSubmit.setOnClickListener {

            putAppSupportAPICall()
        }
    }

    /**
     * Stops at the first empty field, checked as title, then number, then suggestion, so each tap
     * shows at most one Snackbar; all three are anchored to txtTitle. Only text of length zero
     * counts as empty, so a field holding spaces passes.
     */
    fun putAppSupportAPICall(){

        if (txtTitle!!.text.toString().length > 0) {

        } else {

            Snackbar.make(txtTitle!!, "Please Enter Title", Snackbar.LENGTH_LONG)
                .show()

            return
        }

        if (txtNumber!!.text.toString().length > 0) {

        } else {

            Snackbar.make(txtTitle!!, "Please Enter Number", Snackbar.LENGTH_LONG)
                .show()

            return
        }

        if (txtSuggestion!!.text.toString().length > 0) {

        } else {

            Snackbar.make(txtTitle!!, "Please Enter Suggestion", Snackbar.LENGTH_LONG)
                .show()

            return
        }

        // Its statusOfNetWork flag decides between sending the request now and showing its dialog.
        var obj_verify = VERIFYAVAILABLENETWORK()

        if (obj_verify!!.statusOfNetWork) {

            showLoader(this@CustomerSupportActivity)

            var sharedPreferences = this!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            // SO_ID is stored as an Int and sent as text; a missing key yields "0".
            var SO_ID = sharedPreferences.getInt("SO_ID", 0).toString()
            var SECRETKEY = sharedPreferences.getString("SECRETKEY", "").toString()

            // The request is subscribed on the io scheduler and both callbacks run on the main
            // thread, which the loader and view updates inside them need.
            disposable = RetrofitApiClient.createService(ApiInterface::class.java)
                .callput_app_support(
                    PutAppSupportRequest(SO_ID, SECRETKEY,txtTitle!!.text.toString(),
                        txtNumber!!.text.toString(),txtSuggestion!!.text.toString())
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(
                    Schedulers.io()
                )
                .subscribe(
                    { result ->

                        dismissLoader(this@CustomerSupportActivity)

                        var supportResponse = result.body()

                        if (supportResponse != null && supportResponse.Status.toInt() == 1) {

                            openMessageOnly(supportResponse.Message.toString())

                            // Fields are cleared only after a successful submit, so any other
                            // outcome keeps the user's input for another try.
                            txtTitle!!.text = ""
                            txtNumber!!.text = ""
                            txtSuggestion!!.text = ""

                        } else {
                            openMessageOnly(supportResponse?.Message.toString())
                        }
                    },
                    { error ->

                        dismissLoader(this@CustomerSupportActivity)
                        Toast.makeText(this@CustomerSupportActivity, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()

                    }
                )


        } else {

            // The dialog's button dismisses it and reruns the whole method, including validation,
            // against the fields' current text.
            obj_verify.button!!.setOnClickListener() { v ->

                obj_verify.alertDialog.dismiss()

                putAppSupportAPICall()
            }

            obj_verify.alertDialog.show()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            // The up arrow enabled in onCreate simply closes the screen.
            android.R.id.home -> {

                finish()

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }
}
