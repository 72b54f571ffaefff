/*
 * Binds a list of events into RecyclerView rows. Each row shows the poster's name, company, date
 * and photo, the event heading and description, and either an image slider or a video player. The
 * adapter hands each ViewHolder its EventModel and the owning EventsFragment, and the holder wires
 * the like, dislike, comment, share and full-screen buttons. The like and comment calls first
 * check the network through the fragment's HomeActivity. They then run on an io thread and handle
 * results on the main thread, with a loader shown for the duration. Commenting takes two calls:
 * one fetches the stored comment into a dialog, and submitting the dialog sends the edited text.
 */
package com.norvazo.obvavik.Adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.custom.sliderimage.logic.SliderImage
import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Fragment.EventsFragment
import com.norvazo.obvavik.Model.EventModel
import com.norvazo.obvavik.Model.UserEventCommentsRequest
import com.norvazo.obvavik.Model.UserEventLikeRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.dismissLoader
import com.norvazo.obvavik.api.showLoader
import com.jarvanmo.exoplayerview.media.SimpleMediaSource
import com.jarvanmo.exoplayerview.ui.ExoVideoView
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import obvavik.mbinfoways.com.obvavik.Activity.ReturnPopUp
import obvavik.mbinfoways.com.obvavik.Activity.VideoViewActivity

/**
 * Keeps eventList by reference, so getItemCount reads its current size and the owner must notify
 * the adapter after changing the list.
 */
