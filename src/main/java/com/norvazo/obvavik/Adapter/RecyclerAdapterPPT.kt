package com.norvazo.obvavik.Adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.custom.sliderimage.logic.SliderImage
import com.norvazo.obvavik.R
import me.relex.circleindicator.CircleIndicator
import java.util.ArrayList

class RecyclerAdapterPPT(val imageArray: ArrayList<String>):
        RecyclerView.Adapter<RecyclerAdapterPPT.ViewHolder>()
{
    //this method is returning the view for each item in the list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapterPPT.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_ppt, parent, false)
        return RecyclerAdapterPPT.ViewHolder(v)
    }
    //this method is binding the data on the list

    override fun onBindViewHolder(holder: RecyclerAdapterPPT.ViewHolder, position: Int)
    {
        holder.bindItems(imageArray[position],position)
    }
    //this method is giving the size of the list
    override fun getItemCount(): Int
    {
        return imageArray.size
    }
    //the class is holding the list view
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
    {
        fun bindItems(url: String,position: Int)
        {
            val imgPPTDisplay = itemView.findViewById(R.id.imgPPTDisplay) as SliderImage
            val txtImgPPTDisplayNumber = itemView.findViewById(R.id.txtImgPPTDisplayNumber) as TextView

            // only the first comma-separated entry is shown; a value without a comma is used whole
            val image = url.split(",")

            val array = ArrayList<String>()
            array.add("http://www.docs.example/"+image[0])

            // the slider gets a one-item list, so it holds a single image
            imgPPTDisplay.items = array
            val indicator = imgPPTDisplay.findViewById<View>(R.id.indicator) as CircleIndicator
            // the page indicator is hidden since there is only one page to show
            indicator.visibility =View.GONE

            // position is zero-based, so the first row reads Slide 1
            txtImgPPTDisplayNumber.text = "Slide ${(position+1).toString()}"
        }
    }
}
