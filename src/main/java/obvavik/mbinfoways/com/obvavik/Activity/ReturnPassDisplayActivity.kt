/*
 * Lists visitor passes fetched from a server, narrows them by typed text, and returns a pass whose
 * id is scanned from a QR code. onCreate reads the intent extras, sets up the list and calls
 * put_vms_displayAPICall, which fills vmsArray and installs an adapter. Each edit of the search
 * box runs filter, which builds a new adapter from the matching part of vmsArray. Tapping either
 * scan image sets isFromQRCode and starts ScannerActivity; back in onResume the value kept under
 * ScannerValue in USER_DATA preferences gives a pass id, and after the user confirms,
 * put_vms_retpassAPICall returns it and closes the screen on success. Both network methods first
 * check connectivity through VERIFYAVAILABLENETWORK and retry from its pop-up button.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.norvazo.obvavik.Model.PutVmsDisplayRequest
import com.norvazo.obvavik.Model.PutVmsDisplayResponse
import com.norvazo.obvavik.Model.PutVmsRetpassRequest
import com.norvazo.obvavik.Model.PutVmsRetpassResponse
import com.norvazo.obvavik.Model.VMSData
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import obvavik.mbinfoways.com.obvavik.Adapter.RecyclerAdapterReturnVMSDisplay

class ReturnPassDisplayActivity : BaseActivity() {
    var recyclerViewReturnVMSDisplay: RecyclerView? = null
    var SA_ID:String? =null
    var companyLogo:String? =null
    var companyName:String? =null
    var siteID:String? =null
    private var disposable: Disposable? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Full list from the last successful display call; filter always searches this one, so each
     * new search text starts again from every pass.
     */
    var vmsArray = ArrayList<VMSData>()
    var vmsArrayFilter = ArrayList<VMSData>()
    /**
     * Set to 1 just before the scanner opens, so onResume reads the scanned value only on the
     * resume that follows a scan.
     */
    var isFromQRCode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_pass_display)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title= "Return Pass"

        SA_ID= intent.getStringExtra("SA_ID")
        companyName= intent.getStringExtra("companyName")
        companyLogo= intent.getStringExtra("companyLogo")
        siteID= intent.getStringExtra("SITEID")

        recyclerViewReturnVMSDisplay = findViewById(R.id.recyclerViewReturnVMSDisplay)
        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewReturnVMSDisplay!!.layoutManager = linearLayoutManager
        // Runs before the text watcher is attached, so loading the list does not trigger filter.
        put_vms_displayAPICall()

        findViewById<EditText>(R.id.txtSearchPass).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Also fires when onResume puts a scanned pass id into the box, so the list is
                // narrowed to that pass too.
                filter(s.toString())
            }
        })

        findViewById<ImageView>(R.id.imgQrScanReturnPass).setOnClickListener {
            isFromQRCode =1
            val intent=Intent(this, ScannerActivity::class.java);
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.img_no_return_vms_display).setOnClickListener {
            isFromQRCode =1
            val intent=Intent(this, ScannerActivity::class.java);
            startActivity(intent)
        }
    }

    /**
     * Case-insensitive substring match on pass id, name, company and mobile number; the else-if
     * chain adds a record once even when several fields match. Empty text matches every record,
     * since any string contains "", so clearing the box shows the whole list again. Example: "ab"
     * matches a name "Abel" after both are lowercased.
     */
    fun filter(text:String){
        var temp= ArrayList<VMSData>()
        for (i in 0..(vmsArray.size-1) step 1){
            val pass_id :String? =vmsArray[i].pass_id
            val vms_name :String? =vmsArray[i].vms_name
            val vms_company_name :String? =vmsArray[i].vms_company_name
            val vms_mobile_number :String? =vmsArray[i].vms_mobile_number

            if(pass_id!!.toLowerCase().contains(text.toLowerCase())){
                temp.add(vmsArray[i])
            } else if(vms_name!!.toLowerCase().contains(text.toLowerCase())) {
                temp.add(vmsArray[i])
            } else if(vms_company_name!!.toLowerCase().contains(text.toLowerCase())){
                temp.add(vmsArray[i])
            } else if(vms_mobile_number!!.toLowerCase().contains(text.toLowerCase())){
                temp.add(vmsArray[i])
            }
        }
        //update recycler
        vmsArrayFilter = temp
        // A new adapter replaces the old one on every keystroke instead of updating it.
        val  adapter =
            RecyclerAdapterReturnVMSDisplay(
                vmsArrayFilter,
                SA_ID.toString(),
                siteID.toString(),
                this
            )
        recyclerViewReturnVMSDisplay!!.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        if(isFromQRCode==1){
            // Cleared before anything else, so a later resume, such as after the dialog closes,
            // does not handle the same scan twice.
            isFromQRCode=0

            val preferences: SharedPreferences = this!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
            var msg = preferences.getString("ScannerValue", "Site Name:")
            // the pass id is the part after the last ':' of the scanned value
            val temp =  msg!!.split(":").toTypedArray()
            // Example: "A:B:P123" splits into three parts and gives pass id "P123"; a value with
            // no ':' gives one part and the invalid-code message.
            if(temp.size>1){
                val passId = temp[temp.size-1]
                findViewById<EditText>(R.id.txtSearchPass).setText(passId)

                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setTitle("OBVAVIK")
                builder.setMessage("Are you sure you want to return your pass?")
                // The return call runs only on Yes; No just closes the dialog.
                builder.setPositiveButton("Yes") { dialog, which ->
                    put_vms_retpassAPICall(passId)
                }
                builder.setNegativeButton("No") { dialog, which ->
                }
                builder.show()
            }else{
                openMessageOnly("InValid QR Code")
            }
            // Removes the stored scan so it cannot be reused on a later scan; commit writes it
            // synchronously.
            preferences.edit().remove("ScannerValue").commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home->{
                finish()
                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }

    fun put_vms_retpassAPICall(vms_pass_id:String) {
        // When offline, the pop-up button dismisses the dialog and calls this method again with
        // the same id, and the method returns before showing the loader.
        val returnPopUp: ReturnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                put_vms_retpassAPICall(vms_pass_id)
            }
            returnPopUp.alertDialog.show()
            return
        }

        showLoader(this)
        val preferences: SharedPreferences = this!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        val service = RetrofitApiClient.createService(
                ApiInterface::class.java
            )

        // The request runs on the io scheduler and the result is handled on the main thread, where
        // views are touched. A failed request only dismisses the loader and shows no message. This
        // call overwrites disposable, so only the latest request is held.
        disposable = service.callPutVmsRetpass(PutVmsRetpassRequest(
            preferences.getInt("SO_ID", 0).toString(),
            preferences.getString("SECRETKEY", "")!!,
            SA_ID.toString(),
            siteID.toString(),
            vms_pass_id,
            "3"
        ))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                result ->
                dismissLoader(this)
                val retpassResponse : PutVmsRetpassResponse? = result.body()
                // Only Status 1 counts as success; the list reload is started asynchronously and
                // finish runs straight after it.
                if (retpassResponse!=null && retpassResponse.Status == 1){
                    put_vms_displayAPICall()
                    finish()

                }else{
                    // Any other status shows the message the server sent.
                    openMessageOnly(retpassResponse?.message!!)
                }
            },
                { error ->
                    dismissLoader(this)
                }
            )
    }

    fun put_vms_displayAPICall() {
        // Same offline retry as put_vms_retpassAPICall: the button re-invokes this method until
        // the check passes.
        val returnPopUp: ReturnPopUp = VERIFYAVAILABLENETWORK()
        if (!returnPopUp.statusOfNetWork) {
            returnPopUp.button.setOnClickListener {
                returnPopUp.alertDialog.dismiss()
                put_vms_displayAPICall()
            }
            returnPopUp.alertDialog.show()
            return
        }

        showLoader(this)
        val preferences: SharedPreferences = this!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        val service = RetrofitApiClient.createService(
                ApiInterface::class.java
            )

        // Uses the same preference values as the return call: SO_ID, default 0, sent as a string,
        // and the stored secret key.
        disposable = service.callPutVmsDisplayData(PutVmsDisplayRequest(
            preferences.getInt("SO_ID", 0).toString(),
            preferences.getString("SECRETKEY", "").toString(),
            SA_ID.toString(),
            siteID.toString(),
            "09/7/2019",
            "1"
        ))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                result ->
                dismissLoader(this)
                val displayResponse : PutVmsDisplayResponse? = result.body()
                // Hidden first; each branch below then decides which of the empty image and the
                // list is shown.
                findViewById<ImageView>(R.id.img_no_return_vms_display)!!.visibility = View.GONE
                if (displayResponse!=null){
                    if (displayResponse!!.Status == 1){

                        // vmsArrayFilter now names the same list object as vmsArray until filter
                        // assigns a new list to it.
                        vmsArray  = displayResponse!!.data
                        vmsArrayFilter  = vmsArray
                        // An empty list shows the no-pass image, which also opens the scanner when
                        // tapped.
                        if(vmsArray!!.size<=0){
                            findViewById<ImageView>(R.id.img_no_return_vms_display)!!.visibility = View.VISIBLE
                            recyclerViewReturnVMSDisplay!!.visibility = View.GONE
                        }else{
                            findViewById<ImageView>(R.id.img_no_return_vms_display)!!.visibility = View.GONE
                            recyclerViewReturnVMSDisplay!!.visibility = View.VISIBLE
                        }

                        val  adapter =
                            RecyclerAdapterReturnVMSDisplay(
                                vmsArrayFilter,
                                SA_ID.toString(),
                                siteID.toString(),
                                this
                            )
                        recyclerViewReturnVMSDisplay!!.adapter = adapter
                    }else{
                        // A status other than 1, like a missing body below, shows the same empty
                        // state.
                        findViewById<ImageView>(R.id.img_no_return_vms_display)!!.visibility = View.VISIBLE
                        recyclerViewReturnVMSDisplay!!.visibility = View.GONE
                    }}else{
                    findViewById<ImageView>(R.id.img_no_return_vms_display)!!.visibility = View.VISIBLE
                    recyclerViewReturnVMSDisplay!!.visibility = View.GONE
                }
            },
                { error ->
                    dismissLoader(this)
                }
            )
    }

}
