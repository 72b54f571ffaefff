/*
 * Shows schedules as tappable rows, each with a photo, a patrol-and-time line and the days, and
 * opens the patrol point screen for the tapped schedule. The adapter holds the list and six
 * strings that are the same for every row. Each bind hands the holder the Schedule at that
 * position plus those strings. The holder fills the views and captures the strings in the tap's
 * Intent, so the next activity gets the company, route, site and shift context along with the
 * chosen schedule id.
 */
package com.norvazo.obvavik.Adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.obvavik.Model.Schedule
import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso

import obvavik.mbinfoways.com.obvavik.Activity.PatrolPointListActivity

class RecyclerAdapterScheduleList(val scheduleList: ArrayList<Schedule>, val companyName: String, val companyLogo: String, val SA_ID: String, val route_id: String, val SITEID: String, val shift: String) : RecyclerView.Adapter<RecyclerAdapterScheduleList.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapterScheduleList.ViewHolder {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_schedule_list, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterScheduleList.ViewHolder, position: Int) {

        // The index stays valid only while scheduleList changes are reported to the adapter, since
        // getItemCount reads the same list.
        val schedule = scheduleList[position]
        holder.bindItems(schedule, companyName, companyLogo, SA_ID, route_id, SITEID, shift)
    }

    override fun getItemCount(): Int {
        return scheduleList.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Runs on every bind, including when a recycled holder is reused for another position, so
         * every view and the listener are set again each time.
         */
        fun bindItems(schedule: Schedule, companyName: String, companyLogo: String, SA_ID: String, route_id: String, SITEID: String, shift: String) {
            val imagCategoryPhoto = itemView.findViewById<ImageView>(R.id.imagSchedulePhoto)
            val txtCategoryName = itemView.findViewById<TextView>(R.id.txtScheduleClockingPatrol)
            val txtScheduleDays = itemView.findViewById<TextView>(R.id.txtScheduleDays)

            // For example, clocking_patrol "Patrol" and clocking_patrol_time "10:00" give "Patrol
            // At 10:00".
            txtCategoryName.text = schedule.clocking_patrol + " At " + schedule.clocking_patrol_time
            txtScheduleDays.text = schedule.days

            // The full image URL is a fixed base prefix followed by the schedule's image file
            // name.
            val categoryImage: String? = "http://www.images.example/" + schedule.schedule_image
            // Picasso ties the load to this ImageView, so a recycled row drops its earlier request
            // and shows the placeholder until the new image arrives.
            Picasso.get().load(categoryImage).placeholder(R.drawable.ic_placeholder).into(imagCategoryPhoto);
            // A new listener replaces the old one on each bind, and its closure captures this
            // bind's schedule, so a tap opens the row's current item.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(itemView.context, PatrolPointListActivity::class.java)
                    intent.putExtra("companyName", companyName)  //company Name
                    intent.putExtra("companyLogo", companyLogo) //company Logo
                    intent.putExtra("SA_ID", SA_ID)
                    intent.putExtra("route_id", route_id)
                    intent.putExtra("SITEID", SITEID)
                    intent.putExtra("shift", shift)
                    // The id is converted to text, so the receiving activity reads every extra as
                    // a String.
                    intent.putExtra("schedule_id",schedule.id.toString())
                    itemView.context.startActivity(intent)

                }
            })

        }

    }
}
