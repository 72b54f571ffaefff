/*
 * Shows a list of PlannerData records as RecyclerView rows and lets the user delete a record or
 * change whether it is available, from each row. The adapter gives each record and the
 * PlannerListActivity to the ViewHolder, which fills the row's views, loads the photo with Picasso
 * and sets click listeners. A delete click opens a confirmation dialog, and an edit or row click
 * opens a status dialog. Each confirmed choice sends a Retrofit request through RxJava and reports
 * the reply through the activity's openMessagePopUp. Before sending, both requests ask the
 * activity for a network check and offer a retry when offline; plannerList itself is never changed
 * here.
 */
package obvavik.mbinfoways.com.obvavik.Adapter

import android.content.Context
import android.content.SharedPreferences
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.norvazo.obvavik.Model.DeleteSoPlannerRequest
import com.norvazo.obvavik.Model.PlannerData
import com.norvazo.obvavik.Model.UpdatePlannerStatusRequest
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

import obvavik.mbinfoways.com.obvavik.Activity.PlannerListActivity

/**
 * The adapter keeps plannerList by reference and reads it directly for the count and for binding,
 * so the RecyclerView only shows changes to that list after a notify call.
 */
class RecyclerAdapterPlannerList(val plannerList: ArrayList<PlannerData>, val plannerListActivity: PlannerListActivity) : RecyclerView.Adapter<RecyclerAdapterPlannerList.ViewHolder>() {

    /**
     * The second argument is the view type supplied by RecyclerView and is not used, since every
     * row inflates the same layout; attachToRoot is false because RecyclerView attaches the view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): RecyclerAdapterPlannerList.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_plannner, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterPlannerList.ViewHolder, position: Int) {
        val planner = plannerList[position]
        // The activity is passed along so the holder can reach its network check and its message
        // popup.
        holder.bindItems(planner, position,plannerListActivity)
    }

    override fun getItemCount(): Int {
        return plannerList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holds the most recent request subscription; each update or delete call replaces the
         * previous value.
         */
        private var disposable: Disposable? = null
        /**
         * Runs on every rebind, so each listener below is set again and captures the planner now
         * shown in this row; pos is not read.
         */
        fun bindItems(planner: PlannerData, pos: Int,plannerListActivity: PlannerListActivity) {

            val imgEmp = itemView.findViewById(R.id.imgEmp) as ImageView
            val txtName = itemView.findViewById(R.id.txtName) as TextView
            val txtAvailableFor = itemView.findViewById(R.id.txtAvailableFor) as TextView
            val txtAvailableShift = itemView.findViewById(R.id.txtAvailableShift) as TextView
            val txtLocation = itemView.findViewById(R.id.txtLocation) as TextView
            val txtAvailableStatus = itemView.findViewById(R.id.txtAvailableStatus) as TextView
            val txtRemarks = itemView.findViewById(R.id.txtRemarks) as TextView
            val txtPlannerID = itemView.findViewById(R.id.txtPlannerID) as TextView
            val txtEdit = itemView.findViewById(R.id.txtEdit) as TextView

            txtName.text = planner.SO_FULL_NAME
            txtAvailableFor.text = planner.AVAILABLE_FOR
            txtAvailableShift.text = planner.SHIFT
            txtLocation.text = planner.MY_LOCATION
            txtRemarks.text = planner.REMARKS
            txtPlannerID.text = planner.REC_ID.toString()
            // Status 0 shows AVAILABLE_DATE in black. Any other value, for example 1 (which the
            // status dialog sends for a taken job), shows "Taken" in the indicator color instead.
            if (planner.AVAILABLE_STATUS == 0) {
                txtAvailableStatus.text = planner.AVAILABLE_DATE
                txtAvailableStatus.setTextColor(itemView.context.resources.getColor(R.color.colorBlack))
            } else {
                txtAvailableStatus.text = "Taken"
                txtAvailableStatus.setTextColor(itemView.context.resources.getColor(R.color.colorIndicatior))
            }

            val imgDelete = itemView.findViewById(R.id.imgDelete) as ImageView
            // The image address is SO_PHOTO appended to a fixed base, and the placeholder drawable
            // shows until Picasso has loaded the image.
            val iurl = "http://www.photos.example/" + planner.SO_PHOTO
            Picasso.get().load(iurl).placeholder(R.drawable.ic_placeholder).into(imgEmp)



            imgDelete.setOnClickListener(View.OnClickListener {
                // Uses the framework AlertDialog, while openAlert uses the support library version
                // with a custom theme.
                val builder = android.app.AlertDialog.Builder(itemView.context)
                builder.setTitle("SO App")
                builder.setMessage("Are you sure, you want to delete Planner ID: " + planner.REC_ID + " ?")

                // Yes passes REC_ID as a string to the delete request, then closes the dialog.
                builder.setPositiveButton("Yes") { dialog, which ->
                    delete_so_plannerAPICall(planner.REC_ID.toString(),plannerListActivity)
                    dialog.dismiss()
                }

                builder.setNegativeButton("No") { dialog, which ->
                    dialog.dismiss()
                }

                val dialog: android.app.AlertDialog = builder.create()
                dialog.show()
            })



            // The edit text and the whole row both open the same status dialog for this record.
            txtEdit.setOnClickListener { openAlert(planner.REC_ID.toString(),plannerListActivity) }
            itemView.setOnClickListener { openAlert(planner.REC_ID.toString(),plannerListActivity) }
        }

