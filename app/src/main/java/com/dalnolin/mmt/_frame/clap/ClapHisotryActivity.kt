/*
 * Shows a paged list of clap history records for one code, fetched from the server LIST_LIMIT rows
 * at a time starting at LIST_SKIP. initActivity reads the code and title from the launch extras or
 * saved state, wires close, pull-to-refresh and bottom load-more, then requests the first page.
 * getList lets only one request run at a time by setting mIsLoading, and ClapHistoryCallback fills
 * the adapter, updates the empty and loading views, and clears that flag. loadMore advances the
 * skip before calling getList, while onRefresh resets it to zero through the clear flag.
 */
package com.dalnolin.mmt._frame.clap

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
import app.ranking.adapter.ClapHistoryAdapter
import app.util2.BundleUtils
import app.util2.StringUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.ClapHistoryData
import com.dalnolin.mmt.network.model.RequestDataSkipLimit
import app.loading.LoadingDialog
import app.constants.ExtraKeys
import app.constants.RequestCodes
import com.dalnolin.mmt.R.id.btn_close
import com.dalnolin.mmt.R.id.btn_help
import com.dalnolin.mmt.R.id.layout_empty
import com.dalnolin.mmt.R.id.layout_loading
import com.dalnolin.mmt.R.id.list
import com.dalnolin.mmt.R.id.swipe
import com.dalnolin.mmt.R.id.tv_title
import app.constants.AppConstants

class ClapHisotryActivity : AnimatedActivity(R.layout.activity_default_list) {

    /**
     * Set in initActivity before the first getList, and reached by the callback through its
     * activity reference.
     */
    lateinit var mAdapter: ClapHistoryAdapter

    /**
     * Offset of the next page request: clear resets it to 0, loadMore adds LIST_LIMIT, and a
     * failed non-clearing response subtracts it back.
     */
    var LIST_SKIP = 0
    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT

    /**
     * Both values are saved in onSaveInstanceState, so a recreated activity requests the same list
     * under the same title.
     */
    var mCode = ""
    var mTitle = ""

    companion object {
        /**
         * Both extras are put even when null, and initActivity then reads them back as empty
         * strings.
         */
        fun open(context: AnimatedActivity, title: String? = null, code: String? = null) {
            val bundle = Bundle().apply {
                putString(ExtraKeys.CODE, code)
                putString(ExtraKeys.TITLE, title)
            }
            val request = RequestCodes.REQUEST
            val intent = Intent(context, ClapHisotryActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, request)
        }
    }

