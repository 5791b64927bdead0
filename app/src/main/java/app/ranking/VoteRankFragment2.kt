/*
 * Shows a paged vote ranking list with the same flow as the user ranking screen. initLayout
 * connects the list, swipe refresh and bottom load-more to getList, onResume starts the first
 * load, and VoteRankResponseHandler ranks and appends each page. Requests carry only skip and
 * limit. Rows are ranked by total, with mRank and mLastSize carried across pages, and mIsLoading
 * allows only one request at a time.
 */
package app.ranking

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.fragment.BaseListFragment
import app.constants.AppConstants
import com.dalnolin.mmt.R.id as ViewIds
import app.loading.LoadingDialog
import app.ui.voterank.VoteRankAdapter
import app.util.AsyncTimer
import android.view.View
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.RequestSkipLimit
import com.dalnolin.mmt.network.model.VoteRankData

open class VoteRankFragment2 : BaseListFragment() {
    init {
        layout = R.layout.fragment_default_list
    }

    var LIST_SKIP = 0
    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT

    var mIsLoading = false
    var mIsLoaded = false

    /**
     * Total of the last ranked row; a clearing load resets it to -1 so that the first row keeps
     * rank 1.
     */
    var mLastSize = 0L
    var mRank = 0 // Current ranking

    lateinit var mAdapter: VoteRankAdapter

    /**
     * Advances LIST_SKIP by one page when no request is pending and the adapter holds at least
     * LIST_SKIP rows.
     */
    private fun loadMore() {
        if (!mIsLoading && mAdapter.getDataCount() >= LIST_SKIP) {
            LIST_SKIP += LIST_LIMIT
            getList()
        }
    }

    private fun refreshList() {
        view!!.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = true
        getList(true)
    }

    /**
     * Ignored while the activity is finishing or a request is pending; clearList resets the
     * offset, rank and last total before the request is sent.
     */
    fun getList(clearList: Boolean = false, onlyFavorites: Boolean = false) {
        if (mContext.isFinishing) return
        if (mIsLoading) return
        mIsLoading = true

        if (clearList) {
            LIST_SKIP = 0
            mRank = 1
            mLastSize = -1L
        }

        val requestData = RequestSkipLimit(LIST_SKIP, LIST_LIMIT)
        LoadingDialog.show(mContext)
        ApiClient.with()?.getVoteTotalRankList(requestData)?.enqueue(VoteRankResponseHandler(clearList, this, mContext))
    }

    private fun hideLoadingView() {
        view?.findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
    }

    override fun initLayout() {
        mAdapter = VoteRankAdapter(mContext) {}

        view!!.findViewById<RecyclerView>(ViewIds.list).apply {
            adapter = mAdapter
            itemAnimator = null
            mAdapter.addBottomLoadMore(this, layoutManager as LinearLayoutManager) { loadMore() }
        }

        view!!.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener { refreshList() }
    }

    override fun onResume() {
        super.onResume()
        // Here any response sets mIsLoaded, so the load on resume runs only until the first
        // response of any kind arrives.
        if (!mIsLoaded) AsyncTimer { getList(true) }
    }

    companion object {
        @JvmStatic
        fun newInstance(): VoteRankFragment2 {
            return VoteRankFragment2()
        }
    }

    class VoteRankResponseHandler(
        private val clearList: Boolean,
        private val fragment: VoteRankFragment2,
        context: AnimatedActivity
    ) : ApiCallback<List<VoteRankData>>(context, true) {

        override fun onResponse(success: Boolean, result: List<VoteRankData>?, message: String?) {
            LoadingDialog.hide()
            // The old rows are removed only at this point, whether or not the request succeeded.
            if (clearList) fragment.mAdapter.clear()

            if (success && result != null) {
                // Every row is ranked, including zero totals. The rank rises only when the total
                // drops below the previous row's, so totals 9, 9, 4 get ranks 1, 1, 2, and the
                // next page continues from rank 2.
                result.forEach { 
                    if (it.total < fragment.mLastSize)
                        ++fragment.mRank
                    it.rank = fragment.mRank
                    fragment.mLastSize = it.total
                }
                fragment.mAdapter.addAll(result)
                // Tells the adapter whether this page came back shorter than LIST_LIMIT.
                fragment.mAdapter.setLoadMoreLoading(result.size < fragment.LIST_LIMIT)
            }
            fragment.mAdapter.notifyDataSetChanged()
            fragment.mIsLoaded = true

            // The empty view is shown when the adapter ends up with no items.
            fragment.view?.findViewById<View>(ViewIds.layout_empty)?.visibility = if (fragment.mAdapter.itemCount >= 1) View.GONE else View.VISIBLE

            // Fades the loading overlay out over 150 ms and then hides it.
            if (fragment.view?.findViewById<View>(ViewIds.layout_loading)?.visibility == View.VISIBLE)
                fragment.view?.findViewById<View>(ViewIds.layout_loading)?.animate()?.setDuration(150)?.alpha(0f)?.withEndAction { fragment.hideLoadingView() }

            fragment.view?.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false

            // Cleared last, so the next getList or loadMore sees this response already applied.
            fragment.mIsLoading = false
        }
    }
}
