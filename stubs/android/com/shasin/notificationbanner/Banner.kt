// Stand-in for com.shasin.notificationbanner.Banner (NotificationBanner library, not served here):
// a layout inflated by make() and shown at the top of the given root view for its duration.
package com.shasin.notificationbanner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class Banner private constructor(private val rootView: View, context: Context, private val position: Int, layout: Int) {

    /** The inflated layout; callers fill its views before show(). */
    @get:JvmName("bannerView")
    val bannerView: View = LayoutInflater.from(context).inflate(layout, rootView as? ViewGroup, false)

    /** How long show() keeps the banner on screen, in milliseconds. */
    var duration: Int = 2000
        @JvmName("duration") set

    private val handler = Handler(Looper.getMainLooper())
    private val hide = Runnable { (bannerView.parent as? ViewGroup)?.removeView(bannerView) }

    fun getBannerView(): View = bannerView

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    fun show() {
        handler.removeCallbacks(hide)
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)
        val root = rootView as ViewGroup
        val params = if (root is FrameLayout) {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, position)
        } else {
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        root.addView(bannerView, params)
        bannerView.bringToFront()
        handler.postDelayed(hide, duration.toLong())
    }

    companion object {
        @JvmField
        var TOP: Int = Gravity.TOP

        private var instance: Banner? = null

        /** Inflates the layout for the root view and makes the result the current banner. */
        @JvmStatic
        fun make(view: View, context: Context, position: Int, layout: Int): Banner {
            val banner = Banner(view, context, position, layout)
            instance = banner
            return banner
        }

        /** The banner of the last make(). */
        @JvmStatic
        fun getInstance(): Banner = instance!!
    }
}
