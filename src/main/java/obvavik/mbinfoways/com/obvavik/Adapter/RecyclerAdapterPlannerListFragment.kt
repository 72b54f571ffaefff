/*
 * Shows planner records as RecyclerView rows and lets the user change a record's availability
 * status or delete it on the server. The adapter passes each row's PlannerData and the owning
 * MyPlannerFragment to ViewHolder.bindItems, which fills the views, loads the photo and sets up
 * the click targets. The delete image opens a Yes/No dialog that leads to
 * delete_so_plannerAPICall, while the row and the delete text open a radio-button dialog that
 * leads to update_planner_statusAPICall. Both calls first ask HomeActivity for network state, read
 * the user id and key from the "USER_DATA" preferences, send an Rx request, and report the result
 * through the fragment's openMessagePopUp or a Toast.
 */
package obvavik.mbinfoways.com.obvavik.Adapter

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Activity.HomeActivity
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

import obvavik.mbinfoways.com.obvavik.Fragment.MyPlannerFragment

/**
 * The list is read by position on every bind, so its size and order must match what the
 * RecyclerView was last told. The fragment reference is passed down to every holder so the holder
 * can reach the host activity and its popups.
 */
class RecyclerAdapterPlannerListFragment(val plannerList : ArrayList<PlannerData>, val myPlannerFragment: MyPlannerFragment) : RecyclerView
.Adapter<RecyclerAdapterPlannerListFragment.ViewHolder>(){

    // attachToRoot is false because the RecyclerView attaches the row itself. viewType is not
    // checked, so every row uses the same layout.
    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): RecyclerAdapterPlannerListFragment.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.recyclerview_item_row_plannner,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterPlannerListFragment.ViewHolder, position: Int) {
        // Every bind replaces all click listeners, so a recycled holder acts on the record now at
        // this position and not on the one it showed before.
        holder.bindItems(plannerList[position],position,myPlannerFragment)
    }

    override fun getItemCount(): Int {
        return plannerList.size
    }


    // The disposable field keeps only the latest request's subscription; each update or delete
    // call overwrites it.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var disposable: Disposable? = null

        /**
         * Views are looked up and listeners set again on every call, so calling this again for
         * another record rebinds the whole row.
         */
        fun bindItems(planner: PlannerData, pos: Int,myPlannerFragment: MyPlannerFragment) {

            val imgPhoto = itemView.findViewById(R.id.imgEmp) as ImageView
            val txtAvailableFull = itemView.findViewById(R.id.txtAvailableFull) as TextView
            val txtAvailableDate = itemView.findViewById(R.id.txtAvailableFor) as TextView
            val txtAvailableShift = itemView.findViewById(R.id.txtAvailableShift) as TextView
            val txtLocation = itemView.findViewById(R.id.txtLocation) as TextView
            val txtStatus = itemView.findViewById(R.id.txtAvailableStatus) as TextView
            val txtRemarks = itemView.findViewById(R.id.txtAvailableRemark) as TextView
            val txtId = itemView.findViewById(R.id.txtPlannerID) as TextView
            val txtDelete = itemView.findViewById(R.id.btnDeleteROw) as TextView



            txtAvailableFull.text = planner.SO_FULL_NAME
            txtAvailableDate.text = planner.AVAILABLE_FOR
            txtAvailableShift.text = planner.SHIFT
            txtLocation.text = planner.MY_LOCATION
            txtRemarks.text = planner.REMARKS
            txtId.text = planner.REC_ID.toString()
            // A status of 0 shows AVAILABLE_DATE in black. Any other value, not only 1, shows the
            // fixed text "Taken" in the indicator colour, so a status of 2 also reads "Taken".
            if(planner.AVAILABLE_STATUS == 0){
                txtStatus.text = planner.AVAILABLE_DATE
                txtStatus.setTextColor(itemView.context.resources.getColor(R.color.colorBlack))
            }else{
                txtStatus.text = "Taken"
                txtStatus.setTextColor(itemView.context.resources.getColor(R.color.colorIndicatior))

            }
            // 0 = empty/available 1 = taken

            val deleteImage = itemView.findViewById(R.id.imgDelete) as ImageView
            // The photo path is added to a fixed base URL. Picasso shows the placeholder until the
            // image has loaded.
            val urlimage = "http://www.photos.example/"+planner.SO_PHOTO
            Picasso.get()
                .load(urlimage)
                .placeholder(R.drawable.ic_placeholder)
                .into(imgPhoto)


            // Deleting from the image always asks for confirmation first. Only "Yes" starts the
            // server delete, and "No" just closes the dialog.
            deleteImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    val alertDialog = android.app.AlertDialog.Builder(itemView.context)
                    alertDialog.setTitle("SO App")
                    alertDialog.setMessage("Are you sure, you want to delete Planner ID: "+planner.REC_ID+" ?")
                    // The delete request starts before the dialog is dismissed. Its result arrives
                    // later on the main thread and is shown through the fragment.
                    alertDialog.setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, which ->

                       delete_so_plannerAPICall(planner.REC_ID.toString(),myPlannerFragment)

                        dialog.dismiss()
                    })
                    alertDialog.setNegativeButton("No", DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                    })

                    val dialog: android.app.AlertDialog = alertDialog.create()
                    dialog.show()

                }
            })

            // Tapping this text opens the status-change dialog, the same one the whole row opens
            // below. It does not open the delete confirmation.
            txtDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    openAlert(planner.REC_ID.toString(),myPlannerFragment)

                }
            })

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    openAlert(planner.REC_ID.toString(),myPlannerFragment)

                }
            })



        }

        /**
         * Builds a dialog from a custom layout. OK sends status "1" when rbYes is checked and "0"
         * otherwise, so "0" is also sent when neither radio button is checked.
         */
        fun openAlert(REC_ID: String,myPlannerFragment: MyPlannerFragment){
            val alertDialog = AlertDialog.Builder(itemView.context,R.style.MyDialogTheme)
            alertDialog.setTitle("")
            val dialogLayout = LayoutInflater.from(itemView.context).inflate(R.layout.planner_status_change, null)
            val rbYes = dialogLayout.findViewById(R.id.rbJobTaken) as RadioButton
            val rbNo = dialogLayout.findViewById(R.id.rbStillAvailable) as RadioButton
            val alertDialogOk = dialogLayout.findViewById(R.id.alertDialogOk) as Button
            val alertDialogCancel = dialogLayout.findViewById(R.id.alertDialogCancel) as Button

            alertDialog.setView(dialogLayout)
                // The dialog is created before the button listeners are set so that the closures
                // can capture it and dismiss it.
                var dialog = alertDialog.create()



                alertDialogOk.setOnClickListener(object : View.OnClickListener{

                    override fun onClick(p0: View?) {
                        if(rbYes.isChecked){
                            update_planner_statusAPICall(REC_ID,"1",myPlannerFragment)
                        }else{
                            update_planner_statusAPICall(REC_ID,"0",myPlannerFragment)
                        }
                        dialog.dismiss()

                    }
                })

            alertDialogCancel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    dialog.dismiss()

                }
            })

            // Because the dialog can't be cancelled, back presses and outside touches don't close
            // it. Only OK or Cancel closes it.
            dialog.setCancelable(false)
                dialog.show()

        }


        /**
         * Sends a new available_status for one planner record. With no network it shows
         * HomeActivity's popup, and the popup's button runs this same call again with the same
         * arguments. Each retry checks the network again.
         */
        fun update_planner_statusAPICall(planner_id: String, available_status: String,myPlannerFragment: MyPlannerFragment) {
            //DEFINE The Return popup
            val returnPopUp =
                (myPlannerFragment.activity as HomeActivity).VERIFYAVAILABLENETWORK()

            if (returnPopUp.statusOfNetWork) {
                // The loader shown here is closed in both the success and the error callback, so
                // each outcome hides it exactly once.
                itemView.context.showLoader()

                val sharedPrefs = itemView.context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                val service = RetrofitApiClient.createService(ApiInterface::class.java)
                // The stored user id is an Int but is sent as a String. It goes into the request
                // body together with the stored key.
                val SO_Id = sharedPrefs.getInt("SO_ID", 0).toString()
                val SO_SECRETKEY = sharedPrefs.getString("SECRETKEY", "")


                // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread)
                // brings the callbacks back so they can touch dialogs and views. The returned
                // Disposable is stored in the holder's field.
                disposable = service.callupdate_planner_status(
                    UpdatePlannerStatusRequest(
                        SO_Id,
                        SO_SECRETKEY,
                        planner_id,
                        available_status
                    )
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(
                        { response ->

                            val body = response.body()
                            // A call counts as successful only when the body is non-null and
                            // Status is 1, and then data.UPDATED is shown. Otherwise the server's
                            // message is shown, or the fixed fallback text when the body or
                            // message is null.
                            if (body != null && body.Status == 1) {
                                val data = body.data
                                    myPlannerFragment.openMessagePopUp(data.UPDATED)


                            } else {

                                myPlannerFragment.openMessagePopUp(body?.message ?: "There are some problem, Please try again after some time.")

                            }
                            // This runs after either branch, so the loader closes even when the
                            // server reports a failure.
                            dismissLoader()


                        },
                        { throwable ->
                            dismissLoader()
                            // Errors raised by the stream itself, such as a failed connection, end
                            // in a Toast on the item's context and not in the fragment popup.
                            Toast.makeText(itemView.context, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()

                        }

                    )
            } else {
                //Handling no network button here
                returnPopUp.button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        returnPopUp.alertDialog.dismiss()

                        // The retry re-enters this method, so it checks the network again before
                        // sending anything.
                        update_planner_statusAPICall(planner_id,available_status,myPlannerFragment)
                    }
                })
                returnPopUp.alertDialog.show()
            }
        }
        /**
         * Works the same way as update_planner_statusAPICall but calls the delete endpoint with
         * only the id, the key and the planner id. The row is not removed from plannerList here,
         * and the outcome is only reported through the fragment.
         */
        fun delete_so_plannerAPICall(planner_id: String,myPlannerFragment: MyPlannerFragment) {
            //DEFINE The Return popup
            val returnPopUp =
                (myPlannerFragment.activity as HomeActivity).VERIFYAVAILABLENETWORK()

            if (returnPopUp.statusOfNetWork) {
                itemView.context.showLoader()

                val sharedPrefs = itemView.context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                val service = RetrofitApiClient.createService(ApiInterface::class.java)
                val SO_Id = sharedPrefs.getInt("SO_ID", 0).toString()
                val SO_SECRETKEY = sharedPrefs.getString("SECRETKEY", "")


                disposable = service.calldelete_so_planner(
                    DeleteSoPlannerRequest(
                        SO_Id,
                        SO_SECRETKEY,
                        planner_id
                    )
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(
                        { response ->

                            val body = response.body()
                            // Uses the same success rule as the status update: a non-null body
                            // with Status 1 shows data.UPDATED, and anything else shows the server
                            // message or the fallback text.
                            if (body != null && body.Status == 1) {
                                val data = body.data
                                    myPlannerFragment.openMessagePopUp(data.UPDATED)


                            } else {
                                myPlannerFragment.openMessagePopUp(body?.message ?: "There are some problem, Please try again after some time.")

                            }
                            dismissLoader()


                        },
                        { throwable ->
                            dismissLoader()
                            Toast.makeText(itemView.context, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()

                        }

                    )
            } else {
                //Handling no network button here
                returnPopUp.button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        returnPopUp.alertDialog.dismiss()

                        // The retry goes through the network check again, so the popup keeps
                        // coming back until a connection is available.
                        delete_so_plannerAPICall(planner_id,myPlannerFragment)
                    }
                })
                returnPopUp.alertDialog.show()
            }
        }

    }

}
