/*
 * Shows a list of incident reports as rows, each with the report number, date and time, type title
 * and a photo that Picasso loads from a fixed base address plus the report's photo path. The
 * adapter keeps the report list and three values given at construction. For each row it hands the
 * report and those values to the ViewHolder, which fills the views and sets a tap listener.
 * Tapping a row opens ViewIncidentReportDetailsActivity with the three values and the report's id
 * as extras.
 */
package com.norvazo.obvavik.Adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.obvavik.Model.IncidentReportArray
import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso

import obvavik.mbinfoways.com.obvavik.Activity.ViewIncidentReportDetailsActivity

/**
 * companyName, companyLogo and SA_ID are the same for every row and are only forwarded to the
 * details screen.
 */
class RecyclerAdapterIncident(
    val incidentReport: ArrayList<IncidentReportArray>,
    val companyName: String,
    val companyLogo: String,
    val SA_ID: String
) : RecyclerView.Adapter<RecyclerAdapterIncident.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapterIncident.ViewHolder {
        // Inflating with attachToRoot false lets RecyclerView add the row itself while the
        // parent's layout params still apply.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_incident, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterIncident.ViewHolder, position: Int) {

        val content: IncidentReportArray = incidentReport[position]
        // position indexes incidentReport directly, and getItemCount keeps it between 0 and size -
        // 1.
        holder.bindItems(content, companyName, companyLogo, SA_ID)
    }

    override fun getItemCount(): Int {
        return incidentReport.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(incidentReport: IncidentReportArray, companyName: String, companyLogo: String, SA_ID: String) {
            val txtIncidentid = itemView.findViewById(R.id.txtIncidentid) as TextView
            val txtIncidentTypeTitle = itemView.findViewById(R.id.txtIncidentTypeTitle) as TextView
            val txtIncidentTypeTime = itemView.findViewById(R.id.txtIncidentTypeTime) as TextView
            val imgModuleType = itemView.findViewById(R.id.imagIncidentPhoto) as ImageView

            txtIncidentid.text = incidentReport.incident_report_no
            // Joins date and time with a comma and space, so a date D and a time T show as "D, T".
            txtIncidentTypeTime.text = incidentReport.incident_report_date + ", " + incidentReport.incident_report_time

            txtIncidentTypeTitle.text = incidentReport.incident_type_title
            val incidentPhoto:String="http://www.portal.example/"+incidentReport.incident_photo

            // Calling into() on a recycled ImageView drops the earlier request for it, and the
            // placeholder shows until the new image arrives.
            Picasso.get()
                .load(incidentPhoto)
                .placeholder(R.drawable.ic_placeholder)
                .into(imgModuleType);

            // The listener is set again on every bind so that its closure holds the report now
            // shown, because ViewHolders are reused for other positions.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(txtIncidentid.context, ViewIncidentReportDetailsActivity::class.java)
                    intent.putExtra("companyName", companyName)
                    intent.putExtra("companyLogo", companyLogo)
                    intent.putExtra("SA_ID", SA_ID)
                    // Only the report's id identifies the report to the details screen. The other
                    // extras come from the adapter.
                    intent.putExtra("incidentReportID", incidentReport.id)
                    txtIncidentid.context.startActivity(intent)
                }
            })

        }
    }



}
