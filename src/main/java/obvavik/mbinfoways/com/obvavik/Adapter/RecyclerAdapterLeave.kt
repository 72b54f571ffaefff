/*
 * Lists leave entitlement records in a RecyclerView, one row per entry, showing the date, leave
 * description and approver. getItemCount gives the size of the list held by reference.
 * onBindViewHolder passes the entry at each position to ViewHolder.bindItems.
 */
package obvavik.mbinfoways.com.obvavik.Adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvazo.obvavik.Model.GetLeaveEntitlementRequestResponseData
import com.norvazo.obvavik.R

import java.util.ArrayList

class RecyclerAdapterLeave(
    val leaveList: ArrayList<GetLeaveEntitlementRequestResponseData>
) :
    RecyclerView.Adapter<RecyclerAdapterLeave.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_leave, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val leave = leaveList[position]
        holder.bindItems(leave, position)

    }

    override fun getItemCount(): Int {
        return leaveList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each bind looks up the three views again and sets every text straight from the entry, so
         * a recycled row keeps nothing from its previous entry.
         */
        fun bindItems(leave: GetLeaveEntitlementRequestResponseData, pos: Int) {

            val txtLeaveDate = itemView.findViewById(R.id.txtLeaveDate) as TextView
            val txtLeaveTitle = itemView.findViewById(R.id.txtLeaveTitle) as TextView
            val txtLeaveApproveBy = itemView.findViewById(R.id.txtLeaveApproveBy) as TextView


            txtLeaveDate.text = leave.calendar_date
            txtLeaveTitle.text = leave.emp_leave_description
            txtLeaveApproveBy.text = leave.leave_approved_by


        }
    }
}
