// Stand-in for com.jarvanmo.exoplayerview.media.SimpleMediaSource (ExoVideoView library, not served here):
// the address of the media ExoVideoView.play() opens.
package com.jarvanmo.exoplayerview.media

class SimpleMediaSource(val url: String?)
