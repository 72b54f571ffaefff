/*
 * Lists deployment entries in a RecyclerView, one row per entry, following the same flow as the
 * other adapters. Each row shows the deployment date, site name, address lines, postal code,
 * reporting time, remarks and a downloaded site image. Its "take me there" text opens a map search
 * for the site's postal code. The list is held by reference, so the adapter must be notified after
 * the list changes.
 */
package obvavik.mbinfoways.com.obvavik.Adapter

import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.obvavik.Model.DeployementData
import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

class RecyclerAdapterDeployement(val deployementData: ArrayList<DeployementData>) :
    RecyclerView.Adapter<RecyclerAdapterDeployement.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_deployement, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val deployement = deployementData[position]
        holder.bindItems(deployement, position)

    }

    override fun getItemCount(): Int {
        return deployementData.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(deployementData: DeployementData, pos: Int) {

            val ivImageSite = itemView.findViewById(R.id.imgSiteImage) as ImageView
            val txtDeployementDate = itemView.findViewById(R.id.txtDeployementDate) as TextView
            val txtSiteName = itemView.findViewById(R.id.txtSiteName) as TextView
            val txtAddressLine1 = itemView.findViewById(R.id.txtAddressLine1) as TextView
            val txtAddressLine2 = itemView.findViewById(R.id.txtAddressLine2) as TextView
            val txtPostalCode = itemView.findViewById(R.id.txtPostalCode) as TextView
            val txtReportingTime = itemView.findViewById(R.id.txtReportingTime) as TextView
            val txtRemarks = itemView.findViewById(R.id.txtRemarks) as TextView
            val txtTakeMeThere = itemView.findViewById(R.id.txtTakeMeThere) as TextView


            txtDeployementDate.text = deployementData.DEPLOY_DATE
            txtSiteName.text = deployementData.SITE_NAME
            txtAddressLine1.text = deployementData.SITE_ADDR1
            txtAddressLine2.text = deployementData.SITE_ADDR2
            txtPostalCode.text = deployementData.SITE_POSTAL_CODE
            // The labels are joined to the raw values, so a null field shows as the word null
            // after its label.
            txtReportingTime.text = "Reporting Time: " + " " + deployementData.SITE_REPORTIMG_TIME
            txtRemarks.text = "Remarks: " + deployementData.REMARKS

            // SITE_IMAGE is a relative path joined to a fixed base address. Picasso loads the
            // image in the background and shows the placeholder drawable until it arrives.
            val imgURL = "http://www.staff-app.example/" + deployementData.SITE_IMAGE
            Picasso.get().load(imgURL).placeholder(R.drawable.ic_placeholder).into(ivImageSite);


            // setOnClickListener replaces any earlier listener, so a recycled row opens the
            // location of the entry it was last bound to.
            txtTakeMeThere.setOnClickListener {
                // The map query uses only the postal code; the address lines are not part of the
                // search.
                val uri = "http://maps.google.co.in/maps?q=" + deployementData.SITE_POSTAL_CODE
                // ACTION_VIEW with an http URI lets the system choose an app that can handle the
                // link, such as a browser or a maps app.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                itemView.context.startActivity(intent)
            }


        }
    }
}
