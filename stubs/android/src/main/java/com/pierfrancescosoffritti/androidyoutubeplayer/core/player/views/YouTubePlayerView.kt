/*
 * Stand-in for android-youtube-player's player view (see YouTubePlayer): a black box that shows
 * the id of the video it holds, with a fullscreen control ("[ ]", hidden until shown) in its
 * corner. Once attached to a window it reports onReady to its listeners on the main thread. As a
 * lifecycle observer it pauses when the screen stops and releases itself when it is destroyed.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener

class YouTubePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), LifecycleEventObserver {

    private val main = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<YouTubePlayerListener>()
    private var ready = false
    private var released = false
    private val screen = TextView(context).apply { gravity = Gravity.CENTER; setTextColor(Color.WHITE) }
    private val fullscreenButton = TextView(context).apply {
        text = "[ ]"
        contentDescription = "Full screen"
        setTextColor(Color.WHITE)
        setPadding(24, 12, 24, 12)
        visibility = GONE
    }

    /** Callers read it both as a property and through getPlayerUiController(). */
    @get:JvmName("playerUiController")
    val playerUiController = PlayerUiController(fullscreenButton)

    fun getPlayerUiController(): PlayerUiController = playerUiController

    private val player = object : YouTubePlayer {
        private var videoId: String? = null

        override fun cueVideo(videoId: String, startSeconds: Float) = take(videoId, startSeconds, PlayerState.VIDEO_CUED)

        override fun loadVideo(videoId: String, startSeconds: Float) = take(videoId, startSeconds, PlayerState.PLAYING)

        override fun play() {
            if (videoId != null) tell { it.onStateChange(this, PlayerState.PLAYING) }
        }

        override fun pause() {
            if (videoId != null) tell { it.onStateChange(this, PlayerState.PAUSED) }
        }

        override fun addListener(listener: YouTubePlayerListener): Boolean =
            !released && listener !in listeners && listeners.add(listener)

        private fun take(videoId: String, startSeconds: Float, state: PlayerState) {
            this.videoId = videoId
            screen.text = videoId
            tell {
                it.onVideoId(this, videoId)
                it.onCurrentSecond(this, startSeconds)
                it.onStateChange(this, state)
            }
        }

        private fun tell(event: (YouTubePlayerListener) -> Unit) {
            if (!released) listeners.toList().forEach(event)
        }
    }

    init {
        setBackgroundColor(Color.BLACK)
        addView(screen, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(fullscreenButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    /** A listener added after the player is ready gets its onReady too. */
    fun addYouTubePlayerListener(listener: YouTubePlayerListener): Boolean {
        if (!player.addListener(listener)) return false
        if (ready) main.post { if (listener in listeners) listener.onReady(player) }
        return true
    }

    /** Drops the listeners; the player does nothing after this. */
    fun release() {
        released = true
        listeners.clear()
        main.removeCallbacksAndMessages(null)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (ready || released) return
        ready = true
        val waiting = listeners.toList()
        main.post { waiting.forEach { if (it in listeners) it.onReady(player) } }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> player.pause()
            Lifecycle.Event.ON_DESTROY -> release()
            else -> {}
        }
    }
}
