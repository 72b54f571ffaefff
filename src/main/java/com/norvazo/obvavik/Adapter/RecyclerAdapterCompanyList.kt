/*
 * Shows the companies a user can pick from for one operations feature, with each row showing a
 * company name and logo. The adapter holds a single OPSOption for all rows, and a tap on a row
 * starts the screen for that option. Data flows from companyList by position into
 * ViewHolder.bindItems, which fills the views and installs the click handler. That handler builds
 * an Intent carrying the company's SA_ID, name and logo plus the option, and starts the matching
 * activity.
 */
package com.norvazo.obvavik.Adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvazo.obvavik.Model.Companylist
import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso
import obvavik.mbinfoways.com.obvavik.Activity.DeploymentActivity
import obvavik.mbinfoways.com.obvavik.Activity.HandBookActivity
import obvavik.mbinfoways.com.obvavik.Activity.IncidentReportMenuActivity
import obvavik.mbinfoways.com.obvavik.Activity.KETActivity
import obvavik.mbinfoways.com.obvavik.Activity.LeaveMenuActivity
import obvavik.mbinfoways.com.obvavik.Activity.OPSOption
import obvavik.mbinfoways.com.obvavik.Activity.SiteListActivity
import obvavik.mbinfoways.com.obvavik.Activity.PatrolMenuActivity
import obvavik.mbinfoways.com.obvavik.Activity.PaySlipActivity
import obvavik.mbinfoways.com.obvavik.Activity.SOPActivity
import obvavik.mbinfoways.com.obvavik.Activity.ScanVisitorPassActivity
import obvavik.mbinfoways.com.obvavik.Activity.SelfieAttendanceMenuActivity
import obvavik.mbinfoways.com.obvavik.Activity.VMSMenuActivity

/**
 * tapPos is one value for the whole adapter, so every row opens the same kind of screen and only
 * the company data differs between rows.
 */
