/*
 * Binds a list of visitor pass records into RecyclerView rows, showing contact, pass, block, unit,
 * status, date and photo fields from each VMSData. Each row's holder gets the record together with
 * the adapter's SA_ID, site ID, date and activity. A tap on a record whose vms_status is 2 opens a
 * confirmation dialog. Confirming sends a return-pass request through Retrofit and RxJava, using
 * SO_ID and SECRETKEY from the USER_DATA shared preferences. On a response with Status 1 the
 * activity reloads the list for the same date; otherwise the server message is toasted.
 */
package obvavik.mbinfoways.com.obvavik.Adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Model.PutVmsRetpassRequest
import com.norvazo.obvavik.Model.VMSData
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import obvavik.mbinfoways.com.obvavik.Activity.VMSDisplayActivity

/**
 * The adapter keeps the request context (SA_ID, siteID, date) and the activity, and passes them to
 * every row on bind, so the holder needs no state of its own for the call.
 */
class RecyclerAdapterVMSDisplay(val vmsData: ArrayList<VMSData>, val SA_ID: String, val siteID:String, val date:String, val vMSDisplayActivity: VMSDisplayActivity) : RecyclerView.Adapter<RecyclerAdapterVMSDisplay.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): RecyclerAdapterVMSDisplay.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_vms_display, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterVMSDisplay.ViewHolder, position: Int) {

