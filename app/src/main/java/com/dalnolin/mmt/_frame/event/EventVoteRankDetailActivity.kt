/*
 * Shows the detail screen of one vote event, fetched by the id that the caller passes in. The
 * static open method puts the id and title into the intent, and initActivity reads them back,
 * hides the optional widgets and calls getData. getData calls the API, and on a successful reply
 * it hands the result to setData. setData then fills the image, the link button, the YouTube
 * player, the banner, the date range and the HTML description. The id and title are saved in
 * onSaveInstanceState so that a recreated screen can request the same vote again.
 */
package com.dalnolin.mmt._frame.event

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.loading.LoadingDialog
import app.dialog2.ImageViewerDialog
import com.dalnolin.mmt.R.id as ViewIds
import app.util.FontUtils
import app.util.into
import app.util.intoVoteBanner
import app.util.setClickAnimationListener
import app.util2.BundleUtils
import app.util2.DateUtil
import app.util2.StringUtil
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.web.WebActivity
import com.dalnolin.mmt.network.model.ObjectIDData
import com.dalnolin.mmt.network.model.VoteData
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

class EventVoteRankDetailActivity : AnimatedActivity(R.layout.activity_event_vote_detail) {
    companion object {
        /**
         * Starts the screen for a result under RequestCodes.REQUEST, so the caller's
         * onActivityResult gets it back when this screen finishes.
         */
        fun open(context: AppCompatActivity, vid: String?, title: String?) {

            val bundle = Bundle()
            bundle.putString(ExtraKeys.VID, vid)
            bundle.putString(ExtraKeys.TITLE, title)

            RequestCodes.REQUEST.let {
                val intent = Intent(context, EventVoteRankDetailActivity::class.java)
                intent.putExtras(bundle)
                context.startActivityForResult(intent, it)
            }
        }
    }

    /**
     * Both lateinit fields must be found in the saved state or the intent, since reading one that
     * was never assigned throws.
     */
    lateinit var mVID: String
    lateinit var mTitle: String

    var mLayoutPlayer: View? = null
    var mYouTubePlayer: YouTubePlayer? = null
    /**
     * Held in a field because the player's onReady callback may fire after setData returns, and
     * only then can the video be cued.
     */
    var currentVideoId: String = ""

    override fun initActivity(savedInstanceState: Bundle?) {
        // The loading overlay stays visible until getData's callback fades it out.
        findViewById<View>(ViewIds.layout_loading)?.visibility = View.VISIBLE

        BundleUtils.getString(this, savedInstanceState, ExtraKeys.VID)?.let {
            mVID = it
        }

        BundleUtils.getString(this, savedInstanceState, ExtraKeys.TITLE)?.let {
            mTitle = it
        }

        findViewById<TextView>(ViewIds.tv_title).let {
            it.text = mTitle
            it.isSelected = true
        }

        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener {
            finish()
        }

        // Inflated once with no parent and attached by hand, then kept hidden until setData finds
        // a usable video id.
        mLayoutPlayer =
            LayoutInflater.from(applicationContext).inflate(R.layout.layout_youtube, null, false)
        findViewById<FrameLayout>(ViewIds.layout_youtube).addView(mLayoutPlayer)

        // The player, arrow, help button and vote link all start hidden, so a failed request
        // leaves none of them on screen.
        mLayoutPlayer?.visibility = View.GONE
        findViewById<View>(ViewIds.iv_arrow).visibility = View.GONE
        findViewById<ImageView>(ViewIds.btn_help).visibility = View.GONE
        findViewById<Button>(ViewIds.btn_vote_link).visibility = View.GONE

        getData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saving these keys lets the BundleUtils lookups in initActivity restore the same vote
        // after recreation.
        outState.putString(ExtraKeys.VID, mVID)
        outState.putString(ExtraKeys.TITLE, mTitle)
    }

    fun getData() {
        LoadingDialog.show(mContext)

        // mVID goes to the server wrapped in ObjectIDData, and the reply is delivered to
        // onResponse.
        ApiClient.with()?.getEventVoteDetail(ObjectIDData(mVID))?.enqueue(object :
            ApiCallback<VoteData>(mContext, true) {
            override fun onResponse(success: Boolean, data: VoteData?, message: String?) {
                LoadingDialog.hide()

                // A failed request or an empty body skips setData, but the overlay below is still
                // removed and mIsLoading is cleared.
                if (success) data?.let {
                    setData(it)
                }

                // takeIf fades the overlay only if it is still visible, and the end action then
                // sets it to GONE once the 150 ms fade to alpha 0 is done.
                findViewById<View?>(ViewIds.layout_loading).takeIf { it?.visibility == View.VISIBLE }
                    ?.animate()
                    ?.setDuration(150)
                    ?.alpha(0f)
                    ?.withEndAction {
                        findViewById<View?>(ViewIds.layout_loading)?.visibility = View.GONE
                    }
                mIsLoading = false
            }
        })
    }

