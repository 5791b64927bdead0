/*
 * Shows a paged donation ranking list. initActivity wires the adapter, bottom load-more,
 * pull-to-refresh and close button, then getList requests one page by skip and limit and hands it
 * to RankListCallback. The skip offset and the running rank state (mRank, mLastSize) live here,
 * and that callback updates them across pages. The inherited mIsLoading flag keeps only one
 * request in flight until the callback clears it.
 */
package com.dalnolin.mmt._frame.donate

import app.rank.VoteRankAdapter as RankAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.base.AnimatedActivity
import app.constants.RequestCodes
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.RequestSkipLimit
import app.constants.AppConstants
import com.dalnolin.mmt.R.id as ViewIds
import app.loading.LoadingDialog

open class DonateRankActivity : AnimatedActivity(R.layout.activity_default_list) {

    companion object {
        fun open(context: AppCompatActivity) {
            val extras = Bundle()
            val intent = Intent(context, DonateRankActivity::class.java)
            intent.putExtras(extras)
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    lateinit var mAdapter: RankAdapter

    var LIST_SKIP = 0
    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT

    /**
     * getList(true) resets both fields and RankListCallback advances them. mLastSize starts at -1,
     * so the first donor never pushes the rank above 1.
     */
    var mRank : Int = 0             // 순위
    var mLastSize : Long = 0L       // 이전 후원자 후원고액 (순위위)

    override fun initActivity(savedInstanceState: Bundle?) {
        mAdapter = RankAdapter(mContext)
        findViewById<RecyclerView>(ViewIds.list).adapter = mAdapter
        findViewById<RecyclerView>(ViewIds.list).itemAnimator = null

        val layoutManager = findViewById<RecyclerView>(ViewIds.list).layoutManager as LinearLayoutManager
        mAdapter.addBottomLoadMore(
            findViewById<RecyclerView>(ViewIds.list),
            layoutManager
        ) { loadMore() }

        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener { refreshList() }

        findViewById<TextView>(ViewIds.tv_title).text = getString(R.string.title_donate)

        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener(::onCloseClicked)

        getList(true)
    }

    private fun loadMore() {
        // Paging stops while fewer rows are loaded than the current offset, for example 10 rows
        // against a skip of 20.
        if (mAdapter.dataCount < LIST_SKIP) return
        if (mIsLoading) return
        LIST_SKIP += LIST_LIMIT
        getList(false)
    }

    private fun refreshList() {
        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = true
        getList(true)
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    fun getList(clear : Boolean = false, isReload : Boolean = false) {
        if (isFinishing) return
        if (mIsLoading) return

        mIsLoading = true

        // A full reload restarts the offset and the tie-ranking state. The adapter itself is
        // cleared only when the response arrives, so the old rows stay visible until then.
        if (clear) {
            LIST_SKIP = 0
            mRank = 1
            mLastSize = -1
        }

        val req = RequestSkipLimit(LIST_SKIP, LIST_LIMIT)
        LoadingDialog.show(mContext)
        ApiClient.with()?.getArtistDonateRankList(req)?.enqueue(RankListCallback(clear, this@DonateRankActivity, mContext))
    }
}
