/*
 * Shows a list of occurrence records, one row per entry with a 1-based serial number, date, time,
 * subject and notes. Tapping a row's delete icon asks for confirmation, and on Yes the row's
 * ViewHolder asks the owning activity whether a network is available. When offline, it shows the
 * activity's popup, whose button runs the same delete again. When online, it shows a loader, reads
 * SO_ID and SECRETKEY from the "USER_DATA" preferences, and sends the delete request on an IO
 * thread with the result handled on the main thread. A Status of 1 makes the activity reload the
 * list for its selected date; any other outcome shows the response's UPDATED value in a toast.
 */
package obvavik.mbinfoways.com.obvavik.Adapter

import android.content.Context
import android.content.SharedPreferences
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.obvavik.Model.DeleteOccurrenceData
import com.norvazo.obvavik.Model.DeleteOccurrenceRequest
import com.norvazo.obvavik.Model.DeleteOccurrenceResponse
import com.norvazo.obvavik.Model.GetOccurrence
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import obvavik.mbinfoways.com.obvavik.Activity.OccurrenceBookActivity

/**
 * The said value and the activity are shared by every row; the activity supplies the network check
 * and the reload after a delete.
 */
class RecyclerAdapterOccurrenceBook(val occurrenceList: ArrayList<GetOccurrence>, val said: String, val occurrenceBookActivity: OccurrenceBookActivity):RecyclerView.Adapter<RecyclerAdapterOccurrenceBook.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_occurrence_book, parent, false)
        return ViewHolder(v)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = occurrenceList[position]
        // The adapter position is passed along so the row can number itself and so its delete
        // handler gets the shared values.
        holder.bindItems(item, position,said,occurrenceBookActivity)
    }
    override fun getItemCount(): Int {
        return occurrenceList.size
    }
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the subscription of the latest delete started from this row; each new call
         * replaces it.
         */
        private var disposable: Disposable? = null

        fun bindItems(occurrence: GetOccurrence, pos: Int, said: String, occurrenceBookActivity: OccurrenceBookActivity) {
            val txtSNo = itemView.findViewById<TextView>(R.id.txtSNo)
            val txtOccurrenceDate = itemView.findViewById<TextView>(R.id.txtOccurrenceDate)
            val txtOccurrenceTime = itemView.findViewById<TextView>(R.id.txtOccurrenceTime)
            val txtSubject = itemView.findViewById<TextView>(R.id.txtSubject)
            val txtNotes = itemView.findViewById<TextView>(R.id.txtNotes)
            val imgDelete = itemView.findViewById<ImageView>(R.id.imgDelete)

            // Positions start at 0, so the row at position 0 shows "1" and position 4 shows "5".
            txtSNo.text = (pos+1).toString()
            txtOccurrenceDate.text = occurrence.occurrence_date
            txtOccurrenceTime.text = occurrence.occurrence_time
            txtSubject.text = occurrence.occurrence_subject
            txtNotes.text = occurrence.occurrence_notes

            // The listener is set again on every bind, so a recycled view deletes the occurrence
            // it currently shows, not an earlier one.
            imgDelete.setOnClickListener {
                val context = itemView.context
                // Initialize a new instance of alert dialog builder
                val builder = AlertDialog.Builder(context)

                // Set the alert dialog title
                builder.setTitle("OBVAVIK")

                // Display a message on alert dialog
                builder.setMessage("Are you sure you want to delete?")

                // Set a positive button and its click listener on alert dialog
                builder.setPositiveButton("Yes") { dialog, which ->
                    delete_OccurrenceAPICall(occurrence.id.toString(),said,occurrenceBookActivity)
                    // The dialog closes right after the request starts; the outcome arrives later
                    // through the subscription.
                    dialog.dismiss()
                }

                // Display a negative button on alert dialog
                builder.setNegativeButton("No") { dialog, which ->
                }

                // Finally, make the alert dialog using builder
                val dialog: AlertDialog = builder.create()

                // Display the alert dialog on app interface
                dialog.show()
            }
        }
        /**
         * Deletes one occurrence by its id on the server, then lets the activity refresh the list.
         */
        fun delete_OccurrenceAPICall(occurrence_id: String,said:String,occurrenceBookActivity: OccurrenceBookActivity) {
            val returnPopUp = occurrenceBookActivity.VERIFYAVAILABLENETWORK()
            if (!returnPopUp.statusOfNetWork)
            {

                // The retry button re-enters this method, so the network check runs again and the
                // popup comes back until a connection is found.
                returnPopUp.button.setOnClickListener {
                    returnPopUp.alertDialog.dismiss()
                    delete_OccurrenceAPICall(occurrence_id,said,occurrenceBookActivity)
                }
                returnPopUp.alertDialog.show()

                // Returning here keeps the loader and the request from starting while offline.
                return
            }

            itemView.context.showLoader()
            val sharedPreferences:SharedPreferences = itemView.context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val apiCallDelete:ApiInterface = RetrofitApiClient. createService(ApiInterface::class.java)
            // SO_ID is stored as an int but the request takes it as a string.
            val soId:String = sharedPreferences.getInt("SO_ID", 0).toString()
            var SECRET_KEY= sharedPreferences.getString("SECRETKEY","")
            // Work runs on the IO scheduler while results are observed on the main thread, so the
            // loader, toast and reload run on the UI thread.
            disposable = apiCallDelete.callDelete_Occurrence(DeleteOccurrenceRequest(soId,SECRET_KEY,said,occurrence_id))
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                            { response ->
                                // get delete response
                                itemView.context.dismissLoader()
                                val deleteResponse:DeleteOccurrenceResponse? = response.body()
                                val deleteData:DeleteOccurrenceData?=deleteResponse?.data
                                // A null body, as Retrofit gives for an unsuccessful HTTP
                                // response, or any Status other than 1 goes to the toast branch.
                                if(deleteResponse!=null && deleteResponse.Status==1){
                                    // The list is fetched again instead of removing the row
                                    // locally, so the rows and their serial numbers come from the
                                    // server.
                                    occurrenceBookActivity.get_Occurrence_BookAPICall(occurrenceBookActivity.selectedDate.toString())
                                }else {
                                    // When the body or its data is null, the toast reads "null",
                                    // since Kotlin's toString on a null value gives that text.
                                    Toast.makeText(itemView.context.applicationContext, deleteData?.UPDATED.toString(), Toast.LENGTH_LONG).show();
                                }
                            },
                            // if request api fail
                            { throwable ->
                                itemView.context.dismissLoader()


                            }
                    )
        }
    }
}