    fun setData(vote: VoteData) {
        // With no wimg the image view is removed from the layout, and no click listener is set on
        // it.
        if (StringUtil.isNotEmpty(vote.wimg)) {
            findViewById<ImageView>(ViewIds.iv_web_image).let { view ->
                into(view, vote.wimg)
            }

            findViewById<ImageView>(ViewIds.iv_web_image).setOnClickListener {
                ImageViewerDialog.open(
                    findViewById<ImageView>(ViewIds.iv_web_image),
                    vote.wimg
                )
            }

            findViewById<ImageView>(ViewIds.iv_web_image).visibility = View.VISIBLE
        } else
            findViewById<ImageView>(ViewIds.iv_web_image).visibility = View.GONE

        findViewById<Button>(ViewIds.btn_vote_link).let {
            FontUtils.font(it, "NotoSansKR-Medium-Hestia.otf")
        }
        // Hidden by default, so only status 2 with a non-empty link shows the button. Status 1,
        // any other status, and status 2 with no link all leave it hidden.
        findViewById<Button>(ViewIds.btn_vote_link).visibility = View.GONE
        if (vote.status == 1)
            findViewById<Button>(ViewIds.btn_vote_link).visibility = View.GONE
        else if (vote.status == 2) {
            findViewById<Button>(ViewIds.btn_vote_link).text =
                getString(R.string.btn_vote_detail_link)

            if (StringUtil.isNotEmpty(vote.link)) {
                findViewById<Button>(ViewIds.btn_vote_link).visibility = View.VISIBLE

                findViewById<Button>(ViewIds.btn_vote_link).setClickAnimationListener {
                    WebActivity.open(
                        this@EventVoteRankDetailActivity,
                        WebActivity.WebType.DEFAULT,
                        null,
                        vote.link
                    )
                }
            }
        }

        // An all-zero id stands for "no value"
        if (StringUtil.isNotEmpty(vote.vid) && vote.vid != "000000000000000000000000") {
            // The player becomes visible before the listener is added, and the video is cued only
            // when the player reports ready.
            mLayoutPlayer?.visibility = View.VISIBLE

            currentVideoId = vote.vid ?: ""
            (findViewById<YouTubePlayerView?>(ViewIds.layout_play))?.let {
                it.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        mYouTubePlayer = youTubePlayer

                        // cueVideo loads the video at 0 seconds without starting playback.
                        if (StringUtil.isNotEmpty(currentVideoId)) mYouTubePlayer?.cueVideo(
                            currentVideoId,
                            0f
                        )
                    }
                })

                it.playerUiController.showFullscreenButton(true)
                // The player's own fullscreen mode is replaced by an ACTION_VIEW intent for the
                // watch URL, with a force_fullscreen extra, so another app that can handle the URL
                // plays the video.
                it.playerUiController.setFullScreenButtonClickListener {
                    var url = "https://www.youtube.com/watch?v=" + vote.vid

                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.putExtra("force_fullscreen", true)
                    mContext.startActivity(intent)
                }
                it.playerUiController.showMenuButton(false)
                it.playerUiController.showYouTubeButton(false)
            }
        }

        // The banner is loaded and made clickable only under the same two checks as the video id.
        // Otherwise the banner view keeps whatever the layout gives it.
        if (StringUtil.isNotEmpty(vote.banner) && vote.banner != "000000000000000000000000") {
            findViewById<ImageView>(ViewIds.iv_banner).let { view ->
                view.intoVoteBanner(vote.banner)
            }

            findViewById<ImageView>(ViewIds.iv_banner).setClickAnimationListener {
                ImageViewerDialog.open(
                    findViewById<ImageView>(ViewIds.iv_banner),
                    vote.banner
                )
            }
        }

        findViewById<TextView>(ViewIds.tv_date).let {
            // The tv_vote_range string takes the start date first and the end date second, each
            // one passed through DateUtil.getDate.
            it.text = String.format(
                mContext.getString(R.string.tv_vote_range),
                DateUtil.getDate(vote.sdate),
                DateUtil.getDate(vote.edate)
            )

            FontUtils.font(it, "NotoSansKR-Thin-Hestia.otf")
        }

        findViewById<HtmlTextView>(ViewIds.tv_detail).let {
            FontUtils.font(it, "NotoSansKR-Light-Hestia.otf")
        }

        if (findViewById<HtmlTextView?>(ViewIds.tv_detail) != null) {
            // A null detail is shown as empty text, and the image getter fetches any images that
            // the HTML refers to.
            findViewById<HtmlTextView>(ViewIds.tv_detail).setHtml(
                vote.detail ?: "",
                HtmlHttpImageGetter(findViewById<HtmlTextView>(ViewIds.tv_detail), null, true)
            )


            // Each link is first handed to any app that can view the URL. If starting that fails,
            // the exception is caught and the URL opens in WebActivity instead.
            findViewById<HtmlTextView?>(ViewIds.tv_detail)?.setOnClickATagListener { widget, spannedText, url ->
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    mContext.startActivity(intent)
                } catch (e: Exception) {
                    WebActivity.open(mContext, WebActivity.WebType.DEFAULT, null, url)
                }

                // Returning true marks the click as handled.
                true
            }
        } else {
            findViewById<HtmlTextView>(ViewIds.tv_detail).text =
                Html.fromHtml(vote.detail)
        }
    }
}
