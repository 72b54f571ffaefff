/*
 * Lists sites as tappable rows with a name and photo, and opens the occurrence book for the tapped
 * site. The adapter carries a company name, a logo and SA_ID that are shared by all rows. Each
 * bind gives the holder the SiteData at that position. The holder fills the views and builds an
 * Intent that combines the shared values with the site's id, name and image name.
 */
package com.norvazo.obvavik.Adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.obvavik.Model.SiteData
import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso

import obvavik.mbinfoways.com.obvavik.Activity.OccurrenceBookActivity

class RecyclerAdapterSite(val siteArrayData: ArrayList<SiteData>, val companyName: String, val companyLogo: String, val SA_ID: String) : RecyclerView.Adapter<RecyclerAdapterSite.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapterSite.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_site, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterSite.ViewHolder, position: Int) {

        // Only the SiteData varies by position; the three shared strings are passed unchanged to
        // every row.
        val siteData = siteArrayData[position]
        holder.bindItems(siteData, companyName, companyLogo, SA_ID)
    }

    override fun getItemCount(): Int {
        return siteArrayData.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Like any bind, this can run again on a recycled holder, so the text, image and listener
         * are all reset for the new site.
         */
        fun bindItems(siteData: SiteData, companyName: String, companyLogo: String, SA_ID: String) {
            val txtCategoryName = itemView.findViewById<TextView>(R.id.txtCategoryName)
            val imagCategoryPhoto = itemView.findViewById<ImageView>(R.id.imagCategoryPhoto)

            txtCategoryName.text = siteData.site_name
            // The image URL is the fixed base prefix plus site_image.
            val categoryImage: String? = "http://www.images.example/" + siteData.site_image
            Picasso.get().load(categoryImage).placeholder(R.drawable.ic_placeholder).into(imagCategoryPhoto);
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The TextView belongs to the row inflated from the parent's context, so its
                    // context can start the activity.
                    val intent = Intent(txtCategoryName.context, OccurrenceBookActivity::class.java)
                    intent.putExtra("companyName", companyName)   //company Name
                    intent.putExtra("companyLogo", companyLogo)  //company Logo
                    intent.putExtra("SA_ID", SA_ID)
                    // The id is sent as text, matching the other String extras.
                    intent.putExtra("siteID", siteData.id.toString())
                    intent.putExtra("siteName", siteData.site_name)
                    // Only the raw image file name is passed, without the base prefix used for
                    // loading the row image.
                    intent.putExtra("siteImage", siteData.site_image)
                    txtCategoryName.context.startActivity(intent)
                }
            })

        }

    }
}
