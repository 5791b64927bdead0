/*
 * Shows a paged list of users ranked by points for one range type and an optional code.
 * newInstance stores the type and code in the arguments, and initLayout reads them back and
 * connects the list, swipe refresh and bottom load-more to getList. onResume starts the first load
 * and repeats it on each resume until a load succeeds. getList sends a skip/limit request, and
 * UserRankResponseHandler assigns ranks, appends the rows and resets the loading, empty and
 * refresh views. mRank and mLastSize carry the ranking across pages, and mIsLoading allows only
 * one request at a time.
 */
package app.ranking

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.fragment.BaseListFragment
import app.constants.AppConstants
import com.dalnolin.mmt.R.id as ViewIds
import app.loading.LoadingDialog
import app.ui.voterank.UserRankAdapter
import app.util.AsyncTimer
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import app.constants.ExtraKeys
import com.dalnolin.mmt.defined.TYPE_RANGE
import com.dalnolin.mmt.network.model.RequestVoteRankData
import com.dalnolin.mmt.network.model.VoteRankUserData

open class UserRankFragment : BaseListFragment() {
    init {
        layout = R.layout.fragment_default_list
    }

    /**
     * Set only from the TYPE argument in initLayout, and getList sends its ordinal, so initLayout
     * must run before any load.
     */
    lateinit var mType: TYPE_RANGE
    var mCode: String? = null

    /**
     * Offset of the next page sent to the server; loadMore advances it by LIST_LIMIT and a
     * clearing load resets it to 0.
     */
    var LIST_SKIP = 0
    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT

    var mIsLoading = false
    var mIsLoaded = false

    /**
     * Points of the last ranked row, kept across pages so a tie at a page boundary keeps the same
     * rank; after a reset it is -1, below any point value that gets ranked.
     */
    var mLastSize = 0L
    var mRank = 0 // Current ranking

    lateinit var mAdapter: UserRankAdapter

    /**
     * Requests the next page only when no request is pending and the adapter holds at least
     * LIST_SKIP rows; with a limit of 20, after the first 20 rows LIST_SKIP goes from 0 to 20 and
     * the call fetches the next 20.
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
     * Returns at once while the activity is finishing or a request is pending; only the response
     * handler clears mIsLoading.
     */
    fun getList(clearList: Boolean = false, onlyFavorites: Boolean = false) {
        if (mContext.isFinishing) return
        if (mIsLoading) return
        mIsLoading = true

        // A clearing load restarts paging and ranking here, but the handler empties the adapter
        // later, so the old rows stay visible until the response arrives.
        if (clearList) {
            LIST_SKIP = 0
            mRank = 1
            mLastSize = -1L
        }

        val requestData = RequestVoteRankData(skip = LIST_SKIP, limit = LIST_LIMIT, code = mCode, type = mType.ordinal)
        LoadingDialog.show(mContext)
        ApiClient.with()?.getVoteTotalRankUserList(requestData)?.enqueue(UserRankResponseHandler(clearList, this, mContext))
    }

    private fun hideLoadingView() {
        view?.findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
    }

    override fun initLayout() {
        arguments?.let {
            mCode = it.getString(ExtraKeys.CODE)
            mType = it.getSerializable(ExtraKeys.TYPE) as TYPE_RANGE
        }
        mAdapter = UserRankAdapter(mContext) {}

        view!!.findViewById<RecyclerView>(ViewIds.list).apply {
            adapter = mAdapter
            itemAnimator = null
            mAdapter.addBottomLoadMore(this, layoutManager as LinearLayoutManager) { loadMore() }
        }

        view!!.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener { refreshList() }
    }

    override fun onResume() {
        super.onResume()
        // Only a successful response sets mIsLoaded, so every resume starts a new load until one
        // succeeds.
        if (!mIsLoaded) AsyncTimer { getList(true) }
    }

    companion object {
        @JvmStatic
        fun newInstance(type: TYPE_RANGE, code: String? = null): UserRankFragment {
            val fragment = UserRankFragment()
            fragment.arguments = Bundle().let {
                it.putSerializable(ExtraKeys.TYPE, type)
                it.putString(ExtraKeys.CODE, code)
                it
            }
            return fragment
        }
    }

    /**
     * Holds the fragment and the clearList flag of its own request, so the response updates the
     * paging and rank state that the request was built from.
     */
    class UserRankResponseHandler(
        private val clearList: Boolean,
        private val fragment: UserRankFragment,
        context: AnimatedActivity
    ) : ApiCallback<List<VoteRankUserData>>(context, true) {

        override fun onResponse(success: Boolean, result: List<VoteRankUserData>?, message: String?) {
            LoadingDialog.hide()
            // The old rows are cleared whether or not the request succeeded.
            if (clearList) fragment.mAdapter.clear()

            if (success) {
                if (result != null && result.size > 0) {
                    result.forEach {
                        // Rows with fewer than 1 point get rank -1 and leave mRank and mLastSize
                        // unchanged.
                        if (it.point < 1) {
                            it.rank = -1
                            return@forEach
                        }
                        // The rank rises by one only when points drop below the previous row's, so
                        // after a reset points 50, 50, 30 get ranks 1, 1, 2.
                        if (it.point < fragment.mLastSize)
                            ++fragment.mRank
                        it.rank = fragment.mRank
                        fragment.mLastSize = it.point
                    }
                    fragment.mAdapter.addAll(result)
                    // Tells the adapter whether this page came back shorter than LIST_LIMIT.
                    fragment.mAdapter.setLoadMoreLoading(result.size < fragment.LIST_LIMIT)
                }
                fragment.mIsLoaded = true
            }
            fragment.mAdapter.notifyDataSetChanged()

            // The empty view is shown only when the adapter has no items after this response.
            fragment.view?.findViewById<View>(ViewIds.layout_empty)?.visibility = if (fragment.mAdapter.itemCount >= 1) View.GONE else View.VISIBLE

            // The loading overlay fades out over 150 ms, and hideLoadingView then sets it to GONE.
            if (fragment.view?.findViewById<View>(ViewIds.layout_loading)?.visibility == View.VISIBLE)
                fragment.view?.findViewById<View>(ViewIds.layout_loading)?.animate()?.setDuration(150)?.alpha(0f)?.withEndAction { fragment.hideLoadingView() }

            fragment.view?.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false

            // Cleared last, so a new getList can start only after this response has been fully
            // applied.
            fragment.mIsLoading = false
        }
    }
}
