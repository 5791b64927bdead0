/*
 * Shows the details of one vote, fetched by id from the API, and lets the user act on it according
 * to its status. The screen's creation reads the vote id, title and a deep flag from the saved
 * state or launch extras, sets up the static views, then calls getData. getData requests the vote
 * and passes a successful result to setData. setData fills the images, link button, embedded video
 * player, texts and animated goal progress. The id, title and flag are written back in
 * onSaveInstanceState under the same keys they are read from, so a recreated screen can reload the
 * same vote.
 */
package com.dalnolin.mmt._frame.vote

import android.animation.ObjectAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.dialog2.ImageViewerDialog
import app.util.focusWord
import app.util.font
import app.util.into
import app.util.intoVoteBanner
import app.util.setClickAnimationListener
import app.util.toComma
import app.util2.BundleUtils
import app.util2.CountAnimator
import app.util2.DateUtil
import app.util2.StringUtil

import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.web.WebActivity
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.ObjectIDData
import com.dalnolin.mmt.network.model.VoteData
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import app.loading.LoadingDialog

import app.constants.ExtraKeys
import app.rank.RankPeriod
import app.constants.RequestCodes

import org.sufficientlysecure.htmltextview.HtmlTextView
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter

import com.dalnolin.mmt.R.id as ViewIds

import app.session.UserSession

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

/**
 * Screen for a single vote; the layout is passed to the base class, which calls initActivity for
 * setup.
 */
class VoteRankDetailActivity : AnimatedActivity(R.layout.activity_vote_detail) {

    /**
     * Vote id sent to getVoteDetail; being lateinit, it must come from a non-null VID value before
     * getData runs.
     */
    lateinit var mVID: String
    lateinit var mTitle: String
    /**
     * When true, an open vote (status 1) gets no button leading to the vote ranking screen.
     */
    var mDeep = false

    companion object {
        /**
         * Packs vid, title and deep into extras under the keys initActivity reads back, and starts
         * the screen for a result with RequestCodes.REQUEST.
         */
        fun open(context: AppCompatActivity, vid: String?, title: String?, deep: Boolean) {
            val bundle = Bundle()
            bundle.putString(ExtraKeys.VID, vid)
            bundle.putString(ExtraKeys.TITLE, title)
            bundle.putBoolean(ExtraKeys.DEEP, deep)
            val request = RequestCodes.REQUEST
            val intent = Intent(context, VoteRankDetailActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, request)
        }
    }

    /**
     * Set only once the player reports ready, from the listener added in setData.
     */
    var mYouTubePlayer: YouTubePlayer? = null
    var mLayoutPlayer: View? = null
    /**
     * Holds the video id for the ready callback, which can fire after setData has returned.
     */
    var currentVideoId = ""

    override fun initActivity(savedInstanceState: Bundle?) {

        // The loading overlay starts visible and is faded out by the response handler in getData.
        findViewById<View>(ViewIds.layout_loading)?.visibility = View.VISIBLE

        // Each value is looked up with savedInstanceState as well, so recreation uses what
        // onSaveInstanceState stored.
        mDeep = BundleUtils.getBoolean(this, savedInstanceState, ExtraKeys.DEEP)

        BundleUtils.getString(this, savedInstanceState, ExtraKeys.VID)?.let { mVID = it }

        BundleUtils.getString(this, savedInstanceState, ExtraKeys.TITLE)?.let { mTitle = it }

        findViewById<TextView>(ViewIds.tv_title).setText(mTitle)

        val activity = this

        //close button
        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener { activity.finish() }


        // The player layout is inflated with no parent and then added by hand to the
        // layout_youtube container.
        mLayoutPlayer = LayoutInflater.from(applicationContext).inflate(R.layout.layout_youtube, null, false)
        findViewById<FrameLayout>(ViewIds.layout_youtube).addView(mLayoutPlayer)
        // Registering the player view as a lifecycle observer lets the player library follow the
        // activity's lifecycle.
        mLayoutPlayer?.findViewById<YouTubePlayerView>(ViewIds.layout_play)?.let { lifecycle.addObserver(it) }
        // The player, the vote button and the sub link start hidden; setData shows them only when
        // the data calls for it.
        mLayoutPlayer?.visibility = View.GONE

        findViewById<View>(ViewIds.iv_arrow).visibility = View.GONE
        findViewById<ImageView>(ViewIds.btn_help).visibility = View.GONE

        findViewById<Button>(ViewIds.btn_vote_link).visibility = View.GONE

        findViewById<TextView>(ViewIds.tv_sub_link).visibility = View.GONE

        getData()
    }

