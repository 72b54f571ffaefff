/*
 * Shows patrol routes as cards with a tag, a description, a point count and an image, and opens
 * PatrolScheduleActivity for the tapped route. The company and site values given to the adapter
 * are the same for every row. They are forwarded unchanged in the launch intent, together with the
 * route's own id.
 */
package com.norvazo.obvavik.Adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.obvavik.Model.RouteList
import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

import obvavik.mbinfoways.com.obvavik.Activity.PatrolScheduleActivity

class RecyclerAdapterRouteList(val routeList: ArrayList<RouteList>, val companyName:String,val companyLogo:String,val SA_ID:String, val SITEID:String, val shift:String) : RecyclerView.Adapter<RecyclerAdapterRouteList.ViewHolder>() {

    override fun getItemCount(): Int {
        return this.routeList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val route = routeList[position]
        holder.bindItems(route,companyName,companyLogo,SA_ID,SITEID,shift)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_route_list, parent, false)
        return ViewHolder(v)
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(route: RouteList,companyName:String,companyLogo:String,SA_ID:String,SITEID:String,shift:String) {
            val imageView = itemView.findViewById(R.id.imagRoutePhoto) as ImageView
            val txtTag = itemView.findViewById(R.id.txtRouteTag) as TextView
            val txtDesc = itemView.findViewById(R.id.txtRouteDesc) as TextView
            val routePoints = itemView.findViewById(R.id.txtRoutePoints) as TextView

            // The point count follows a fixed label, so 5 points shows as "Routes Points: 5".
            txtTag.text=route.route_tag;txtDesc.text=route.route_desc;routePoints.text="Routes Points: "+route.no_of_points
            // The image address is route_image appended to a fixed site base, and Picasso shows
            // the placeholder until the image loads.
            val routeImage = "http://www.portal.example/"+route.route_image
            Picasso.get()
                    .load(routeImage)
                    .placeholder(R.drawable.ic_placeholder)
                    .into(imageView)

            // The intent is built from the view's context, and route_id is sent as a String, so
            // the receiving activity has to read it as a string extra.
            itemView.setOnClickListener {

                val intent = Intent(txtTag.context, PatrolScheduleActivity::class.java)
                intent.putExtra("companyName",companyName)
                intent.putExtra("companyLogo",companyLogo)
                intent.putExtra("SA_ID",SA_ID)
                intent.putExtra("SITEID",SITEID)
                intent.putExtra("shift",shift)
                intent.putExtra("route_id",route.id.toString())
                txtTag.context.startActivity(intent)
            }
        }
    }
}
