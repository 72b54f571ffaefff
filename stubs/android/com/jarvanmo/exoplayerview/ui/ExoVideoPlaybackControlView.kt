// Stand-in for com.jarvanmo.exoplayerview.ui.ExoVideoPlaybackControlView (ExoVideoView library, not served here):
// the control bar over an ExoVideoView; here it holds the back control, which calls the back listener.
package com.jarvanmo.exoplayerview.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton

class ExoVideoPlaybackControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** Called by the back control; returns whether it handled the click. */
    fun interface ExoClickListener {
        fun onClick(view: View?, isPortrait: Boolean): Boolean
    }

    var backListener: ExoClickListener? = null

    /** The back control at the top left. */
    val backButton = ImageButton(context)

    init {
        backButton.setImageResource(android.R.drawable.ic_media_previous)
        backButton.setBackgroundColor(0)
        backButton.contentDescription = "Back"
        backButton.setOnClickListener { view -> backListener?.onClick(view, isPortrait()) }
        addView(backButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
    }

    fun isPortrait(): Boolean = resources.configuration.orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE
}