    override fun initActivity(bundle: Bundle?) {
        // A null value from either source becomes an empty string, so the request built in getList
        // never carries a null code.
        mCode = BundleUtils.getString(this, bundle, ExtraKeys.CODE) ?: ""
        mTitle = BundleUtils.getString(this, bundle, ExtraKeys.TITLE) ?: ""

        findViewById<ImageView>(btn_close).setOnClickListener {
            onCloseClick(it)
        }

        findViewById<ImageView>(btn_help).visibility = View.GONE

        if (StringUtil.isNotEmpty(mTitle)) {
            findViewById<TextView>(tv_title).text = mTitle
        } else {
            findViewById<TextView>(tv_title).text = getString(R.string.title_clap_history)
        }

        // Must exist before getList runs, because the callback writes rows into this adapter.
        mAdapter = ClapHistoryAdapter(mContext, mTitle)
        findViewById<RecyclerView>(list).apply {
            adapter = mAdapter
            // With no item animator, the notifyDataSetChanged call in the callback redraws the
            // rows without change animations.
            itemAnimator = null
            // The cast requires the layout to give this list a LinearLayoutManager; any other
            // manager throws here.
            mAdapter.addBottomLoadMore(this, layoutManager as LinearLayoutManager) {
                loadMore()
            }
        }

        findViewById<CustomSwipeRefreshLayout>(swipe)?.apply {
            setOnRefreshListener {
                onRefresh()
            }
        }

        // clear=true starts the skip at 0 and empties the adapter before the first rows arrive.
        getList(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putString(ExtraKeys.CODE, mCode)
            putString(ExtraKeys.TITLE, mTitle)
        }
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun loadMore() {
        // The skip advances only while no request is in flight and the adapter holds at least
        // LIST_SKIP rows. With a limit of
        // 20, holding 27 rows at skip 20 moves skip to 40; the next call sees 27 < 40 and requests
        // nothing.
        if (!mIsLoading && mAdapter.getDataCount() >= LIST_SKIP) {
            LIST_SKIP = LIST_SKIP.plus(LIST_LIMIT)
            getList()
        }
    }

    private fun onRefresh() {
        findViewById<CustomSwipeRefreshLayout>(swipe)?.setRefreshing(true)
        getList(true)
    }

    /**
     * Returns without a request if the activity is finishing or a request is already in flight;
     * otherwise it sets mIsLoading, which only the callback clears.
     */
    fun getList(clear: Boolean = false, refresh: Boolean = false) {
        if (isFinishing) {
            return
        }
        if (mIsLoading) {
            return
        }
        mIsLoading = true

        if (clear) {
            LIST_SKIP = 0
        }

        // Built from the current skip, so after two loadMore calls with a limit of 20 this asks
        // for rows 40 onward.
        val request = RequestDataSkipLimit(mCode, LIST_SKIP, LIST_LIMIT)

        LoadingDialog.show(mContext)

        ApiClient.with()?.getClapHistoryList(request)?.enqueue(ClapHistoryCallback(clear, this, mContext))
    }

    /**
     * Carries the clear flag of the request it answers, so only that response empties the adapter.
     */
    class ClapHistoryCallback(private val clear: Boolean, private val activity: ClapHisotryActivity, context: AnimatedActivity)
        : ApiCallback<List<ClapHistoryData>>(context, true) {

        override fun onResponse(success: Boolean, modal: List<ClapHistoryData>?, message: String?) {
            LoadingDialog.hide()

            // The adapter is emptied even when the request fails, so a failed refresh leaves the
            // list empty with the empty view shown.
            if (clear) {
                activity.mAdapter.clear()
            }
            if (success && modal != null) {
                activity.mAdapter.addAll(modal)

                // A page shorter than the limit passes true, a full page passes false; with a
                // limit of 20, 13 rows give true.
                if (modal.size < activity.LIST_LIMIT) {
                    activity.mAdapter.setLoadMoreLoading(true)
                } else {
                    activity.mAdapter.setLoadMoreLoading(false)
                }
            } else if (!clear) {
                // Steps the skip back so the next loadMore asks for the same page again; from skip
                // 40 with a limit of 20 it returns to 20, and coerceAtLeast keeps 0 at 0.
                activity.LIST_SKIP = (activity.LIST_SKIP - activity.LIST_LIMIT).coerceAtLeast(0)
            }
            activity.mAdapter.notifyDataSetChanged()

            activity.findViewById<View>(layout_empty)?.apply {
                visibility = if (activity.mAdapter.getItemCount() >= 1) View.GONE else View.VISIBLE
            }

            activity.findViewById<View>(layout_loading)?.apply {
                if (visibility == View.VISIBLE) {
                    // Fades the loading view out over 150 ms, then hides it; nothing happens if it
                    // is already hidden.
                    animate()?.setDuration(150)?.alpha(0f)?.withEndAction {
                        hideLoading(activity)
                    }
                }
            }

            activity.findViewById<CustomSwipeRefreshLayout>(swipe)?.setRefreshing(false)

            // Cleared last, so a getList made during the steps above is still refused.
            activity.mIsLoading = false
        }

        private fun hideLoading(activity: ClapHisotryActivity) {
            activity.findViewById<View>(layout_loading)?.apply {
                visibility = View.GONE
            }
        }
    }
}
