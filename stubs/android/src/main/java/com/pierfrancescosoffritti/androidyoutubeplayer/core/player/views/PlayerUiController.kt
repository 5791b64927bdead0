/*
 * Stand-in for android-youtube-player (see YouTubePlayer): the controls of a player view. The
 * stand-in has a fullscreen control only; it has no menu and no link to the video's site, so
 * their switches change nothing.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views

import android.view.View

class PlayerUiController internal constructor(private val fullscreenButton: View) {
    fun showFullscreenButton(show: Boolean): PlayerUiController = apply {
        fullscreenButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setFullScreenButtonClickListener(listener: View.OnClickListener): PlayerUiController = apply {
        fullscreenButton.setOnClickListener(listener)
    }

    fun showMenuButton(show: Boolean): PlayerUiController = this

    fun showYouTubeButton(show: Boolean): PlayerUiController = this
}
