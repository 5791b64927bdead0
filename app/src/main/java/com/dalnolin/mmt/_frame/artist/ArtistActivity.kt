/*
 * Shows statistics for one artist, chosen by a code from the launching Intent or from saved state.
 * initActivity wires up the close button, the list adapter and swipe-to-refresh. onResume, each
 * refresh and the adapter callback all call getData, which requests the artist from the API and
 * passes a successful response to setData. setData rebuilds the adapter's rows from scratch: a
 * header, an optional banner and a fixed series of number, winner and user rows. mIsLoading is
 * shared by getData and its callback, so only one request runs at a time.
 */
package com.dalnolin.mmt._frame.artist

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.artist.adapter.ArtistAdapter
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.util.toComma
import app.ui.section.SectionArtist
import app.ui.section.SectionType
import app.util2.BundleUtils
import app.util2.StringUtil

import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.ArtistData
import com.dalnolin.mmt.network.model.RequestSingleData

import app.loading.LoadingDialog

import app.constants.ExtraKeys
import app.constants.RequestCodes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.dalnolin.mmt.R.id as ViewIds

class ArtistActivity : AnimatedActivity(R.layout.activity_default_list) {

    companion object {

        /**
         * Starts the screen for a result with RequestCodes.REQUEST. The code is stored under
         * ExtraKeys.CODE, the same key that initActivity reads and onSaveInstanceState writes.
         */
        fun open(context: AnimatedActivity, code: String) {
            val bundle = Bundle().apply { putString(ExtraKeys.CODE, code) }
            Intent(context, ArtistActivity::class.java).apply {
                putExtras(bundle)
                context.startActivityForResult(this, RequestCodes.REQUEST)
            }
        }
    }

    lateinit var mAdapter: ArtistAdapter

    /**
     * Artist code sent with every request; it is an empty string, not null, when no code was
     * given.
     */
    var mCode = ""

    override fun initActivity(bundle: Bundle?) {

        mCode = BundleUtils.getString(this, bundle, ExtraKeys.CODE) ?: ""

        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener { finish() }

        // The adapter receives a callback that reloads the data with clear = true.
        mAdapter = ArtistAdapter(mContext) { getData(true) }

        findViewById<RecyclerView>(ViewIds.list).apply {
            adapter = mAdapter
            // With no item animator, full list rebuilds redraw the rows without change animations.
            itemAnimator = null
        }

        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener {
            findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setRefreshing(true)
            getData(true)
        }
    }

