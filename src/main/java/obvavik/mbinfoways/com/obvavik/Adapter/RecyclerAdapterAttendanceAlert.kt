/*
 * Shows attendance alert records in a RecyclerView, one row per list entry. The RecyclerView reads
 * the row count from getItemCount and has onCreateViewHolder inflate row layouts. It then calls
 * onBindViewHolder with a position, which fetches that entry and hands it to ViewHolder.bindItems
 * to fill the row's text views. The adapter holds the given list by reference, so later additions
 * or removals show only after the adapter is notified.
 */
package obvavik.mbinfoways.com.obvavik.Adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvazo.obvavik.Model.AttendanceAlertArray
import com.norvazo.obvavik.R

import java.util.ArrayList

class RecyclerAdapterAttendanceAlert(val attendanceAlertList: ArrayList<AttendanceAlertArray>) :
    RecyclerView.Adapter<RecyclerAdapterAttendanceAlert.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): ViewHolder {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // but leaves attaching the row to the RecyclerView itself.
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_attendance, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val attendanceAlert = attendanceAlertList[position]
        holder.bindItems(attendanceAlert, position)

    }

    override fun getItemCount(): Int {
        return attendanceAlertList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(attendanceAlert: AttendanceAlertArray, pos: Int) {

            val attendanceMessage = itemView.findViewById(R.id.txtAttendanceMessage) as TextView
            val attendanceShift = itemView.findViewById(R.id.txtAttendanceShift) as TextView
            val attendanceDuration = itemView.findViewById(R.id.txtAttendanceDuration) as TextView
            val attendanceDateIn = itemView.findViewById(R.id.txtAttendanceDateIn) as TextView
            val attendanceDateOut = itemView.findViewById(R.id.txtAttendanceDateOut) as TextView

            attendanceMessage.text = "Assignment: " + attendanceAlert.site_name
            attendanceShift.text = attendanceAlert.emp_shift
            attendanceDuration.text = attendanceAlert.duration

            // Date and time go on two lines. If date_time_in is null, Kotlin concatenation gives
            // the date, a newline and the word null, which the replace below turns into just the
            // date and a newline.
            val datetimeIn = attendanceAlert.calendar_date + "\n" + attendanceAlert.date_time_in
            val datetimeOut = attendanceAlert.calendar_date + "\n" + attendanceAlert.date_time_out
            // strip the "null" text left by missing values
            attendanceDateIn.text = datetimeIn.replace("null", "")
            attendanceDateOut.text = datetimeOut.replace("null", "")


        }
    }
}
