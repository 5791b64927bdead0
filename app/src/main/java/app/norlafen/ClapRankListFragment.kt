/*
 * Shows a paged ranking of clap entries in a RecyclerView, fetched through ApiClient and filled in
 * by the nested ClapRankCallback. getList builds a request from the fragment arguments and the
 * current skip, and the callback gives each entry a rank and a cut flag before adding the page to
 * the adapter. The ranking state (mRank, mLastSize, mIsCutting, mCutline) carries over from page
 * to page, so pages must arrive in order, and a clearing load resets it. mIsLoading is set before
 * each request and cleared at the end of the callback, so only one request runs at a time.
 */
package app.norlafen

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.ranking.adapter.ClapRankAdapter
import app.util.AsyncTimer
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.ClapRankData
import com.dalnolin.mmt.network.model.ClapRankRootData
import com.dalnolin.mmt.network.model.RequestClapRankData
import app.constants.AppConstants
import app.constants.ExtraKeys
import app.rank.RankPeriod
import app.loading.LoadingDialog
import app.fragment.BaseListFragment
import com.dalnolin.mmt.R.id as ViewIds

class ClapRankListFragment : BaseListFragment() {
    var LIST_LIMIT = AppConstants.SIZE_DOUBLE_LIST_LIMIT
    var LIST_SKIP = 0
    var mIsLoading = false
    var mIsLoaded = false
    /**
     * Once any entry is marked as cut, the zero-clap rule below no longer marks another one.
     */
    var mIsCutting = false
    var mNextMonth = 0
    var mCutSize = 0
    /**
     * Clap count of the last ranked entry; an entry moves to the next rank only when its clap
     * count is below this value.
     */
    var mLastSize: Long = 0
    var mCut = true
    var mRank = 1
    /**
     * Stays -1 until the first clearing response sets it, so no rank matches it before then.
     */
    var mCutline = -1
    lateinit var mIndex: String
    lateinit var mType: RankPeriod
    lateinit var mCode: String
    lateinit var mAdapter: ClapRankAdapter

    init {
        setLayout(R.layout.fragment_default_list)
    }

    override fun initLayout() {
        // newInstance always puts these keys, and the casts to String throw if code or index is
        // missing.
        arguments?.let {
            mCutSize = it.getInt(ExtraKeys.CUT_SIZE)
            mCode = it.getString(ExtraKeys.CODE) as String
            mType = it.getSerializable(ExtraKeys.TYPE) as RankPeriod
            mIndex = it.getString(ExtraKeys.INDEX) as String
            mCut = it.getBoolean(ExtraKeys.CUT)
        }

        mAdapter = ClapRankAdapter(mContext, mCut)
        view!!.findViewById<RecyclerView>(ViewIds.list).run {
            adapter = mAdapter
            itemAnimator = null
            // Scrolling near the bottom calls loadMore, which moves the skip forward by one page.
            mAdapter.addBottomLoadMore(this, (layoutManager as LinearLayoutManager)) { loadMore() }
        }

        view!!.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener { refresh() }
    }

    private fun loadMore() {
        // A previous page shorter than LIST_LIMIT leaves the count below the skip plus the limit,
        // so paging stops. For example, with skip 20 and 35 items, nothing is requested.
        if (mIsLoading || mAdapter.getDataCount() < LIST_SKIP + LIST_LIMIT) {
            return
        }

        LIST_SKIP += LIST_LIMIT
        getList()
    }

    private fun refresh() {
        view!!.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setRefreshing(true)
        getList(true)
    }

    override fun onResume() {
        super.onResume()

        // Set only by a successful response, so each resume retries the first load until one
        // succeeds.
        if (!mIsLoaded) {
            AsyncTimer {
                getList(true)
            }
        }
    }

