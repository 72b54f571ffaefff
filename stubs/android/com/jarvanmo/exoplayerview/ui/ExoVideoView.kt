// Stand-in for com.jarvanmo.exoplayerview.ui.ExoVideoView (ExoVideoView library on ExoPlayer, not served here):
// a FrameLayout that hands playback on to the framework's android.widget.VideoView, with a control bar whose
// back control (and the back key) calls the back listener.
package com.jarvanmo.exoplayerview.ui

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.FrameLayout
import android.widget.VideoView
import com.jarvanmo.exoplayerview.media.SimpleMediaSource

class ExoVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val videoView = VideoView(context)
    private val controller = ExoVideoPlaybackControlView(context)

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(controller, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Opens the source's address and starts playing it. */
    fun play(mediaSource: SimpleMediaSource) {
        videoView.setVideoURI(Uri.parse(mediaSource.url))
        videoView.start()
    }

    fun pause() {
        videoView.pause()
    }

    fun stop() {
        videoView.stopPlayback()
    }

    /** Stops playback and frees the media player. */
    fun releasePlayer() {
        videoView.stopPlayback()
        videoView.suspend()
    }

    fun setBackListener(backListener: ExoVideoPlaybackControlView.ExoClickListener?) {
        controller.backListener = backListener
    }

    /** Back goes to the back listener, as the back control does; the key counts as handled when there is one. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val backListener = controller.backListener
        if (keyCode == KeyEvent.KEYCODE_BACK && backListener != null) {
            backListener.onClick(controller.backButton, controller.isPortrait())
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