class RecyclerAdapterCompanyList(val companyList: ArrayList<Companylist>, val tapPos: OPSOption) :
    RecyclerView.Adapter<RecyclerAdapterCompanyList.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemRow = inflater.inflate(R.layout.recyclerview_item_row_company, parent, false)
        return ViewHolder(itemRow)
    }

    /**
     * The adapter's own tapPos is passed on each bind because the nested ViewHolder class has no
     * reference to the adapter.
     */
    override fun onBindViewHolder(holder: RecyclerAdapterCompanyList.ViewHolder, position: Int) {
        val company = companyList[position]
        holder.bindItems(company, tapPos)
    }

    override fun getItemCount(): Int {
        return companyList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Rows are recycled, so each bind replaces both the texts and the click listener, and a
         * tap always uses the company bound most recently to that row.
         */
        fun bindItems(company: Companylist, tapPos: OPSOption) {
            val textViewUserName = itemView.findViewById<TextView>(R.id.textViewUsername)
            val imgCompanyImage = itemView.findViewById<ImageView>(R.id.imgCompanyImage)
            textViewUserName.text = company.COMPANY_NAME

            // The logo path is appended to a fixed host prefix with no separator or encoding, so
            // COMPANY_LOGO must already be the relative path the host expects.
            val imageUrl = "http://www.images.example/" + company.COMPANY_LOGO

            // Picasso shows ic_placeholder while the logo loads into the row's ImageView.
            Picasso.get().load(imageUrl).placeholder(R.drawable.ic_placeholder).into(imgCompanyImage)

            // The target activity is chosen by comparing tapPos against each option in turn. Every
            // branch adds SA_ID, companyName, companyLogo and tapPos, so the target screen gets
            // the chosen company and the option it was opened for. If tapPos matches none of the
            // listed options, the tap starts nothing.
            itemView.setOnClickListener {


                if (tapPos == OPSOption.EMPLOYEEHANDBOOK) {
                    val intent = Intent(textViewUserName.context, HandBookActivity::class.java)
                    intent.putExtra("SA_ID", company.SA_ID)
                    intent.putExtra("companyName", company.COMPANY_NAME)
                    intent.putExtra("companyLogo", company.COMPANY_LOGO)
                    intent.putExtra("tapPos", tapPos)
                    // The row view's own context is used both to build the Intent and to start the
                    // activity.
                    textViewUserName.context.startActivity(intent)
                } else if (tapPos == OPSOption.KET) {
                    val intent = Intent(textViewUserName.context, KETActivity::class.java)
                    intent.putExtra("SA_ID", company.SA_ID)
                    intent.putExtra("companyName", company.COMPANY_NAME)
                    intent.putExtra("companyLogo", company.COMPANY_LOGO)
                    intent.putExtra("tapPos", tapPos)
                    textViewUserName.context.startActivity(intent)
                } else if (tapPos == OPSOption.SELFIATTENDACE) {
                    val intent = Intent(textViewUserName.context, SelfieAttendanceMenuActivity::class.java)
                    intent.putExtra("SA_ID", company.SA_ID)
                    intent.putExtra("companyName", company.COMPANY_NAME)
                    intent.putExtra("companyLogo", company.COMPANY_LOGO)
                    intent.putExtra("tapPos", tapPos)
                    textViewUserName.context.startActivity(intent)
                } else if (tapPos == OPSOption.INCIDENTREPORT) {
                    val intent = Intent(textViewUserName.context, IncidentReportMenuActivity::class.java)
                    intent.putExtra("SA_ID", company.SA_ID)
                    intent.putExtra("companyName", company.COMPANY_NAME)
                    intent.putExtra("companyLogo", company.COMPANY_LOGO)
                    intent.putExtra("tapPos", tapPos)
                    textViewUserName.context.startActivity(intent)
                } else if (tapPos == OPSOption.APPLYLEAVE) {
                    val intent = Intent(textViewUserName.context, LeaveMenuActivity::class.java)
                    intent.putExtra("SA_ID", company.SA_ID)
                    intent.putExtra("companyName", company.COMPANY_NAME)
                    intent.putExtra("companyLogo", company.COMPANY_LOGO)
                    intent.putExtra("tapPos", tapPos)
                    textViewUserName.context.startActivity(intent)
                } else if (tapPos == OPSOption.SOP) {
                    val intent = Intent(textViewUserName.context, SOPActivity::class.java)
                    intent.putExtra("SA_ID", company.SA_ID)
                    intent.putExtra("companyName", company.COMPANY_NAME)
                    intent.putExtra("companyLogo", company.COMPANY_LOGO)
                    intent.putExtra("tapPos", tapPos)
                    textViewUserName.context.startActivity(intent)
                } else if (tapPos == OPSOption.PAYSLIP) {
                    val intent = Intent(textViewUserName.context, PaySlipActivity::class.java)
                    intent.putExtra("SA_ID", company.SA_ID)
                    intent.putExtra("companyName", company.COMPANY_NAME)
                    intent.putExtra("companyLogo", company.COMPANY_LOGO)
                    intent.putExtra("tapPos", tapPos)
                    textViewUserName.context.startActivity(intent)
                } else if (tapPos == OPSOption.OCCURRENCEBOOK) {
                    // Unlike the other branches, where the target is named after the option,
                    // OCCURRENCEBOOK routes to SiteListActivity.
                    val intent = Intent(textViewUserName.context, SiteListActivity::class.java)
                    intent.putExtra("SA_ID", company.SA_ID)
                    intent.putExtra("companyName", company.COMPANY_NAME)
                    intent.putExtra("companyLogo", company.COMPANY_LOGO)
                    intent.putExtra("tapPos", tapPos)
                    textViewUserName.context.startActivity(intent)
                } else if (tapPos == OPSOption.PATROL) {
                    val intent = Intent(textViewUserName.context, PatrolMenuActivity::class.java)
                    intent.putExtra("SA_ID", company.SA_ID)
                    intent.putExtra("companyName", company.COMPANY_NAME)
                    intent.putExtra("companyLogo", company.COMPANY_LOGO)
                    intent.putExtra("tapPos", tapPos)
                    textViewUserName.context.startActivity(intent)
                } else if (tapPos == OPSOption.DEPLOYMENT) {
                    val intent = Intent(textViewUserName.context, DeploymentActivity::class.java)
                    intent.putExtra("SA_ID", company.SA_ID)
                    intent.putExtra("companyName", company.COMPANY_NAME)
                    intent.putExtra("companyLogo", company.COMPANY_LOGO)
                    intent.putExtra("tapPos", tapPos)
                    textViewUserName.context.startActivity(intent)
                } else if (tapPos == OPSOption.VMS) {
                    val intent = Intent(textViewUserName.context, VMSMenuActivity::class.java)
                    intent.putExtra("SA_ID", company.SA_ID)
                    intent.putExtra("companyName", company.COMPANY_NAME)
                    intent.putExtra("companyLogo", company.COMPANY_LOGO)
                    intent.putExtra("tapPos", tapPos)
                    textViewUserName.context.startActivity(intent)
                } else if (tapPos == OPSOption.SecurityCheck) {
                    // SecurityCheck is the only branch with extras beyond the common four. The
                    // receiving screen must read them with matching types, because Intent extras
                    // are typed.
                    val intent = Intent(textViewUserName.context, ScanVisitorPassActivity::class.java)
                    intent.putExtra("SA_ID", company.SA_ID)
                    intent.putExtra("companyName", company.COMPANY_NAME)
                    intent.putExtra("companyLogo", company.COMPANY_LOGO)
                    intent.putExtra("tapPos", tapPos)
                    // SITEID is put as the String "0", not as a number, so it has to be read as a
                    // String.
                    intent.putExtra("SITEID", "0")
                    // isFromMenu is put as the Int 1, which lets the scan screen tell it was
                    // opened from this list.
                    intent.putExtra("isFromMenu",1)
                    textViewUserName.context.startActivity(intent)
                }

            }
        }

    }

}