    fun getData() {

        // The dialog is hidden in onResponse, which runs on success and on failure alike.
        LoadingDialog.show(mContext)

        ApiClient.with()?.getVoteDetail(ObjectIDData(mVID))
                ?.enqueue(object : ApiCallback<VoteData>(mContext, true) {

                    override fun onResponse(isSuccess: Boolean, item: VoteData?, message: String?) {

                        LoadingDialog.hide()

                        // A failed call or a null item leaves the views as set up in initActivity,
                        // apart from the overlay and refresh cleanup below.
                        if (isSuccess) {
                            item?.let {
                                setData(item)
                            }
                        }
                        // Only a still-visible overlay is faded, over 150 ms to alpha 0, and it is
                        // set to GONE when the fade ends so it no longer covers the content.
                        if(findViewById<View>(ViewIds.layout_loading)?.visibility == View.VISIBLE) {
                            findViewById<View>(ViewIds.layout_loading)?.animate()?.setDuration(150)?.alpha(0f)?.withEndAction {
                                findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
                            }
                        }
                        // Stops any swipe-refresh spinner whatever the result was.
                        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false

                        mIsLoading = false
                    }
                })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ExtraKeys.VID, mVID)
        outState.putString(ExtraKeys.TITLE, mTitle)
        outState.putBoolean(ExtraKeys.DEEP, mDeep)
    }

    fun setData(vote: VoteData) {

        // The web image is shown and opens the image viewer only when wimg is non-empty; otherwise
        // it is hidden.
        if (StringUtil.isNotEmpty(vote.wimg)) {
            into(findViewById(ViewIds.iv_web_image), vote.wimg)
            findViewById<ImageView>(ViewIds.iv_web_image).setOnClickListener {
                ImageViewerDialog.open(findViewById(ViewIds.iv_web_image), vote.wimg);
            }
            findViewById<ImageView>(ViewIds.iv_web_image).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(ViewIds.iv_web_image).visibility = View.GONE
        }

        val activity = this

        //vote link button, by status
        findViewById<Button>(ViewIds.btn_vote_link)
            .font("NotoSansKR-Medium-Hestia.otf")
        // The button is reset to hidden first, so any status other than the two handled below
        // leaves it hidden.
        findViewById<Button>(ViewIds.btn_vote_link).visibility = View.GONE
        // Status 1 outside deep mode opens the monthly vote ranking for this vote with the
        // session's code and artist, then closes this screen.
        if (vote.status == 1 && !mDeep) {
            findViewById<Button>(ViewIds.btn_vote_link).setText(getString(R.string.btn_vote_link))
            findViewById<Button>(ViewIds.btn_vote_link).visibility = View.VISIBLE
            findViewById<Button>(ViewIds.btn_vote_link).setClickAnimationListener {
                VoteRankActivity.open(
                    mContext,
                    VoteRankActivity.TypeView.MONTHLY,
                    RankPeriod.MONTHLY,
                    vote._id,
                    vote.title,
                    UserSession.get().code,
                    UserSession.get().artist
                )
                activity.finish()
            }
        } else if (vote.status == 2) {
            findViewById<Button>(ViewIds.btn_vote_link).setText(getString(R.string.btn_vote_detail_link))
            if (StringUtil.isNotEmpty(vote.link)) {
                findViewById<Button>(ViewIds.btn_vote_link).visibility = View.VISIBLE
                findViewById<Button>(ViewIds.btn_vote_link).setClickAnimationListener {
                    WebActivity.open(activity, WebActivity.WebType.DEFAULT,null,vote.link)
                }
            }
        }

        // an all-zero id means there is no video
        if (StringUtil.isNotEmpty(vote.vid) && vote.vid != "000000000000000000000000") {
            mLayoutPlayer?.visibility = View.VISIBLE
            // Saved for the onReady callback, which cues the video without starting playback.
            currentVideoId = vote.vid ?: ""

            findViewById<YouTubePlayerView>(ViewIds.layout_play)?.let {

                it.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        mYouTubePlayer = youTubePlayer
                        if (StringUtil.isNotEmpty(currentVideoId)) { mYouTubePlayer?.cueVideo(currentVideoId, 0f) }
                    }
                })

                it.getPlayerUiController().showFullscreenButton(true)
                // Fullscreen does not expand the embedded player; it sends an ACTION_VIEW intent
                // for the video's watch URL with a force_fullscreen extra.
                it.getPlayerUiController().setFullScreenButtonClickListener {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + vote.vid))
                    intent.putExtra("force_fullscreen", true)
                    activity?.mContext?.startActivity(intent)
                }
                // Hides the player's menu and YouTube buttons, leaving the fullscreen button as
                // the only extra control.
                it.getPlayerUiController().showMenuButton(false)
                it.getPlayerUiController().showYouTubeButton(false)
            }
        }
        findViewById<TextView>(ViewIds.tv_sub)
            .font("NotoSansKR-Regular-Hestia.otf")
        findViewById<TextView>(ViewIds.tv_vote_goal)
            .font("NotoSansKR-Light-Hestia.otf")
        findViewById<TextView>(ViewIds.tv_vote_goal_per)
            .font("Sora-ExtraLight.ttf")
        findViewById<TextView>(ViewIds.tv_title_vote).text = vote.title
        findViewById<TextView>(ViewIds.tv_title_vote).let {
            it.focusWord(null, R.color.underline_white)
            it.font("DoHyeon-Regular.ttf")
        }
        findViewById<TextView>(ViewIds.tv_sub).text = vote.sub
        findViewById<TextView>(ViewIds.tv_progress)
            .font("Sora-Bold.ttf")

        // The banner is loaded and made tappable only for a non-empty value other than the same
        // fixed id also excluded for the video; otherwise the view is left untouched.
        if (StringUtil.isNotEmpty(vote.banner) && vote.banner != "000000000000000000000000") {

            intoVoteBanner(findViewById(ViewIds.iv_banner), vote.banner)

            findViewById<ImageView>(ViewIds.iv_banner).setClickAnimationListener {
                ImageViewerDialog.open(findViewById(ViewIds.iv_banner), vote.banner)
            }
        }

        // Fills the tv_vote_range format string with the start and end dates as returned by
        // DateUtil.getDate.
        findViewById<TextView>(ViewIds.tv_date).text = String.format(mContext.getString(R.string.tv_vote_range), DateUtil.getDate(vote.sdate), DateUtil.getDate(vote.edate));
        findViewById<TextView>(ViewIds.tv_date)
            .font("NotoSansKR-Thin-Hestia.otf")

        findViewById<HtmlTextView>(ViewIds.tv_detail)
            .font("NotoSansKR-Light-Hestia.otf")
        if (findViewById<HtmlTextView>(ViewIds.tv_detail) != null) {
            // A null detail is rendered as empty HTML; the image getter loads images referenced in
            // the HTML into the same view.
            findViewById<HtmlTextView>(ViewIds.tv_detail).setHtml(vote.detail
                ?: "", HtmlHttpImageGetter(findViewById<HtmlTextView>(ViewIds.tv_detail), null, true))
            findViewById<HtmlTextView>(ViewIds.tv_detail)?.let {
                // A tapped link first goes to any app handling ACTION_VIEW; any exception, such as
                // no handler or a null href, falls back to WebActivity. Returning true marks the
                // tap as handled.
                it.setOnClickATagListener { widget: View?, spannText: String?, href: String? ->
                    try {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(href))
                        mContext.startActivity(browserIntent)
                    } catch (ignored: Exception) {
                        WebActivity.open(mContext, WebActivity.WebType.DEFAULT,null,href)
                    }
                    true
                }
            }
        } else {
            findViewById<HtmlTextView>(ViewIds.tv_detail).setText(Html.fromHtml(vote.detail))
        }

        // The bar's maximum is the goal, so the animated progress value below fills it in
        // proportion to the goal.
        findViewById<ProgressBar>(ViewIds.pg_vote_goal).setMax(vote.goal.toInt())

        // Percent of goal rounded to two decimals: progress 1 and goal 3 give 33.333…, times 100
        // is 3333.33, which rounds to 3333, and dividing by 100.0 gives 33.33.
        val percent =  Math.round((vote.progress.toDouble() / vote.goal * 100) * 100) / 100.0

        val artist = UserSession.get().artist;

        findViewById<TextView>(ViewIds.tv_vote_goal).text = mContext.getString(R.string.tv_vote_goal, artist)

        runOnUiThread {
            // Animates the bar from 0 up to the current progress over one second, slowing toward
            // the end.
            val anim = ObjectAnimator.ofInt(findViewById<ProgressBar>(ViewIds.pg_vote_goal), "progress", 0, vote.progress.toInt())
            anim.setDuration(1000)
            anim.interpolator = DecelerateInterpolator()
            anim.start()

            // Counts the label up to the percent, and each step is rounded again to two decimals
            // before it is formatted with tv_percent.
            CountAnimator.increasingNumber(percent.toFloat())
            { number -> findViewById<TextView>(ViewIds.tv_vote_goal_per).text = String.format(mContext.getString(R.string.tv_percent), (Math.round(number * 100) / 100.0).toString()) }

            // Counts the progress number upward, shown as progress over goal with both values
            // passed through toComma.
            CountAnimator.increasingNumber((vote.progress.toInt()))
            { number ->
                run {
                    findViewById<TextView>(ViewIds.tv_progress).text = "${toComma(number)} / ${toComma(vote.goal)}"
                }
            }
        }
    }
}
