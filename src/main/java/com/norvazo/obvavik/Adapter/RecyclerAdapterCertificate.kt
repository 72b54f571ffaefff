/*
 * Shows a list of certificates, one row per GetCertResponseData entry, where each row holds a
 * SliderImage of that certificate's pictures. RecyclerView takes the row count from certList and
 * inflates a row layout for each holder. On bind, the holder turns the entry's cert_path into full
 * image URLs and hands them to the slider.
 */
package com.norvazo.obvavik.Adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.custom.sliderimage.logic.SliderImage
import com.norvazo.obvavik.Model.GetCertResponseData
import com.norvazo.obvavik.R

/**
 * certList is kept by reference and read by position, so its size and order decide which rows
 * exist.
 */
class RecyclerAdapterCertificate(val certList: ArrayList<GetCertResponseData>) :
    RecyclerView.Adapter<RecyclerAdapterCertificate.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemRow = inflater.inflate(R.layout.recyclerview_item_row_certificate, parent, false)
        return ViewHolder(itemRow)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterCertificate.ViewHolder, position: Int) {
        val cert = certList[position]
        holder.bindItems(cert)
    }

    override fun getItemCount(): Int {
        return certList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(cert: GetCertResponseData) {

            val imgCertificate = itemView.findViewById<SliderImage>(R.id.imgCertificate)

            // cert_path holds comma-separated relative image paths
            val splitImage=cert.cert_path.split(",")
            var items = ArrayList<String>()
            for(i in splitImage){
                // Each piece gets the fixed image host prefixed in the order it appears, so
                // "a.jpg,b.jpg" becomes two URLs and the slider ends up with both.
                items.add("http://www.images.example/" + i)
                imgCertificate.setItems(items)
            }
        }

    }

}
