/*
 * Lists visitor passes in a RecyclerView and lets the user return one. Each row shows one pass's
 * visitor, company, contact, unit, status and photo. Tapping a row asks for confirmation and then
 * sends a return request built from the stored user id and key, said, siteid and the pass id. The
 * owning activity supplies the network check; when there is no network, its dialog's button
 * retries the same call. A success status makes the activity reload the list, any other result
 * shows the server message, and the loader is closed on both success and error.
 */
package obvavik.mbinfoways.com.obvavik.Adapter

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
import com.norvazo.obvavik.Model.PutVmsRetpassResponse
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

import obvavik.mbinfoways.com.obvavik.Activity.ReturnPassDisplayActivity
import obvavik.mbinfoways.com.obvavik.Activity.ReturnPopUp

/**
 * said and siteid are passed unchanged into every row's return request. The activity is kept so
 * that it can check the network and reload the list after a return.
 */
class RecyclerAdapterReturnVMSDisplay(val vmsData: ArrayList<VMSData>,val said: String, val siteid: String, val returnPassDisplayActivity: ReturnPassDisplayActivity): RecyclerView.Adapter<RecyclerAdapterReturnVMSDisplay.ViewHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): RecyclerAdapterReturnVMSDisplay.ViewHolder
    {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_return_vms_display, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterReturnVMSDisplay.ViewHolder, position: Int) {

        val vmsPass=vmsData.get(position)

        holder.bindItems(vmsPass,position,said, siteid, returnPassDisplayActivity)

    }

    override fun getItemCount(): Int {
        return vmsData.size

    }

    //this holder is binding the data  on the list
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {

        fun bindItems(vmsIPass:VMSData, pos:Int, said: String, siteid: String, returnPassDisplayActivity: ReturnPassDisplayActivity)
        {

            val companyName = itemView.findViewById(R.id.txt_vms_company_name) as TextView
            val userName = itemView.findViewById(R.id.txt_vms_user_name) as TextView
            val nricFin = itemView.findViewById(R.id.txt_vms_nric_fin) as TextView
            val mobileNumber = itemView.findViewById(R.id.txt_vms_mobile_number) as TextView
            val passId=itemView.findViewById(R.id.txt_passID)as TextView
            val purpose = itemView.findViewById(R.id.txt_vms_purpose) as TextView
            val blockNo = itemView.findViewById(R.id.txt_vms_block_no) as TextView
            val status = itemView.findViewById(R.id.txt_vms_status) as TextView
            val dateTime=itemView.findViewById(R.id.txt_vms_date_time) as TextView
            val photo=itemView.findViewById(R.id.imgVMS) as ImageView

            companyName.text = vmsIPass.vms_company_name
            userName.text = vmsIPass.vms_name
            nricFin.text = vmsIPass.vms_nric_fin
            // For example, country code 65 and number 91234567 are shown as "+65-91234567".
            mobileNumber.text = "+"+vmsIPass.vms_country_code+"-"+vmsIPass.vms_mobile_number
            passId.text = "PASS ID: "+vmsIPass.pass_id
            purpose.text = "Purpose: "+vmsIPass.vms_purpose
            blockNo.text = "Block No:"+vmsIPass.vms_block_no+" "+"Unit No:"+vmsIPass.vms_unit_no

            // Only status 1 counts as issued; any other value is shown as Returned.
            if (vmsIPass.vms_status==1){
                status.text="Issued"
            }else{
                status.text="Returned"
            }
            dateTime.text=vmsIPass.vms_date+"\n"+vmsIPass.vms_time
            // The stored photo path is appended to a fixed base address. Picasso shows the
            // placeholder drawable while the image loads.
            val imageUrl="https://www.images.example/"+vmsIPass.vms_trans_photo
            Picasso.get().load(imageUrl).placeholder(R.drawable.ic_placeholder).into(photo)

            // The listener is replaced on every bind, so it always captures the pass now shown in
            // this recycled row.
            itemView.setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(view: View?)
                {
                    val context: Context = itemView.context
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle("OBVAVIK")
                    builder.setMessage("Are you sure you want to return your pass?")
                    // Only "Yes" sends the request; "No" just closes the dialog.
                    builder.setPositiveButton("Yes") { _, _ ->
                        put_vms_retpassAPICall(vmsIPass.pass_id.toString(), said, siteid, returnPassDisplayActivity)
                    }
                    builder.setNegativeButton("No") { _, _ ->
                    }
                    builder.show()
                }
            })
        }

        /**
         * Holds the most recent subscription only; a second return started from the same holder
         * overwrites it.
         */
        private var disposable: Disposable? = null

        fun put_vms_retpassAPICall(vms_pass_id: String, said: String, siteid: String, returnPassDisplayActivity: ReturnPassDisplayActivity)
        {
            // The returned ReturnPopUp carries the network status flag together with the dialog
            // and button that are used for the retry.
            val networkCheck: ReturnPopUp = returnPassDisplayActivity.VERIFYAVAILABLENETWORK()
            if (!networkCheck.statusOfNetWork)
            {
                // Retrying dismisses the dialog and calls this method again, which checks the
                // network again, so the dialog comes back until a connection is available.
                networkCheck.button.setOnClickListener { view ->
                    networkCheck.alertDialog.dismiss()
                    put_vms_retpassAPICall(vms_pass_id, said, siteid, returnPassDisplayActivity)
                }
                networkCheck.alertDialog.show()
                return
            }
            // The loader is shown only after the network check passes, so the no-network path
            // never leaves a loader open.
            showLoader(itemView.context)
            val prefs = itemView.context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            val ai = RetrofitApiClient.createService(ApiInterface::class.java)

            // SO_ID is read as an int (default 0) and turned into a string, and SECRETKEY is read
            // with an empty default. The request runs on the io scheduler and its result is
            // handled on the main thread.
            disposable = ai.callPutVmsRetpass(PutVmsRetpassRequest("${prefs.getInt("SO_ID", 0)}", "${prefs.getString("SECRETKEY", "")}", said, siteid, vms_pass_id, "2"))
                    .observeOn(AndroidSchedulers.mainThread())!!
                    .subscribeOn(Schedulers.io())!!
                    .subscribe({

                        dismissLoader(itemView.context)
                        val returnResponse: PutVmsRetpassResponse? = it.body()
                        // If the body is null or its Status is not 1, a toast is shown. With a
                        // null body the string template prints "null" as the message.
                        if (returnResponse != null && returnResponse.Status == 1)
                        {
                            // The list is reloaded from the server instead of changing vmsData
                            // locally.
                            returnPassDisplayActivity.put_vms_displayAPICall()
                        } else
                        {
                            Toast.makeText(itemView.context.applicationContext, "${returnResponse?.message}", Toast.LENGTH_LONG).show()
                        }

                    }, {

                        // On a network or parsing error, only the loader is dismissed and the user
                        // sees no message.
                        dismissLoader(itemView.context)
                    })
        }
    }

}