    fun getList(isClear: Boolean = false, isRefresh: Boolean = false) {
        if (mContext.isFinishing) {
            return
        }

        if (mIsLoading) {
            return
        }
        mIsLoading = true

        // A clearing load starts again from the first page and from rank 1.
        if (isClear) {
            LIST_SKIP = 0
            mRank = 1
            mLastSize = 0
            mCutline = -1
            mNextMonth = 0
            mIsCutting = false
        }

        // The type is sent as the enum's ordinal, so the order of the RankPeriod constants matters
        // to the request.
        val rankReq = RequestClapRankData(type = mType.ordinal,
                skip = LIST_SKIP,
                limit = LIST_LIMIT,
                index = mIndex,
                update = isRefresh)

        LoadingDialog.show(mContext)
        ApiClient.with()?.getClapRankList(rankReq)?.enqueue(ClapRankCallback(isClear, this, mContext))
    }

    private class ClapRankCallback(val bClear: Boolean,
                                   private val fragment: ClapRankListFragment,
                                   context: AnimatedActivity) : ApiCallback<ClapRankRootData>(context, true) {
        override fun onResponse(success: Boolean, data: ClapRankRootData?, message: String?) {
            LoadingDialog.hide()
            // A clearing load empties the adapter even when the request fails, which leaves the
            // empty view showing.
            if (bClear)
                fragment.mAdapter.clear()
            if (success) {
                if (data != null) {
                    val newData: List<ClapRankData> = data.data

                    if (bClear) {
                        // A positive cut size from the arguments overrides the server's cut when
                        // entries are marked, but the adapter still gets the server's value.
                        fragment.mCutline = if (fragment.mCutSize > 0) fragment.mCutSize else data.cut
                        fragment.mNextMonth = data.nt
                        fragment.mAdapter.CUTLINE_INDEX = data.cut
                    }

                    if (newData.isNotEmpty()) {
                        newData.forEach {
                            // entries with equal clap count share a rank
                            if (it.clap < fragment.mLastSize) {
                                // Only monthly lists with cut enabled are marked. With cutline 3,
                                // the entry whose lower clap count would move the rank from 3 to 4
                                // is marked and gets the next-month value. If a zero-clap entry
                                // drops in rank before that, it is marked instead.
                                if (fragment.mCut
                                        && fragment.mType == RankPeriod.MONTHLY
                                        && ((fragment.mRank == fragment.mCutline)
                                                || (it.clap < 1 && !fragment.mIsCutting))) {
                                    fragment.mIsCutting = true
                                    it.cut = true
                                    it.month = fragment.mNextMonth
                                }
                                fragment.mRank++
                            }
                            it.rank = fragment.mRank
                            fragment.mLastSize = it.clap
                        }
                        fragment.mAdapter.addAll(newData)
                        // True is passed for a page shorter than the limit, which is also the case
                        // where loadMore stops requesting.
                        fragment.mAdapter.setLoadMoreLoading(newData.size < fragment.LIST_LIMIT)
                    }
                }
                fragment.mIsLoaded = true
            }
            fragment.mAdapter.notifyDataSetChanged()

            //empty view
            fragment.view?.findViewById<View>(ViewIds.layout_empty)?.visibility = if (fragment.mAdapter.itemCount >= 1) View.GONE else View.VISIBLE

            // The loading overlay fades out over 200 ms and is then removed from layout.
            if (fragment.view?.findViewById<View>(ViewIds.layout_loading)?.visibility == View.VISIBLE)
                fragment.view?.findViewById<View>(ViewIds.layout_loading)?.animate()?.setDuration(200)?.alpha(0F)?.withEndAction {
                    fragment.view?.findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
                }

            fragment.view?.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setRefreshing(false)
            // Cleared last, so a new getList can start only after this response has been fully
            // applied.
            fragment.mIsLoading = false
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(type: RankPeriod, index: String, code: String, cut: Boolean = false, cutSize: Int = 0) = ClapRankListFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ExtraKeys.CUT, cut)
                putSerializable(ExtraKeys.TYPE, type)
                putString(ExtraKeys.INDEX, index)
                putString(ExtraKeys.CODE, code)
                putInt(ExtraKeys.CUT_SIZE, cutSize)
            }
        }
    }
}
