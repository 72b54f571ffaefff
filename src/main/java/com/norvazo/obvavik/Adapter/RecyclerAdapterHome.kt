/*
 * Lists job conversations built from ChatListModel entries, one row per entry in jobList. Each row
 * shows the company name, grade and employment type, the message date and time, the company logo
 * and an icon for the message status. A tap opens MessageListActivity for that job, passing along
 * its id, company name and current status.
 */
package com.norvazo.obvavik.Adapter

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvazo.obvavik.Activity.MessageListActivity
import com.norvazo.obvavik.Model.ChatListModel
import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso

/**
 * jobList is read by position and never changed here, so whoever owns the list must notify the
 * adapter after changing it.
 */
class RecyclerAdapterHome(val jobList: ArrayList<ChatListModel>) :
    RecyclerView.Adapter<RecyclerAdapterHome.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemRow = inflater.inflate(R.layout.recyclerview_item_row_home, parent, false)
        return ViewHolder(itemRow)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val job = jobList[position]
        holder.bindItems(job)
    }

    override fun getItemCount(): Int {
        return jobList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(job: ChatListModel) {
            val textViewUserName = itemView.findViewById<TextView>(R.id.textViewUsername)
            val textViewAddress = itemView.findViewById<TextView>(R.id.textViewAddress)
            val txtDate = itemView.findViewById<TextView>(R.id.txtDate)
            val txtTime = itemView.findViewById<TextView>(R.id.txtTime)
            val status = itemView.findViewById<ImageView>(R.id.imgMessageStatus)
            val profileImg = itemView.findViewById<ImageView>(R.id.imgCompanyImage)

            textViewUserName.text = job.COMPANY_NAME
            // Grade and employment type are joined with a comma, so grade "B" and type "Contract"
            // show as "B, Contract".
            textViewAddress.text = job.COMPANY_GRADE + ", " + job.EMPLOYMENT_TYPE

            txtTime.text = job.MSG_TIME
            txtDate.text = job.MSG_DATE

            // The logo URL is the fixed host prefix followed directly by COMPANY_LOGO, and Picasso
            // shows ic_placeholder until the image arrives.
            val imageUrl = "http://www.images.example/" + job.COMPANY_LOGO

            Picasso.get().load(imageUrl).placeholder(R.drawable.ic_placeholder).into(profileImg)

            // MSG_STATUS picks one of five icons: 0 new, 1 seen, 2 interest, 3 applied, 4 taken.
            // Any other value leaves the ImageView as it was.
            if (job.MSG_STATUS == 0) {
                status.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_new))
            } else if (job.MSG_STATUS == 1) {
                status.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_seen))
            } else if (job.MSG_STATUS == 2) {
                status.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_interest))
            } else if (job.MSG_STATUS == 3) {
                status.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_applied))
            } else if (job.MSG_STATUS == 4) {
                status.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_taken))
            }

            // The listener captures this bind's job, so a recycled row always opens the job
            // currently shown. jobidUserStatus passes MSG_STATUS as an Int, and
            // MessageListActivity reads it under that key.
            itemView.setOnClickListener {
            val intent = Intent(textViewUserName.context, MessageListActivity::class.java)
                intent.putExtra("jobid", job.JOB_ID)
                intent.putExtra("COMPANY_NAME", job.COMPANY_NAME)
                intent.putExtra("jobidUserStatus", job.MSG_STATUS)
                textViewUserName.context.startActivity(intent)
            }
        }

    }

}
