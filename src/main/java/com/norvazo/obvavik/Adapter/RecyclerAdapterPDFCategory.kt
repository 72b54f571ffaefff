/*
 * Shows one row per SOP category, with its title and a remote image, and opens SOPPDFListActivity
 * for that category when the row is tapped. The RecyclerView calls onCreateViewHolder to inflate a
 * row and then onBindViewHolder to fill it for a position. bindItems does the filling. It receives
 * the company name, logo and SA_ID, which the adapter holds unchanged for every row, so a tap on
 * any row forwards those same three values plus that row's own category id.
 */
package com.norvazo.obvavik.Adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvazo.obvavik.Model.SopCategoryArray
import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso
import obvavik.mbinfoways.com.obvavik.Activity.SOPPDFListActivity
import java.util.ArrayList

/**
 * The list is read by index when binding and by size for the item count, so a change to it needs
 * an adapter notification to keep the two in step.
 */
class RecyclerAdapterPDFCategory(val sopCategoryArray: ArrayList<SopCategoryArray>,
                                 val companyName: String,
                                 val companyLogo: String,
                                 val SA_ID: String):
        RecyclerView.Adapter<RecyclerAdapterPDFCategory.ViewHolder>()
{
    //this method is returning the view for each item in the list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapterPDFCategory.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_pdf_category, parent, false)
        return RecyclerAdapterPDFCategory.ViewHolder(v)
    }
    //this method is binding the data on the list
    override fun onBindViewHolder(holder: RecyclerAdapterPDFCategory.ViewHolder, position: Int)
    {
        holder.bindItems(sopCategoryArray[position],companyName,companyLogo, SA_ID)
    }
    //this method is giving the size of the list
    override fun getItemCount(): Int
    {
        return sopCategoryArray.size
    }
    //the class is holding the list view
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
    {
        fun bindItems(sopCategory: SopCategoryArray,companyName: String,companyLogo: String,SA_ID:String)
        {
            val txtCategoryName = itemView.findViewById(R.id.txtCategoryName) as TextView
            val imagCategoryPhoto = itemView.findViewById(R.id.imagCategoryPhoto) as ImageView

            txtCategoryName.text =sopCategory.sop_category_title
            // The stored image path is appended to a fixed base address with no separator, so the
            // path is expected to be relative to that base.
            val url = "http://www.docs.example/"+sopCategory.sop_category_image

            Picasso.get().load(url).placeholder(R.drawable.ic_placeholder).into(imagCategoryPhoto)

            // A recycled row gets a new listener on each bind, which replaces the old one, so a
            // tap always uses the category bound last.
            itemView.setOnClickListener {

                val intent = Intent(txtCategoryName.context, SOPPDFListActivity::class.java)
                intent.putExtra("companyName", companyName)
                intent.putExtra("companyLogo", companyLogo)
                intent.putExtra("SA_ID", SA_ID)
                // The id is converted to a String, so it must be read back as a String extra, not
                // as a number.
                intent.putExtra("sopCategoryID", sopCategory.id.toString())
                txtCategoryName.context.startActivity(intent)
            }
        }
    }
}
