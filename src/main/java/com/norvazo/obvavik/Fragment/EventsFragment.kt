/*
 * Inflates the events list, a header video player and a placeholder image, then loads events on
 * creation and on every pull-to-refresh through callGetEventsAPICall. That call checks the network
 * through the host activity and posts get_events with SECRETKEY and SO_ID. Depending on the reply
 * it shows either the list or the placeholder, and both of its callbacks stop the refresh spinner.
 * The view fields are set in onCreateView and used with !!, so the call must run while the view
 * exists; onDestroyView cancels the request and releases the player.
 */
package com.norvazo.obvavik.Fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jarvanmo.exoplayerview.media.SimpleMediaSource
import com.jarvanmo.exoplayerview.ui.ExoVideoView
import com.norvazo.obvavik.Activity.HomeActivity
import com.norvazo.obvavik.Adapter.RecyclerAdapterEvent
import com.norvazo.obvavik.Model.GetEventsRequest
import com.norvazo.obvavik.R
import com.norvazo.obvavik.api.ApiInterface
import com.norvazo.obvavik.api.RetrofitApiClient
import com.norvazo.obvavik.api.showLoaderInFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The Events tab: the events of the officer's companies (get_events) in RecyclerAdapterEvent, with
 * pull-to-refresh and an empty-state image. exoVideoView is the tab's header player, showing the ad
 * video sign-in handed out (DISPLAY_ADS / DISPLAY_URL_PATH); the home tabs' adapter and the rows pause
 * and release it.
 */
class EventsFragment : Fragment() {

    var exoVideoView: ExoVideoView? = null
    var recyclerViewEvents: RecyclerView? = null
    var imageNoEvent: ImageView? = null
    var mSwipeRefreshLayoutEvents: SwipeRefreshLayout? = null
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_events, container, false)
        exoVideoView = view.findViewById(R.id.exoVideoViewEvents)
        recyclerViewEvents = view.findViewById(R.id.recyclerViewEvents)
        imageNoEvent = view.findViewById(R.id.imageNoEvent)
        mSwipeRefreshLayoutEvents = view.findViewById(R.id.swipe_container_events)
        // A layout manager must be set before the adapter's rows can be laid out.
        recyclerViewEvents!!.layoutManager = LinearLayoutManager(context)
        // Refresh reuses the first-load call, which turns the spinner off whichever way the
        // request ends.
        mSwipeRefreshLayoutEvents!!.setOnRefreshListener { callGetEventsAPICall() }

        val sharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val adPath = sharedPreferences.getString("DISPLAY_URL_PATH", "").toString()
        // The player is shown only when DISPLAY_ADS is 1 and DISPLAY_URL_PATH is non-empty;
        // OtpVerifyActivity stores both at sign-up. Otherwise its visibility stays as the layout
        // set it.
        if (sharedPreferences.getInt("DISPLAY_ADS", 0) == 1 && adPath.isNotEmpty()) {
            exoVideoView!!.visibility = View.VISIBLE
            exoVideoView!!.play(SimpleMediaSource(adPath))
        }

        callGetEventsAPICall()
        return view
    }

    fun callGetEventsAPICall() {
        // The cast makes HomeActivity the required host; under any other activity it throws
        // ClassCastException.
        val verify = (activity as HomeActivity).VERIFYAVAILABLENETWORK()
        if (!verify.statusOfNetWork) {
            // The offline dialog's button retries the whole call.
            verify.button.setOnClickListener {
                verify.alertDialog.dismiss()
                callGetEventsAPICall()
            }
            verify.alertDialog.show()
            return
        }
        // The returned dialog is dismissed in both callbacks below.
        val dialog = showLoaderInFragment(this)
        val sharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        // GetEventsRequest takes the secret key first.
        val request = GetEventsRequest(sharedPreferences.getString("SECRETKEY", "").toString(), sharedPreferences.getInt("SO_ID", 0).toString())
        // The request runs on an io thread and its results come back on the main thread, where the
        // views are changed.
        disposable = RetrofitApiClient.createService(ApiInterface::class.java).callGet_events(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ responseBody ->
                    dialog.dismiss()
                    val getEventsResponse = responseBody.body()
                    // Only status 1 with events fills the list; anything else shows the placeholder.
                    if (getEventsResponse != null && getEventsResponse.Status == 1 && getEventsResponse.data.size > 0) {
                        // Each successful load builds a new adapter and passes it this fragment as
                        // well as the list.
                        recyclerViewEvents!!.adapter = RecyclerAdapterEvent(getEventsResponse.data, this@EventsFragment)
                        imageNoEvent!!.visibility = View.GONE
                        recyclerViewEvents!!.visibility = View.VISIBLE
                    } else {
                        imageNoEvent!!.visibility = View.VISIBLE
                        recyclerViewEvents!!.visibility = View.GONE
                    }
                    // The spinner is stopped here and in the error callback, so a pull-to-refresh
                    // ends whichever way the request goes.
                    mSwipeRefreshLayoutEvents!!.isRefreshing = false
                }, {
                    dialog.dismiss()
                    mSwipeRefreshLayoutEvents!!.isRefreshing = false
                })
    }

    override fun onPause() {
        super.onPause()
        // Pausing the header video with the fragment keeps it from playing off-screen.
        exoVideoView?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
        // The player is released with the view; the next onCreateView finds a new player and
        // starts playback again if ads are on.
        exoVideoView?.releasePlayer()
    }
}
