// Stand-in for hb.xvideoplayer.MxVideoPlayerWidget (xvideoplayer library, not served here):
// the player view layouts declare; all its work is in MxVideoPlayer.
package hb.xvideoplayer

import android.content.Context
import android.util.AttributeSet

class MxVideoPlayerWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MxVideoPlayer(context, attrs)
