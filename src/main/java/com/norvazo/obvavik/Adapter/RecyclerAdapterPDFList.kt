/*
 * Shows one row per SOP document, with its title, description and cover image, and opens
 * SOPViewPDFActivity for that document. As in the category list, the RecyclerView inflates rows in
 * onCreateViewHolder and fills them through bindItems. The company name, logo and SA_ID are the
 * same for every row. Tapping the cover image and pressing the row's button both start the viewer
 * with those three values plus the row's file value and title.
 */
package com.norvazo.obvavik.Adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.norvazo.obvavik.Model.PdfListArray
import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso
import obvavik.mbinfoways.com.obvavik.Activity.SOPViewPDFActivity
import java.util.ArrayList

/**
 * Items are read by position in onBindViewHolder, and the row count comes from this list's size.
 */
class RecyclerAdapterPDFList(val pdfListArray: ArrayList<PdfListArray> ,
                             val companyName: String,
                             val companyLogo: String,
                             val SA_ID: String):
        RecyclerView.Adapter<RecyclerAdapterPDFList.ViewHolder>()
{
    //this method is returning the view for each item in the list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapterPDFList.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_pdf, parent, false)
        return RecyclerAdapterPDFList.ViewHolder(v)
    }
    //this method is binding the data on the list
    override fun onBindViewHolder(holder: RecyclerAdapterPDFList.ViewHolder, position: Int)
    {
        holder.bindItems(pdfListArray[position],companyName,companyLogo,SA_ID)
    }
    //this method is giving the size of the list
    override fun getItemCount(): Int
    {
        return pdfListArray.size
    }
    //the class is holding the list view
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
    {
        /**
         * The four views are looked up with findViewById on every bind rather than kept in the
         * holder.
         */
        fun bindItems(pdfData: PdfListArray,companyName: String,companyLogo: String,SA_ID: String)
        {
            val txtpdfName = itemView.findViewById(R.id.txtpdfName) as TextView
            val imagCategoryPhoto = itemView.findViewById(R.id.imagCategoryPhoto) as ImageView
            val txtPdfDescription = itemView.findViewById(R.id.txtPdfDescription) as TextView
            val btnViewPdf = itemView.findViewById(R.id.btnViewPdf) as Button

            txtpdfName.text =pdfData.sop_title

            txtPdfDescription.text =pdfData.sop_description

            // The cover path is joined to the same fixed base address used for category images,
            // again with no separator.
            val url = "http://www.docs.example/"+pdfData.sop_cover_image

            Picasso.get().load(url).placeholder(R.drawable.ic_placeholder).into(imagCategoryPhoto)

            // The image listener and the button listener build identical intents, so any change to
            // the extras must be made in both or the two paths will open the viewer differently.
            imagCategoryPhoto.setOnClickListener {

                val intent = Intent(txtpdfName.context, SOPViewPDFActivity::class.java)
                intent.putExtra("companyName", companyName)
                intent.putExtra("companyLogo", companyLogo)
                intent.putExtra("SA_ID", SA_ID)
                // The row's sop_pdfiles value is passed under a key of the same name, and the
                // title goes alongside it for display.
                intent.putExtra("sop_pdfiles", pdfData.sop_pdfiles)
                intent.putExtra("title", pdfData.sop_title)
                txtpdfName.context.startActivity(intent)
            }

            // Rebinding a recycled row replaces this listener, so the button always opens the
            // document bound last.
            btnViewPdf.setOnClickListener {

                val intent = Intent(txtpdfName.context, SOPViewPDFActivity::class.java)
                intent.putExtra("companyName", companyName)
                intent.putExtra("companyLogo", companyLogo)
                intent.putExtra("SA_ID", SA_ID)
                intent.putExtra("sop_pdfiles", pdfData.sop_pdfiles)
                intent.putExtra("title", pdfData.sop_title)
                txtpdfName.context.startActivity(intent)
            }
        }
    }
}