    override fun onResume() {
        super.onResume()

        // Data is fetched again each time the screen comes back to the foreground.
        CoroutineScope(Dispatchers.Main).launch {
            getData(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString(ExtraKeys.CODE, mCode)
    }

    fun getData(clear: Boolean = false) {

        // A call made while a request is still running is ignored. A pull-to-refresh during a load
        // started by onResume only shows its spinner until the first request's callback clears it.
        if (isFinishing) { return }
        if (mIsLoading) { return }

        mIsLoading = true
        LoadingDialog.show(mContext)

        ApiClient.with()?.getArtist(RequestSingleData(mCode))?.enqueue(object : ApiCallback<ArtistData>(mContext, true) {

            // Whether or not the call succeeds, this callback hides the dialog, stops the refresh
            // spinner and resets mIsLoading; only setData depends on success.
            override fun onResponse(success: Boolean, response: ArtistData?, message: String?) {

                LoadingDialog.hide()

                // A failed call or an empty body leaves the current rows in place.
                if (success && response != null) {
                    setData(clear, response)
                }

                // fade out the loading overlay if it is still shown
                if (findViewById<View>(ViewIds.layout_loading)?.visibility == View.VISIBLE) {
                    findViewById<View>(ViewIds.layout_loading)?.animate()?.setDuration(150L)?.alpha(0f)?.withEndAction {
                        findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
                    }
                }

                findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setRefreshing(false)

                mIsLoading = false
            }
        })
    }

    fun setData(clear: Boolean, obj: ArtistData) {

        findViewById<TextView>(ViewIds.tv_title).setText("${obj.name} ${getString(R.string.title_artist_stats)}")

        // The adapter is emptied on every call; clear only decides whether the list is told about
        // the empty state before the new rows go in.
        mAdapter.clear()

        if (clear) {
            mAdapter.notifyDataSetChanged()
        }

        mAdapter.setData(obj)

        ArrayList<SectionArtist>().apply {

            // Each SectionArtist takes an optional title, a row type and an integer. The integers
            // do not follow row order: 15 comes after 1, and 14 comes after 9.
            add(SectionArtist(null, SectionType.HEADER, 0))

            // The banner row is added only when obj.b is not empty.
            if (StringUtil.isNotEmpty(obj.b)) {
                add(SectionArtist(null, SectionType.BANNER, 16))
            }

            // A rank suffix is added only when the rank is positive. With vote_r = 1200, the text
            // is a space plus tv_rank formatted with toComma's output; with 0, nothing is added.
            val r = if (obj.vote_r > 0) " ${getString(R.string.tv_rank, toComma(obj.vote_r))}" else ""
            add(SectionArtist(getString(R.string.tv_vote_daily_top3, obj.nm), SectionType.NUMBER, 1))

            add(SectionArtist(getString(R.string.tv_vote_daily_top1), SectionType.NUMBER, 15))

            val vr = if (obj.vote_r > 0) " ${getString(R.string.tv_rank, toComma(obj.vote_r))}" else r
            add(SectionArtist(getString(R.string.tv_vote_total) + vr, SectionType.NUMBER, 2))

            // Winner labels append a space, the comma-formatted count and tv_round. For example,
            // vote_w = 3 adds " 3" followed by that string, and 0 adds nothing.
            val vw = if (obj.vote_w > 0) " ${toComma(obj.vote_w)}${getString(R.string.tv_round)}" else ""
            add(SectionArtist(getString(R.string.tv_vote_winner) + vw, SectionType.WINNER, 3))

            val cr = if (obj.clap_r > 0) " ${getString(R.string.tv_rank, toComma(obj.clap_r))}" else ""
            add(SectionArtist(getString(R.string.tv_clap_total) + cr, SectionType.NUMBER, 4))

            val cw = if (obj.clap_w > 0) " ${toComma(obj.clap_w)}${getString(R.string.tv_round)}" else ""
            add(SectionArtist(getString(R.string.tv_clap_winner) + cw, SectionType.WINNER, 5))

            val tr = if (obj.dona_r > 0) " ${getString(R.string.tv_rank, toComma(obj.dona_r))}" else ""
            add(SectionArtist(getString(R.string.tv_donation_total) + tr, SectionType.NUMBER, 6))

            val ew = if (obj.ev_w > 0) " ${toComma(obj.ev_w)}${getString(R.string.tv_round)}" else ""
            add(SectionArtist(getString(R.string.tv_event_winner) + ew, SectionType.WINNER, 7))

            val fr = if (obj.fan_r > 0) " ${getString(R.string.tv_rank, toComma(obj.fan_r))}" else ""
            add(SectionArtist(getString(R.string.tv_fan_total) + fr, SectionType.NUMBER, 8))

            add(SectionArtist(getString(R.string.tv_cheer_total), SectionType.NUMBER, 9))
            add(SectionArtist(getString(R.string.tv_play_total), SectionType.NUMBER, 14))

            add(SectionArtist(getString(R.string.tv_vote_user_month), SectionType.USER, 10))
            add(SectionArtist(getString(R.string.tv_clap_user_month), SectionType.USER, 11))
            add(SectionArtist(getString(R.string.tv_vote_user_total), SectionType.USER, 12))
            add(SectionArtist(getString(R.string.tv_clap_user_total), SectionType.USER, 13))

            // All rows are added in one batch, and a single full notify redraws the list.
            mAdapter.addAll(this)

            mAdapter.notifyDataSetChanged()
        }
    }
}