        // Rows are recycled, so each bind rewires the click listener for the record now at this
        // position and replaces the one set for an earlier record.
        holder.bindItems(vmsData[position], position, SA_ID, siteID, date, vMSDisplayActivity)

    }

    override fun getItemCount(): Int {
        return vmsData.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the most recent return-pass subscription; each new call overwrites the reference.
         */
        private var disposable: Disposable? = null
        @SuppressLint("SetTextI18n")
        fun bindItems(vmsIPass: VMSData, pos: Int, SA_ID: String, siteID:String, date:String, vMSDisplayActivity: VMSDisplayActivity) {
            val txtVMSCompanyName = itemView.findViewById(R.id.txt_vms_company_name) as TextView
            val txtVMSUserName = itemView.findViewById(R.id.txt_vms_user_name) as TextView
            val txtVMSNRICFIN = itemView.findViewById(R.id.txt_vms_nric_fin) as TextView
            val txtVMSMobileNumber = itemView.findViewById(R.id.txt_vms_mobile_number) as TextView
            val txtVMSPassID = itemView.findViewById(R.id.txt_passID) as TextView
            val txtVMSPurpose = itemView.findViewById(R.id.txt_vms_purpose) as TextView
            val txtVMSBlockNo = itemView.findViewById(R.id.txt_vms_block_no) as TextView
            val txtVMSStatus = itemView.findViewById(R.id.txt_vms_status) as TextView
            val txtVMSDateTime = itemView.findViewById(R.id.txt_vms_date_time) as TextView
            val txtVMSDateIn = itemView.findViewById(R.id.txt_date_in) as TextView
            val txtVMSDateOUt= itemView.findViewById(R.id.txt_date_out) as TextView
            val txtVMSDuration = itemView.findViewById(R.id.txt_duration) as TextView
            val imgVMS = itemView.findViewById(R.id.imgVMS) as ImageView

            txtVMSCompanyName.text = vmsIPass.vms_company_name
            txtVMSUserName.text = vmsIPass.vms_name
            txtVMSNRICFIN.text = vmsIPass.vms_nric_fin
            // Example: country code 65 and number 91234567 give "+65-91234567".
            txtVMSMobileNumber.text = "+"+vmsIPass.vms_country_code+"-"+vmsIPass.vms_mobile_number
            txtVMSPassID.text = "PASS ID: "+vmsIPass.pass_id
            txtVMSPurpose.text = "Purpose: "+vmsIPass.vms_purpose
            txtVMSBlockNo.text = "Block No:"+vmsIPass.vms_block_no +" Unit No:"+vmsIPass.vms_unit_no
            // Only status 1 shows Issued; any other value, 2 included, shows Returned.
            if(vmsIPass.vms_status==1){
                txtVMSStatus.text = "Issued"
            }else{
                txtVMSStatus.text = "Returned"
            }
            txtVMSDateTime.text = vmsIPass.vms_date+"\n"+vmsIPass.vms_time
            txtVMSDateIn.text = "Date In: "+vmsIPass.vms_in_date
            txtVMSDateOUt.text = "Out: "+vmsIPass.vms_out_date
            txtVMSDuration.text = "Duration: "+vmsIPass.vms_duration
            // Strip the "null" text left behind by missing values
            txtVMSBlockNo.text = txtVMSBlockNo.text.toString().replace("null", "", true)
            // The replace ignores case and removes every occurrence, so "Block No:null Unit No:5"
            // becomes "Block No: Unit No:5", and real text that contains the word null loses it
            // too.
            txtVMSDateIn.text = txtVMSDateIn.text.toString().replace("null", "", true)
            txtVMSDateOUt.text = txtVMSDateOUt.text.toString().replace("null", "", true)
            txtVMSDuration.text = txtVMSDuration.text.toString().replace("null", "", true)
            // The photo URL is the fixed host prefix plus vms_trans_photo; the placeholder shows
            // until Picasso finishes loading into imgVMS.
            val myimg = "http://www.visitor-portal.example/" + vmsIPass.vms_trans_photo
            Picasso.get()
                    .load(myimg)
                    .placeholder(R.drawable.ic_placeholder)
                    .into(imgVMS)

            itemView.setOnClickListener {

                // Taps on records with any other status do nothing.
                if (vmsIPass.vms_status == 2) {

                    val builder = AlertDialog.Builder(itemView.context)
                    builder.setTitle("OBVAVIK")
                    builder.setMessage("Are you sure you want to return visitor pass?")
                    // Yes starts the return call for this record's pass_id; No closes the dialog
                    // with no further action.
                    builder.setPositiveButton("Yes") { dialog, which ->

                        put_vms_retpassAPICall(vmsIPass.pass_id, SA_ID, siteID, date, vMSDisplayActivity)

                    }
                    builder.setNegativeButton("No") { dialog, which ->
                    }
                    builder.show()


                }

            }

        }

        fun put_vms_retpassAPICall(vms_pass_id:String, SA_ID: String, siteID:String, date:String, vMSDisplayActivity: VMSDisplayActivity){
            // The returned object carries a network flag, a dialog and a retry button, and this
            // method uses all three.
            val returnPopUp = vMSDisplayActivity.VERIFYAVAILABLENETWORK()

            if (!returnPopUp.statusOfNetWork) {
                // When offline, the retry button dismisses the popup and calls this method again
                // with the same arguments, so the check repeats until the network is available or
                // the user stops.
                returnPopUp.button.setOnClickListener {
                    returnPopUp.alertDialog.dismiss()
                    put_vms_retpassAPICall(vms_pass_id, SA_ID, siteID, date, vMSDisplayActivity)
                }
                returnPopUp.alertDialog.show()
            }else{
                // The loader shown here is dismissed in both the success and the error callback.
                showLoader(itemView.context)

                val prefsApp = itemView.context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                val ai = RetrofitApiClient.createService(ApiInterface::class.java)
                // A missing SO_ID is sent as "0", and a missing SECRETKEY defaults to the empty
                // string, so the not-null assertion below passes in that case.
                val so_ID= prefsApp.getInt("SO_ID", 0).toString()
                val SECRETKEY = prefsApp.getString("SECRETKEY", "")
                // subscribeOn puts the network call on the IO scheduler, and observeOn delivers
                // the callbacks on the main thread, where they touch views and start the
                // activity's reload.
                disposable = ai.callPutVmsRetpass(PutVmsRetpassRequest(so_ID, SECRETKEY!!, SA_ID, siteID, vms_pass_id,
                        "3"))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->

                            dismissLoader(itemView.context)
                            val returnResponse = response.body()

                            // A null body or any status other than 1 falls to the toast, which
                            // shows the text "null" when the body or its message is missing.
                            if(returnResponse != null && returnResponse.Status == 1 ) {

                                vMSDisplayActivity.put_vms_displayAPICall(date)

                            }else{
                                Toast.makeText(itemView.context.applicationContext, returnResponse?.message.toString(), Toast.LENGTH_LONG).show()
                            }
                        },{ error ->
                            dismissLoader(itemView.context)
                        })
            }
        }
    }

}
