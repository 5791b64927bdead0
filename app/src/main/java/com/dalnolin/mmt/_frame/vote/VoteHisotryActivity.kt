/*
 * Shows a paged list of vote history records for the code the caller passes in. The title comes
 * from the caller, or from a string resource when none is given. The caller starts the screen for
 * a result with code and title extras. initActivity restores those values, wires the close button,
 * pull-to-refresh and bottom load-more into getList, and loads the first page. getList lets only
 * one request run at a time through mIsLoading. Each response fills the adapter and updates the
 * empty, loading and refresh views before the flag is cleared.
 */
package com.dalnolin.mmt._frame.vote

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.ui.voterank.VoteHistoryAdapter
import app.util2.BundleUtils
import app.util2.StringUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.RequestDataSkipLimit
import com.dalnolin.mmt.network.model.VoteHistoryData
import app.loading.LoadingDialog
import app.constants.ExtraKeys
import app.constants.RequestCodes
import com.dalnolin.mmt.R.id as ViewIds
import app.constants.AppConstants

class VoteHisotryActivity : AnimatedActivity(R.layout.activity_default_list) {
    /**
     * LIST_SKIP is the offset and LIST_LIMIT the page size that each request sends.
     */
    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT
    var LIST_SKIP = 0

    lateinit var mAdapter: VoteHistoryAdapter

    var mCode = ""
    var mTitle = ""

    companion object {
        /**
         * Either extra may be null; initActivity turns a missing value into an empty string.
         */
        fun open(context: AnimatedActivity, mTitle: String? = null, mCode: String? = null) {
            val extras = Bundle().apply {
                putString(ExtraKeys.CODE, mCode)
                putString(ExtraKeys.TITLE, mTitle)
            }
            val intent = Intent(context, VoteHisotryActivity::class.java)
                .putExtras(extras)

            return context.startActivityForResult(
                intent,
                RequestCodes.REQUEST
            )
        }
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        // A null result becomes an empty string, so mCode and mTitle are never null later on.
        mCode = BundleUtils.getString(this, savedInstanceState, ExtraKeys.CODE) ?: ""
        mTitle = BundleUtils.getString(this, savedInstanceState, ExtraKeys.TITLE) ?: ""

        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener { view -> onCloseClick(view) }
        if(StringUtil.isNotEmpty(mTitle))
            findViewById<TextView>(ViewIds.tv_title).text = mTitle
        else
            findViewById<TextView>(ViewIds.tv_title).setText(getString(R.string.title_vote_history))

        // The adapter gets mTitle as stored, so it may be empty even when the header shows the
        // resource title.
        mAdapter = VoteHistoryAdapter(mContext, mTitle)

        findViewById<RecyclerView>(ViewIds.list).adapter = mAdapter
        findViewById<RecyclerView>(ViewIds.list).itemAnimator = null
        // The cast requires the layout to give the list a LinearLayoutManager; with any other
        // manager it throws.
        val layoutManager = findViewById<RecyclerView>(ViewIds.list).layoutManager as LinearLayoutManager

        this.mAdapter.addBottomLoadMore(findViewById<RecyclerView>(ViewIds.list), layoutManager) {
            this.onLoadMore()
        }

        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener { this.onRefresh() }

        getList(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ExtraKeys.CODE, this.mCode)
        outState.putString(ExtraKeys.TITLE, this.mTitle)
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onLoadMore() {
        // Advances only while no request runs and the adapter holds at least LIST_SKIP items, so a short page
        // does not keep pushing the offset. With a limit of 20, 20 loaded rows move the skip from
        // 0 to 20.
        if (!mIsLoading && mAdapter.getDataCount() >= LIST_SKIP) {
            LIST_SKIP += LIST_LIMIT
            getList()
        }
    }

    private fun onRefresh() {
        // The spinner is turned off in the response, so a refresh dropped by getList still ends
        // once the running request finishes.
        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setRefreshing(true)
        getList(true)
    }

    fun getList(clear: Boolean = false, `break`: Boolean = false) {
        // Calls made while finishing or while a request is pending return at once and are not
        // queued.
        if (isFinishing)
            return

        if (mIsLoading)
            return

        mIsLoading = true
        // A clearing load always starts again from offset 0.
        if (clear) LIST_SKIP = 0

        LoadingDialog.show(mContext)
        ApiClient.with()?.getVoteHistoryList(
            RequestDataSkipLimit(
                mCode,
                LIST_SKIP,
                LIST_LIMIT
            )
        )?.enqueue(object : ApiCallback<List<VoteHistoryData>>(
            mContext,
            true
        ) {
            override fun onResponse(result: Boolean, data: List<VoteHistoryData>?, message: String?) {

                LoadingDialog.hide()

                // Rows are cleared only when the response arrives, so old rows stay visible until
                // then. A failed clearing load leaves the list empty.
                if (clear)
                    mAdapter.clear()

                when {
                    result && null != data -> {
                        mAdapter.addAll(data)
                        // The argument is true for a short page. For example, 7 rows against a
                        // limit of 20 passes true.
                        mAdapter.setLoadMoreLoading(data.size < LIST_LIMIT)
                    }
                }

                mAdapter.notifyDataSetChanged()

                findViewById<View>(ViewIds.layout_empty)?.visibility =
                    if (mAdapter.getItemCount() >= 1) View.GONE else View.VISIBLE

                // The loading overlay fades out over 150 ms and is set to GONE only after the fade
                // ends.
                if (findViewById<View>(ViewIds.layout_loading)?.visibility == View.VISIBLE) {
                    findViewById<View>(ViewIds.layout_loading)?.animate()?.run {
                        setDuration(150)?.run {
                            alpha(0f)?.run { withEndAction { hideLoadingView() } }
                        }
                    }
                }

                findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setRefreshing(false)

                // The flag is cleared last, so getList accepts a new request only after this
                // response is fully handled.
                mIsLoading = false
            }

            private fun hideLoadingView() {
                findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
            }
        })
    }
}