        /**
         * The OK and Cancel buttons come from the inflated planner_status_change layout, not from
         * the builder, so each listener must dismiss the dialog itself. setCancelable(false) means
         * back presses and outside taps do not close it.
         */
        fun openAlert(REC_ID: String,plannerListActivity: PlannerListActivity) {
            val builder = AlertDialog.Builder(itemView.context, R.style.MyDialogTheme)
            builder.setTitle("")
            val dialogLayout = LayoutInflater.from(itemView.context).inflate(R.layout.planner_status_change, null)
            var rbJobTaken = dialogLayout.findViewById<RadioButton>(R.id.rbJobTaken)
            var rbStillAvailable = dialogLayout.findViewById<RadioButton>(R.id.rbStillAvailable)
            var alertDialogOk = dialogLayout.findViewById<Button>(R.id.alertDialogOk)
            var alertDialogCancel = dialogLayout.findViewById<Button>(R.id.alertDialogCancel)
            builder.setView(dialogLayout)
            val dialog = builder.create()


            // status "1" marks the job as taken, "0" as still available
            alertDialogOk.setOnClickListener(View.OnClickListener {
                // Every state other than rbJobTaken being checked sends "0", including the case
                // where neither radio button is selected.
                if (rbJobTaken.isChecked) {
                    update_planner_statusAPICall(REC_ID,"1",plannerListActivity)
                } else {
                    update_planner_statusAPICall(REC_ID,"0",plannerListActivity)
                }
                dialog.dismiss()
            })

            alertDialogCancel.setOnClickListener(View.OnClickListener {
                dialog.dismiss()
            })
            dialog.setCancelable(false)
            dialog.show()
        }

        /**
         * When offline, the activity's network dialog is shown and its button is given a listener
         * that closes it and calls this method again with the same arguments. The retry repeats
         * the network check, so a second failure shows the dialog again with a fresh listener.
         */
        fun update_planner_statusAPICall(planner_id: String, available_status: String,plannerListActivity: PlannerListActivity) {

            val vnet = plannerListActivity.VERIFYAVAILABLENETWORK()
            if (vnet.statusOfNetWork) {
                itemView.context.showLoader()
                val sharedPreferences: SharedPreferences = itemView.context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                val apiService = RetrofitApiClient.createService(ApiInterface::class.java)
                // SO_ID is stored as an Int and sent as a string, so a missing value becomes "0".
                // Both values come from the USER_DATA preferences.
                val sovreq = UpdatePlannerStatusRequest(sharedPreferences.getInt("SO_ID", 0).toString(), sharedPreferences.getString("SECRETKEY", ""),
                        planner_id, available_status)


                // subscribeOn(Schedulers.io()) runs the request off the main thread, and
                // observeOn(mainThread) delivers the result on the UI thread, so the popup and
                // dismissLoader can touch views.
                disposable = apiService.callupdate_planner_status(sovreq)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ result ->
                            val resp = result.body()
                            // A reply with Status 1 shows data.UPDATED. Any other reply shows its
                            // message field.
                            if (resp != null && resp.Status == 1) {
                                val respdata = resp.data
                                plannerListActivity.openMessagePopUp(respdata.UPDATED)
                            } else {
                                plannerListActivity.openMessagePopUp(resp!!.message)
                            }
                            // The loader is closed after the popup on success. The error callback
                            // only closes the loader and shows no message.
                            dismissLoader()
                        }, { error ->
                            dismissLoader()
                        })

            } else {
                vnet.button.setOnClickListener(View.OnClickListener {
                    vnet.alertDialog.dismiss()
                    update_planner_statusAPICall(planner_id, available_status,plannerListActivity)
                })
                vnet.alertDialog.show()
            }
        }




        /**
         * Follows the same steps as update_planner_statusAPICall but sends a
         * DeleteSoPlannerRequest, which has no status field. The reply is handled with the same
         * Status 1 check and UPDATED field.
         */
        fun delete_so_plannerAPICall(planner_id: String,  plannerListActivity: PlannerListActivity) {

            val vnet = plannerListActivity.VERIFYAVAILABLENETWORK()
            if (vnet.statusOfNetWork) {
                itemView.context.showLoader()
                val sharedPreferences: SharedPreferences = itemView.context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                val apiService = RetrofitApiClient.createService(ApiInterface::class.java)
                val sovreq = DeleteSoPlannerRequest(sharedPreferences.getInt("SO_ID", 0).toString(),
                        sharedPreferences.getString("SECRETKEY", ""), planner_id)

                disposable = apiService.calldelete_so_planner(sovreq)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ result ->
                            val resp = result.body()
                            // Status 1 shows the server's UPDATED text. The row stays in
                            // plannerList because this code does not remove it.
                            if (resp != null && resp.Status == 1) {
                                val respdata = resp.data
                                plannerListActivity.openMessagePopUp(respdata.UPDATED)
                            } else {
                                plannerListActivity.openMessagePopUp(resp!!.message)
                            }
                            dismissLoader()
                        }, { error ->
                            dismissLoader()
                        })

            } else {
                //no internet connection
                vnet.button.setOnClickListener(View.OnClickListener {
                    vnet.alertDialog.dismiss()
                    // The retry goes through the network check again before sending the delete.
                    delete_so_plannerAPICall(planner_id,plannerListActivity)
                })
                vnet.alertDialog.show()
            }
        }

    }
}
