/*
 * Stand-in for android-youtube-player (a YouTube player view, whose served versions lack what the
 * app calls): no video can play here. The player records the video it is given and tells its
 * listeners, as a real player would, but the clock never moves.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener

interface YouTubePlayer {
    /** Takes the video without starting it. */
    fun cueVideo(videoId: String, startSeconds: Float)

    /** Takes the video and starts it. */
    fun loadVideo(videoId: String, startSeconds: Float)

    fun play()

    fun pause()

    fun addListener(listener: YouTubePlayerListener): Boolean
}
