/*
 * Shows rest-day records in a RecyclerView, one row per entry in restDayList. onCreateViewHolder
 * inflates the leave row layout, and onBindViewHolder takes the record at the row's position and
 * passes it to the holder, which fills three text views. The row count is read from the list size,
 * so the list must be changed before the adapter is told to refresh.
 */
package obvavik.mbinfoways.com.obvavik.Adapter

import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvazo.obvavik.Model.GetRestDayResponseData
import com.norvazo.obvavik.R

class RecyclerAdapterRestDay(val restDayList: ArrayList<GetRestDayResponseData>) : RecyclerView.Adapter<RecyclerAdapterRestDay.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): RecyclerAdapterRestDay.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_leave, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterRestDay.ViewHolder, position: Int) {

        val restDay=restDayList.get(position)

         holder.bindItems(restDay,position)

    }

    override fun getItemCount(): Int {
        return restDayList.size

    }

    //this holder is binding the data  on the list
    class ViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(restDay:GetRestDayResponseData,pos:Int)
        {

            // The views are looked up again on every bind, because the holder keeps no references
            // to them.
            val leaveDate =itemView.findViewById(R.id.txtLeaveDate)as TextView
            val leaveTitle =itemView.findViewById(R.id.txtLeaveTitle)as TextView
            val leaveApprovedBy =itemView.findViewById(R.id.txtLeaveApproveBy)as TextView

            leaveDate.text=restDay.calendar_date
            // Html.fromHtml parses the whole string, so rest_day_working shows in green after the
            // description and a colon, as in "description : value". Any markup inside either field
            // is also rendered.
            leaveTitle.text= Html.fromHtml(restDay.emp_leave_description+" : "+"<font color=\"#2b6602\">"+restDay.rest_day_working+"</font>")
            leaveApprovedBy.text=restDay.leave_approved_by
        }
    }

}
