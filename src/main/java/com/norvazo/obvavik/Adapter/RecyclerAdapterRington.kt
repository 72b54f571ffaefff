/*
 * Lists ringtones by title, shows a selection mark on those whose selectedStatus is "1", and hands
 * the tapped RingTonModel to the listener given to the adapter.
 */
package com.norvazo.obvavik.Adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.obvavik.Model.RingTonModel
import com.norvazo.obvavik.R

import java.util.ArrayList

class RecyclerAdapterRington(val ringtonList: ArrayList<RingTonModel>, val listener: (RingTonModel) -> Unit)  : RecyclerView.Adapter<RecyclerAdapterRington.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerAdapterRington.ViewHolder, position: Int) {
        holder.bindItems(ringtonList[position],position,listener)
    }
    override fun getItemCount(): Int {
        return ringtonList.size
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapterRington.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_rington, parent, false)
        return RecyclerAdapterRington.ViewHolder(v)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both visibility branches are set because the holder is reused, so leaving one out would
         * carry the mark over from a previous ringtone.
         */
        fun bindItems(rington: RingTonModel,pos:Int,clickListener: (RingTonModel) -> Unit) {
            val textViewName = itemView.findViewById(R.id.txtRingTonName) as TextView
            val isSelected=itemView.findViewById(R.id.isSelectedRing) as ImageView
            textViewName.text = rington.title
            if(rington.selectedStatus=="1")
                isSelected.visibility=View.VISIBLE
            else
                isSelected.visibility=View.GONE

            // The click handler is replaced on every bind so that it captures this row's model
            // rather than the one the recycled view showed before, and the tag keeps the bound
            // position.
            itemView.tag = pos
            itemView.setOnClickListener {  clickListener(rington) }

        }
    }
}
