/*
 * Plays one YouTube video in a full-screen player, starting at a given offset. Callers start it
 * through open, which puts the video id and start seconds into extras and launches it for a
 * result. initActivity reads those values, inflates the player layout into a container, and cues
 * the video once the player reports it is ready. The ready player is kept in mPlayer so that the
 * pause and resume callbacks can control playback.
 */
package com.dalnolin.mmt._frame.board.wrapper

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dalnolin.mmt.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import app.base.AnimatedActivity
import app.util2.BundleUtils
import app.util2.StringUtil
import app.constants.ExtraKeys
import app.constants.RequestCodes
import com.dalnolin.mmt.R.id as ViewIds

class PlayerActivity : AnimatedActivity(R.layout.activity_player) {
    companion object {
        /**
         * The vid may be null, and the start offset is stored under ExtraKeys.DATA, not a key of
         * its own.
         */
        fun open(context: AnimatedActivity, vid: String?, startSeconds: Float) {
            val bundle = Bundle()
            bundle.putString(ExtraKeys.VID, vid)
            bundle.putFloat(ExtraKeys.DATA, startSeconds)

            context.startActivityForResult(
                Intent(context, PlayerActivity::class.java).apply {
                    putExtras(bundle)
                },
                RequestCodes.REQUEST
            )
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////


    /********************************************************************************************
     * Variables
     ********************************************************************************************/
    var mVID: String = ""
    /**
     * Start offset in seconds. Only initActivity assigns it, so the value saved later is the
     * offset passed in, not the current playback position.
     */
    var mStartSeconds: Float = 0.0F
    /**
     * Stays null until onReady runs, so the pause and play calls below do nothing before then.
     */
    var mPlayer: YouTubePlayer? = null

    /********************************************************************************************
     * Methods
     ********************************************************************************************/
    override fun initActivity(bundle: Bundle?) {
        //region ## 액티비티전달값 (Extra) 설정
        // Extra : VID
        mVID = BundleUtils.getString(this, bundle, ExtraKeys.VID).orEmpty()
        // Extra : mStartSeconds
        mStartSeconds = BundleUtils.getFloat(this, bundle, ExtraKeys.DATA)
        //endregion

        //region ## 유튭 단일영상 플레이 설정
        // 레이아웃인플레이트 > YouTubePlayerView > 액티비티생명주기 구독 > 플레이어 옵션 설정
        findViewById<FrameLayout>(ViewIds.layout_player).addView(LayoutInflater.from(this@PlayerActivity.applicationContext).inflate(R.layout.layout_youtube_full, null, true))

        // If the inflated layout has no layout_play view, all player setup is skipped.
        findViewById<YouTubePlayerView>(ViewIds.layout_play)?.let { playerView->
            lifecycle.addObserver(playerView)
            playerView.addYouTubePlayerListener(
                object: AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        mPlayer = youTubePlayer
                        // With an empty id, the player becomes ready but nothing is cued.
                        if (StringUtil.isNotEmpty(mVID)) {
                            // cueVideo loads the video at the offset without starting it, which is
                            // why play follows.
                            mPlayer?.cueVideo(mVID, mStartSeconds)
                            mPlayer?.play()
                        }
                    }
                }
            )

            playerView.playerUiController.showMenuButton(false)      // hide the menu button on the player
            playerView.playerUiController.showYouTubeButton(false)   // hide the youtube logo button on the player
        }
        //endregion
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release the player view
        findViewById<YouTubePlayerView>(ViewIds.layout_play)?.release()
    }

    override fun onPause() {
        super.onPause()
        mPlayer?.pause()
    }


    override fun onResume() {
        super.onResume()
        // Calls play on every resume once a player exists, even if the user had paused the video.
        mPlayer?.play()
    }

    /**
     * Writes the same keys that open uses, which are the keys initActivity reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        //region ## 액티비티전달값 (Extra) 설정
        // Extra : vid
        outState.putString(ExtraKeys.VID, mVID)
        // Extra : mStartSeconds
        outState.putFloat(ExtraKeys.DATA, mStartSeconds)
        //endregion
    }

}
