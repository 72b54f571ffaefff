/*
 * Plays the video whose address arrives in the "videoURL" extra through the library's
 * ExoVideoView, and makes every way out of the screen release the player.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import com.norvazo.obvavik.R
import com.jarvanmo.exoplayerview.media.SimpleMediaSource
import com.jarvanmo.exoplayerview.ui.ExoVideoPlaybackControlView
import kotlinx.android.synthetic.main.activity_video_view.*

class VideoViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)

        val videoURL=intent.getStringExtra("videoURL")

        // The URL is wrapped as a SimpleMediaSource and playback starts as soon as the view is
        // created.
        val mediaSource = SimpleMediaSource(videoURL)

       videoView.play(mediaSource)

        // The player's own back control releases the player and closes the screen; the listener
        // returns false.
        videoView.setBackListener(object : ExoVideoPlaybackControlView.ExoClickListener {

            override fun onClick(v: View?, isBack: Boolean): Boolean {
               videoView.releasePlayer()
                finish()
                return false
            }

        })
    }

    /**
     * forward this to [com.jarvanmo.exoplayerview.ui.ExoVideoView]
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the back key goes to the player view, whose return value decides whether the key
        // counts as handled.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            videoView.onKeyDown(keyCode, event)
        } else super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.getItemId()) {
            android.R.id.home -> {
                // Released before finish, as in the back listener.
                videoView.releasePlayer()
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Whichever way the screen ends, its player is released with it.
        videoView.releasePlayer()
    }
}
