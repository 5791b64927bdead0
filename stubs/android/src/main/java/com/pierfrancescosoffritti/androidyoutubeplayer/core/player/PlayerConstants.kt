/* Stand-in for android-youtube-player (see YouTubePlayer): the states that the player reports. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player

object PlayerConstants {
    enum class PlayerState { UNSTARTED, VIDEO_CUED, PLAYING, PAUSED }
}
