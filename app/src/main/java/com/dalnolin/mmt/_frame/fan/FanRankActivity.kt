/*
 * Shows a paged list of fan rankings fetched from the artist fan rank API, with pull-to-refresh
 * and scroll-to-bottom loading. initActivity wires up the RecyclerView, the refresh layout and the
 * close button, then requests the first page. getList builds a skip/limit request and enqueues
 * FanRankResponseHandler, which assigns rank numbers, appends rows and resets the loading views.
 * The mIsLoading flag is set in getList and cleared at the end of onResponse, so only one request
 * runs at a time, while mRank and mLastSize carry the ranking across pages.
 */
package com.dalnolin.mmt._frame.fan

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.MelviTixData
import com.dalnolin.mmt.network.model.RequestSkipLimit
import app.loading.LoadingDialog
import app.constants.RequestCodes
import app.rank.FanRankAdapter
import app.constants.AppConstants

class FanRankActivity : AnimatedActivity(R.layout.activity_default_list) {
    companion object {
        fun open(context: AppCompatActivity) {
            val bundle = Bundle()
            val intent = Intent(context, FanRankActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT
    var LIST_SKIP = 0
    lateinit var mAdapter: FanRankAdapter
    /**
     * mLastSize is the fan count of the last ranked row and mRank is the rank given to it; both
     * persist between pages, so a tie can span a page boundary.
     */
    var mLastSize: Long = 0
    var mRank: Int = 0

    override fun initActivity(bundle: Bundle?) {
        mAdapter = FanRankAdapter(mContext)

        findViewById<RecyclerView>(R.id.list).run {
            adapter = mAdapter
            itemAnimator = null
            mAdapter.addBottomLoadMore(this, layoutManager as LinearLayoutManager) {
                val countData: Int = mAdapter.getDataCount()

                // Loads the next page only when no request is running and the adapter already
                // holds at least LIST_SKIP rows; with a limit of 20, a first page of 20 rows moves
                // the skip from 0 to 20.
                if (!mIsLoading && countData >= LIST_SKIP) {
                    LIST_SKIP += LIST_LIMIT
                    getList()
                }
            }
        }

        findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.run {
            setOnRefreshListener {
                findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.isRefreshing = true
                getList(true)
            }
        }

        findViewById<TextView>(R.id.tv_title).setText(getString(R.string.title_fan))

        findViewById<ImageView>(R.id.btn_close).setOnClickListener { finish() }

        getList(true)
    }

    public fun getList(clear: Boolean = false, silence: Boolean = false) {
        if (isFinishing) return
        if (mIsLoading) return

        mIsLoading = true

        if (clear) {
            LIST_SKIP = 0
            mRank = 1
            mLastSize = -1
        }

        val requestData = RequestSkipLimit(
            skip = LIST_SKIP,
            limit = LIST_LIMIT
        )

        LoadingDialog.show(mContext)
        val apiCall = ApiClient.with()
            ?.getArtistFanRankList(requestData)

        apiCall?.enqueue(FanRankResponseHandler(clear, mContext))
    }


    inner class FanRankResponseHandler(private val bClear: Boolean, context: AnimatedActivity) :
        ApiCallback<List<MelviTixData>>(context, true) {
        override fun onResponse(b: Boolean, data: List<MelviTixData>?, message: String?) {
            LoadingDialog.hide()

            // Clearing happens before the success check, so a failed refresh leaves the list
            // empty.
            if(bClear) mAdapter.clear()

            if (b && data != null) {
                if (data.size > 0) {
                    for (info in data) {
                        // Dense ranking in response order: the rank rises by one only when the fan
                        // count drops, so counts 10, 10 and 7 get ranks 1, 1 and 2.
                        if(info.fan < mLastSize) mRank++
                        info.rank = mRank
                        mLastSize = info.fan
                    }

                    mAdapter.addAll(data)
                    mAdapter.setLoadMoreLoading(data.size < LIST_LIMIT)
                }
            }

            mAdapter.notifyDataSetChanged()

            findViewById<View>(R.id.layout_empty)?.visibility = if (mAdapter.itemCount < 1) View.VISIBLE else View.GONE

            if (findViewById<View>(R.id.layout_loading)?.visibility == View.VISIBLE) {
                findViewById<View>(R.id.layout_loading)?.animate()?.setDuration(150)?.alpha(0.0f)?.withEndAction {
                    findViewById<View>(R.id.layout_loading)?.run { visibility = View.GONE }
                }
            }

            findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.run { isRefreshing = false }
            mIsLoading = false

        }
    }


}
