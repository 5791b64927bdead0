/*
 * Shows a paged list of event votes and refreshes it on swipe. getList sends the code with the
 * skip and limit, appends or replaces the rows in VoteAdapter, and uses mIsLoading to keep
 * requests from overlapping. The adapter keeps countdown timers in mTimerList, and stopTimers
 * cancels them before a full reload drops the rows and again when the screen is destroyed. Unlike
 * the board lists, a failed next page moves LIST_SKIP back, so the same page is requested again.
 */
package com.dalnolin.mmt._frame.event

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
import app.constants.AppConstants
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.loading.LoadingDialog
import app.util2.BundleUtils
import app.util2.StringUtil
import app.vote.ui.VoteAdapter
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.RequestDataSkipLimit
import com.dalnolin.mmt.network.model.VoteData

/**
 * The event votes, newest first, paged; with a code, the events of that artist. Rows open the
 * event's ranking.
 */
class EventListActivity : AnimatedActivity(R.layout.activity_default_list) {
    companion object {
        /**
         * title and code may be null; initActivity falls back to the event-board title and an
         * empty code.
         */
        fun open(context: AppCompatActivity, title: String? = null, code: String? = null) {
            val bundle = Bundle().apply {
                putString(ExtraKeys.TITLE, title)
                putString(ExtraKeys.CODE, code)
            }
            val intent = Intent(context, EventListActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT
    var LIST_SKIP = 0

    lateinit var mAdapter: VoteAdapter

    var mTitle = ""
    var mCode = ""

    override fun initActivity(bundle: Bundle?) {
        mTitle = BundleUtils.getString(this, bundle, ExtraKeys.TITLE) ?: ""
        mCode = BundleUtils.getString(this, bundle, ExtraKeys.CODE) ?: ""

        // An empty title shows the event-board string instead.
        findViewById<TextView>(R.id.tv_title).text =
            if (StringUtil.isNotEmpty(mTitle)) mTitle else getString(R.string.title_board_event)
        findViewById<ImageView>(R.id.btn_close).setOnClickListener { finish() }

        mAdapter = VoteAdapter(mContext)

        findViewById<RecyclerView>(R.id.list).let { list ->
            list.adapter = mAdapter
            list.itemAnimator = null
            mAdapter.addBottomLoadMore(list, list.layoutManager as LinearLayoutManager) {
                // With a limit of 20 and 20 rows loaded, the skip moves from 0 to 20 and getList()
                // appends the next page.
                if (!mIsLoading && mAdapter.dataCount >= LIST_SKIP) {
                    LIST_SKIP += LIST_LIMIT
                    getList()
                }
            }
        }

        findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.setOnRefreshListener {
            findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.isRefreshing = true
            getList(true)
        }

        getList(true)
    }

    /**
     * Defaults to appending, which the load-more callback relies on; only the first load and swipe
     * refresh pass true.
     */
    fun getList(clear: Boolean = false) {
        if (isFinishing) return
        if (mIsLoading) return
        mIsLoading = true

        if (clear) LIST_SKIP = 0

        LoadingDialog.show(mContext)
        ApiClient.with()?.getEventVoteList(RequestDataSkipLimit(mCode, LIST_SKIP, LIST_LIMIT))
            ?.enqueue(object : ApiCallback<List<VoteData>>(mContext, true) {
                override fun onResponse(isSuccess: Boolean, data: List<VoteData>?, message: String?) {
                    LoadingDialog.hide()

                    if (clear) {
                        // The timers of the rows about to be dropped are cancelled first, so none
                        // keeps running for a row that is no longer shown.
                        stopTimers()
                        mAdapter.clear()
                    }

                    if (isSuccess && data != null) {
                        mAdapter.addAll(data)
                        mAdapter.setLoadMoreLoading(data.size < LIST_LIMIT)
                    } else if (!clear) {
                        // Undoes the step made by load-more: a failed page at skip 40 sets the
                        // skip back to 20, so the next scroll requests that same page.
                        LIST_SKIP -= LIST_LIMIT
                    }
                    mAdapter.notifyDataSetChanged()

                    findViewById<View>(R.id.layout_empty)?.visibility =
                        if (mAdapter.itemCount >= 1) View.GONE else View.VISIBLE

                    // The loading overlay fades out over 150 ms, and only when it is still
                    // visible.
                    if (findViewById<View>(R.id.layout_loading)?.visibility == View.VISIBLE) {
                        findViewById<View>(R.id.layout_loading)?.animate()?.setDuration(150)?.alpha(0f)?.withEndAction {
                            findViewById<View>(R.id.layout_loading)?.visibility = View.GONE
                        }
                    }

                    findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.isRefreshing = false

                    // Cleared last on every response, so the next getList is accepted.
                    mIsLoading = false
                }
            })
    }

    /** The rows' countdown timers run until they are cancelled. */
    private fun stopTimers() {
        mAdapter.mTimerList.values.forEach { it.cancel() }
        mAdapter.mTimerList.clear()
    }

    override fun onDestroy() {
        // Timers are also cancelled when the screen goes away, not only on a full reload.
        stopTimers()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the title and code are saved; the skip and the rows are rebuilt by the first
        // getList.
        outState.putString(ExtraKeys.TITLE, mTitle)
        outState.putString(ExtraKeys.CODE, mCode)
    }
}