class RecyclerAdapterEvent(val eventList: ArrayList<EventModel>,val eventsFragment: EventsFragment) : RecyclerView.Adapter<RecyclerAdapterEvent.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Inflating against the parent without attaching gives the row the parent's layout params,
        // and the RecyclerView attaches the row itself later.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_event, parent, false)
        return RecyclerAdapterEvent.ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val event = eventList[position]
        holder.bindItems(event,eventsFragment)
    }

    override fun getItemCount(): Int {
        return eventList.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the subscription from the latest like or comment call; each new call overwrites
         * it.
         */
        private var disposable: Disposable? = null

        fun bindItems(event: EventModel, eventsFragment: EventsFragment) {

            // Views are looked up again on every bind, because a holder is reused for different
            // events.
            val textEventName = itemView.findViewById(R.id.textEventName) as TextView
            val imgEvent = itemView.findViewById(R.id.imgEvent) as SliderImage
            val textViewJobDetails = itemView.findViewById(R.id.textViewJobDetails) as TextView
            val imgLike = itemView.findViewById(R.id.imgLike) as ImageView
            val imgDisLike = itemView.findViewById(R.id.imgDisLike) as ImageView
            val imgComment = itemView.findViewById(R.id.imgComment) as ImageView
            val imgShare = itemView.findViewById(R.id.imgShare) as ImageView
            val imagSoUserPhoto = itemView.findViewById(R.id.imag_so_user_photo) as ImageView
            val textViewSoUsername = itemView.findViewById(R.id.textViewSoUsername) as TextView
            val textViewSoCompanyName = itemView.findViewById(R.id.textViewSoCompanyName) as TextView
            val textViewSoDate = itemView.findViewById(R.id.textViewSoDate) as TextView
            val videoView = itemView.findViewById(R.id.videoView) as ExoVideoView
            val fullScreen = itemView.findViewById(R.id.fullScreen) as ImageView

            // Any exception while binding shows a generic toast instead of crashing, and the row
            // may be left partly filled.
            try {
                textViewSoUsername.text = event.sa_emp_name
                textViewSoCompanyName.text = event.sa_company_name
                textViewSoDate.text = event.created_at
                // The server stores relative paths, so every image and video URL is the site base
                // plus the stored name.
                val photo = "http://www.demohub.example/" + event.sa_photo
                Picasso.get().load(photo).placeholder(R.drawable.ic_event_ads_placeholder).into(imagSoUserPhoto)
                textEventName.text = event.event_heading
                textViewJobDetails.text = event.event_description

                // The extension is the text after the last dot of the whole event_image string;
                // for example, "a.jpg,b.mp4" gives "mp4". A name with no dot yields the whole
                // string, and the comparison is case-sensitive, so "MP4" goes to the slider.
                val imageNameParts = event.event_image.split(".")
                val extension = imageNameParts[imageNameParts.size - 1]

                // Holders are reused, so every bind resets to slider shown and video hidden and
                // stopped, regardless of what the previous event showed.
                videoView.stop()
                videoView.visibility = View.GONE
                imgEvent.visibility = View.VISIBLE

                // An mp4 event_image is the event's video: the player is shown and plays it
                // instead of the slider.
                if (extension == "mp4") {
                    videoView.visibility = View.VISIBLE
                    imgEvent.visibility = View.GONE
                    videoView.play(SimpleMediaSource("http://www.demohub.example/" + event.event_image))
                } else {
                    // Outside the video case, event_image is a comma-separated list; for example,
                    // "x.jpg,y.png" becomes two full URLs in the slider.
                    val userEventImage = event.event_image.split(",")

                    var imageList: ArrayList<String> = ArrayList()
                    for (userImage in userEventImage) {
                        imageList.add("http://www.demohub.example/" + userImage)
                        // The slider gets the growing list after each add, so the last call
                        // carries every image.
                        imgEvent.setItems(imageList)
                    }
                }

                imgLike.setOnClickListener {

                    // Status "1" records a like, and the dislike button below sends "-1" for the
                    // same event.
                    user_event_likeAPICall(event.id.toString(), "1",eventsFragment)
                }

                imgDisLike.setOnClickListener {

                    user_event_likeAPICall(event.id.toString(), "-1",eventsFragment)
                }

                imgComment.setOnClickListener {
                    // An empty comment with popup flag 1 fetches the user's existing comment so
                    // the dialog can open pre-filled with it.
                    user_Event_CommentsAPICall(event.id.toString(), "", event, 1,eventsFragment)
                }

                imgShare.setOnClickListener {
                    run {
                        // Shares plain text made of the heading, the description and a fixed
                        // footer through the system chooser flow of ACTION_SEND.
                        val sendIntent: Intent = Intent().apply {
                            action = Intent.ACTION_SEND
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, event.event_heading + "\n\n\n " + event.event_description + " \n\n  Powered by Demo Hub \n  http://www.demohub.example")
                        }
                        itemView.context.startActivity(sendIntent)
                    }
                }

                fullScreen.setOnClickListener {
                    // Both this row's player and the fragment's player are paused before leaving,
                    // so neither keeps playing behind the full-screen activity.
                    videoView.pause()
                    eventsFragment.exoVideoView!!.pause()

                    // The Handler is created on the main thread during the click, and the activity
                    // starts 200 ms later with the video URL under the "videoURL" key.
                    Handler().postDelayed({
                        val intent = Intent(itemView.context, VideoViewActivity::class.java)
                        intent.putExtra("videoURL", "http://www.demohub.example/" + event.event_image)
                        itemView.context.startActivity(intent)
                    }, 200)
                }


                // Pressing back on the player releases it; returning false leaves the back event
                // unhandled by this listener.
                videoView.setBackListener { v, isPortrait ->
                    videoView.releasePlayer()
                    false
                }

            } catch (e: Exception) {
                Toast.makeText(itemView.context.applicationContext, "Event Adapter", Toast.LENGTH_LONG).show()
            }
        }


        /**
         * Sends a like or dislike for one event; the server response does not change the row.
         */
        fun user_event_likeAPICall(event_id: String, status: String,eventsFragment: EventsFragment) {

            val homeActivity = eventsFragment.activity as HomeActivity
            // When offline, the dialog's button dismisses the dialog and calls this method again
            // with the same arguments, so the user can retry until a connection is found.
            val internetObject: ReturnPopUp = homeActivity.VERIFYAVAILABLENETWORK()
            if (!internetObject.statusOfNetWork) {
                internetObject.button.setOnClickListener(View.OnClickListener {
                    internetObject.alertDialog.dismiss()
                    user_event_likeAPICall(event_id,status,eventsFragment)
                })
                internetObject.alertDialog.show()
            } else {
                showLoader(itemView.context)
                // The user id and key come from the USER_DATA preferences; missing entries fall
                // back to the defaults given here.
                val prefs: SharedPreferences = itemView.context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                val apiService: ApiInterface = RetrofitApiClient.createService(ApiInterface::class.java)

                // subscribeOn puts the request on an io thread, and observeOn delivers the result
                // on the main thread, where the loader and toasts can touch views.
                disposable = apiService.calluser_event_like(UserEventLikeRequest(prefs.getInt("SO_ID", 0).toString(),
                        prefs.getString("SECRETKEY", ""),
                        event_id, status))
                            .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ result ->

                            if (result.body() != null && result.body()!!.Status == 1) {
                                result.body()!!.data
                            }
                            // The loader is dismissed on both success and error, so it cannot stay
                            // on screen after a failed request.
                            dismissLoader()
                        }, { error ->
                            dismissLoader()
                        })

            }
        }

        /**
         * Serves both halves of commenting: with isFrompPopUp 1, a successful reply opens the
         * dialog with GET_COMMENTS; with 0, called from the dialog, the result is not shown again.
         */
        fun user_Event_CommentsAPICall(event_id: String, comments: String, event: EventModel, isFrompPopUp: Int,eventsFragment: EventsFragment) {

            val homeActivity = eventsFragment.activity as HomeActivity
            val internetObject: ReturnPopUp = homeActivity.VERIFYAVAILABLENETWORK()
            if (!internetObject.statusOfNetWork) {
                internetObject.button.setOnClickListener(View.OnClickListener {
                    internetObject.alertDialog.dismiss()
                    user_Event_CommentsAPICall(event_id, comments,event, isFrompPopUp,eventsFragment)
                })
                internetObject.alertDialog.show()
            } else {
                showLoader(itemView.context)
                val prefs: SharedPreferences = itemView.context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                val apiService: ApiInterface = RetrofitApiClient.createService(ApiInterface::class.java)

                disposable = apiService.calluser_event_comments(UserEventCommentsRequest(prefs.getInt("SO_ID", 0).toString(),
                        prefs.getString("SECRETKEY", ""),
                        event_id, comments))
                            .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ result ->

                            if (result.body() != null && result.body()!!.Status == 1) {

                                val commentData = result.body()!!.data

                                val getComment = commentData.GET_COMMENTS
                                if (isFrompPopUp == 1) {

                                    openCommentPopUp(event, getComment,eventsFragment)
                                }
                            } else {
                                // This runs when the body is null or Status is not 1; a null body
                                // makes the toast read "null" through the safe-call toString.
                                Toast.makeText(itemView.context.applicationContext, result.body()?.message.toString(), Toast.LENGTH_LONG).show()
                            }
                            dismissLoader()
                        }, { error ->
                            dismissLoader()
                        })

            }
        }


        /**
         * Builds the comment dialog in code, using a bare EditText as its only view.
         */
        fun openCommentPopUp(event: EventModel, getComment: String,eventsFragment: EventsFragment) {

            val builder = AlertDialog.Builder(itemView.context)
            builder.setTitle("Comment")

            val input = EditText(this.itemView.context)
            input.hint = "Comment"
            input.maxLines = 2
            input.setText(getComment)
            // LengthFilter stops typing past 125 characters, while maxLines only limits how many
            // lines are displayed.
            val maxLength = 125
            input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            builder.setView(input)

            // A non-empty entry is sent with popup flag 0, so a successful save does not reopen
            // this dialog. AlertDialog buttons close the dialog by default, so an empty entry
            // shows the toast after the dialog is gone.
            builder.setPositiveButton("Ok") { dialog, which ->

                if (input.length() > 0) {
                //first checking if editText is not empty
                    user_Event_CommentsAPICall(event.id.toString(), input.text.toString(),event, 0,eventsFragment)
                    dialog.dismiss()
                } else {
                    Toast.makeText(itemView.context.applicationContext, "Please Enter Comment First", Toast.LENGTH_LONG).show();
                }
            }
            // Cancel adds no action and relies on the default dismiss.
            builder.setNegativeButton("Cancel") { dialog, which -> }
            builder.show()
        }

    }
}
