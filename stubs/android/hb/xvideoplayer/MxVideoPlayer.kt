// Stand-in for hb.xvideoplayer.MxVideoPlayer (xvideoplayer library on ijkplayer, not served here):
// a FrameLayout that hands playback on to the framework's android.widget.VideoView, with a title over it;
// the statics act on the player that is playing.
package hb.xvideoplayer

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView

open class MxVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    protected val videoView = VideoView(context)
    protected val titleView = TextView(context)
    /** The screen type startPlay was given. */
    var currentScreen = SCREEN_LAYOUT_NORMAL
        protected set
    private var normalSize: Pair<Int, Int>? = null

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        titleView.setTextColor(Color.WHITE)
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
    }

    /** Plays the address; the first object, when there is one, is shown as the title. */
    open fun startPlay(url: String, screenType: Int, vararg objects: Any?): Boolean {
        if (currentPlayer !== this) currentPlayer?.release()
        currentScreen = screenType
        titleView.text = objects.firstOrNull()?.toString() ?: ""
        if (screenType == SCREEN_WINDOW_FULLSCREEN) setFullScreen(true)
        videoView.setVideoURI(Uri.parse(url))
        videoView.start()
        currentPlayer = this
        return true
    }

    /** Full screen fills the parent; leaving it brings back the size the layout gave. */
    private fun setFullScreen(fullScreen: Boolean) {
        val params = layoutParams ?: return
        if (fullScreen) {
            normalSize = params.width to params.height
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            val size = normalSize ?: return
            params.width = size.first
            params.height = size.second
        }
        layoutParams = params
    }

    protected fun release() {
        videoView.stopPlayback()
        videoView.suspend()
    }

    companion object {
        const val SCREEN_LAYOUT_NORMAL = 0
        const val SCREEN_WINDOW_FULLSCREEN = 2

        private var currentPlayer: MxVideoPlayer? = null

        /** Stops and frees the player that is playing. */
        @JvmStatic
        fun releaseAllVideos() {
            currentPlayer?.release()
            currentPlayer = null
        }

        /** Leaves full screen when the playing player is in it; returns whether back was used up that way. */
        @JvmStatic
        fun backPress(): Boolean {
            val player = currentPlayer ?: return false
            if (player.currentScreen != SCREEN_WINDOW_FULLSCREEN) return false
            player.setFullScreen(false)
            player.currentScreen = SCREEN_LAYOUT_NORMAL
            return true
        }
    }
}
