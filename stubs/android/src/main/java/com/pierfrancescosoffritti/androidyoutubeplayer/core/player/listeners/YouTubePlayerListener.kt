/* Stand-in for android-youtube-player (see YouTubePlayer): what a player tells its listeners. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

interface YouTubePlayerListener {
    /** The player can take videos now. */
    fun onReady(youTubePlayer: YouTubePlayer)

    fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {}

    fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {}

    fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {}
}
