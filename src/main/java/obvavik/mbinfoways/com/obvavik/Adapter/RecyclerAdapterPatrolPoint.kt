/*
 * Shows the patrol points of a round, each row with a location name, a two-digit point sequence,
 * date, clocking time and an optional photo thumbnail. The card colour is decided in bind order,
 * each later step overriding the earlier ones: colorLine by default, colorPanding for rows before
 * currentVisitingPoint, colorGreen once a clocking time is present, and colorLine again when the
 * remarks are longer than one character. Tapping the camera icon hands the image view, the row
 * position and ishaveImage to the hosting PatrolPointListActivity.
 */
package obvavik.mbinfoways.com.obvavik.Adapter

import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.obvavik.Model.Clocking
import com.norvazo.obvavik.R

import java.text.DecimalFormat

import obvavik.mbinfoways.com.obvavik.Activity.PatrolPointListActivity

/**
 * currentVisitingPoint is compared with each row's adapter position.
 */
class RecyclerAdapterPatrolPoint(val patrolPointList: ArrayList<Clocking>,val currentVisitingPoint: Int):RecyclerView.Adapter<RecyclerAdapterPatrolPoint.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_patrol_point, parent, false)
        return ViewHolder(v)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = patrolPointList[position]
        holder.bindItems(item, position,currentVisitingPoint)
    }

    override fun getItemCount(): Int {
        return patrolPointList.size
    }


    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        fun bindItems(patrolPoint: Clocking, pos: Int, currentVisitingPoint: Int) {
            val imgLocation = itemView.findViewById<ImageView>(R.id.imgLocation)
            val txtPlaceName = itemView.findViewById<TextView>(R.id.txtPlaceName)
            val txtPoint = itemView.findViewById<TextView>(R.id.txtPoint)
            val background = itemView.findViewById<CardView>(R.id.background)
            val txtTime = itemView.findViewById<TextView>(R.id.txtTime)
            val txtDate = itemView.findViewById<TextView>(R.id.txtDate)
            val txtLine = itemView.findViewById<TextView>(R.id.txtLine)
            val imgCamera = itemView.findViewById<ImageView>(R.id.imgCamera)
            txtPlaceName.text = patrolPoint.clocking_location_name
            imgCamera.setPadding(2, 2, 2, 2)
            // A set image is read as a bitmap through the content resolver; a failed read falls
            // back to the white camera icon, as does a null image.
            if (patrolPoint.clocking_Image != null) {
                try {
                    imgCamera.setImageBitmap(MediaStore.Images.Media.getBitmap(itemView.context.contentResolver, patrolPoint.clocking_Image))
                } catch (e: Exception) {
                    imgCamera.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_white_camera))

                }
            } else {
                imgCamera.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_white_camera))

            }
            // The "00" pattern pads to at least two digits: sequence 3 shows "Point : 03", while
            // 12 shows "Point : 12".
            val decimalFormat = DecimalFormat("00")

            txtPoint.text = "Point : " + decimalFormat.format(patrolPoint.clocking_point_sequence)
            // Set first because recycled views keep the previous row's card colour.
            background.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorLine))
            // With currentVisitingPoint 2, rows at positions 0 and 1 get colorPanding.
            if (pos < currentVisitingPoint) {
                background.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorPanding))

            }
            // Cleared so a recycled row keeps no earlier time when this point has none.
            txtTime.text = ""
            txtDate.text = patrolPoint.DATE

            if (patrolPoint.clocking_time != null) {
                // An empty time is still shown but leaves the colour unchanged.
                if (patrolPoint.clocking_time.length > 0) {
                    background.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorGreen))

                }
                txtTime.text = patrolPoint.clocking_time
            }
            // The cast needs the row's context to be a PatrolPointListActivity; any other host
            // throws a ClassCastException on tap.
            imgCamera.setOnClickListener {

                (itemView.context as PatrolPointListActivity).openImagePicker(imgCamera, pos, patrolPoint.ishaveImage)
            }

            // Checked last, so remarks of two or more characters override both colorPanding and
            // colorGreen, while a one-character remark does not.
            if (patrolPoint.remarks != null && patrolPoint.remarks.length > 1) {
                background.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorLine))
            }
        }
    }
}
