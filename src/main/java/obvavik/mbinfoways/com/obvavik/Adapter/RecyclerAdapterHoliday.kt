/*
 * Lists public holidays in a RecyclerView, one row per entry, each with a date, a weekday, a title
 * and a downloaded image. getItemCount gives the list size and onCreateViewHolder inflates the row
 * layout. onBindViewHolder passes the entry at the given position to ViewHolder.bindItems, which
 * sets the texts and starts the image load.
 */
package obvavik.mbinfoways.com.obvavik.Adapter

import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.obvavik.Model.GetPublicHolidayResponseData
import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

class RecyclerAdapterHoliday(val holidayList: ArrayList<GetPublicHolidayResponseData>) :
    RecyclerView.Adapter<RecyclerAdapterHoliday.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_holiday, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val holiday = holidayList[position]
        holder.bindItems(holiday, position)
    }

    override fun getItemCount(): Int {
        return holidayList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(holiday: GetPublicHolidayResponseData, pos: Int) {

            val imgHoliday = itemView.findViewById(R.id.imgHoliday) as ImageView
            val txtLeaveDate = itemView.findViewById(R.id.txtLeaveDate) as TextView
            val txtLeaveDay = itemView.findViewById(R.id.txtLeaveDay) as TextView
            val txtLeaveTitle = itemView.findViewById(R.id.txtLeaveTitle) as TextView


            txtLeaveDate.text = holiday.public_holiday_date
            // Html.fromHtml parses the built markup into styled text. For description X and
            // working value Y the row reads "X : Y" with only Y in the font color. Any markup
            // inside the fields themselves is parsed too.
            txtLeaveTitle.text =
                    Html.fromHtml(holiday.holiday_description + " : " + "<font color=\"#2b6602\">" + holiday.public_holiday_working + "</font>")

            txtLeaveDay.text = holiday.public_holiday_day

            // The image path is relative to a fixed base address. Picasso shows the placeholder
            // until the download completes.
            val imgURL = "http://www.staff-app.example/" + holiday.holiday_img_path
            Picasso.get().load(imgURL).placeholder(R.drawable.ic_placeholder).into(imgHoliday);

        }
    }
}
