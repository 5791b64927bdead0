/*
 * Shows a paged list of users ranked by clap count, with pull-to-refresh and a bottom load-more
 * trigger. newInstance stores the period, target-user kind, index and code as arguments, and
 * initLayout reads them back and wires up the adapter. getList sends a request from the current
 * offset, and RankListCallback appends the rows, assigns ranks and clears mIsLoading. getList
 * refuses to start while that flag is set. onResume starts a refreshing load until a successful
 * response sets mIsLoaded.
 */
package app.norlafen

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.fragment.BaseListFragment
import app.constants.AppConstants
import com.dalnolin.mmt.R.id.layout_empty
import com.dalnolin.mmt.R.id.layout_loading
import com.dalnolin.mmt.R.id.list
import com.dalnolin.mmt.R.id.swipe
import app.loading.LoadingDialog
import app.constants.ExtraKeys
import app.rank.RankPeriod
import app.model.TargetUser
import app.ranking.adapter.UserRankAdapter
import app.util.AsyncTimer
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.ClapRankUserData
import com.dalnolin.mmt.network.model.RequestClapRankData

class ClapRankFragment : BaseListFragment() {

    lateinit var mAdapter: UserRankAdapter
    /**
     * Server offset; a refresh resets it to 0 and loadNextPage adds LIST_LIMIT to it.
     */
    var LIST_SKIP = 0
    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT
    var mIsLoading = false
    /**
     * Rank counter kept across pages, so tied clap counts keep one rank over a page boundary.
     */
    var mRank = 0
    /**
     * Clap count of the last ranked row; a refresh sets it to -1 so the first row with claps is
     * never below it and keeps rank 1.
     */
    var mLastSize = 0L


    lateinit var mIndex: String
    lateinit var mCode: String

    lateinit var mType: RankPeriod
    lateinit var mTypeUser: TargetUser

    /**
     * Set only on a successful response; until then every onResume reloads.
     */
    var mIsLoaded = false

    init {
        setLayout(R.layout.fragment_default_list)
    }

    /**
     * Advances the offset only once the adapter holds at least LIST_SKIP + LIST_LIMIT rows. With a limit of 20,
     * 20 loaded rows move the skip from 0 to 20.
     */
    private fun loadNextPage() {
        // Stops the offset from being advanced twice while one page is still loading.
        if (mIsLoading)
            return
        if(mAdapter.dataCount >= LIST_SKIP + LIST_LIMIT) {
            LIST_SKIP += LIST_LIMIT
            getList()
        }
    }

    private fun refreshList() {
        view?.findViewById<CustomSwipeRefreshLayout>(swipe)?.isRefreshing = true

        getList(true)
    }

    fun getList(refresh: Boolean = false, onlyFollow: Boolean = false) {
        // No request is started for an activity that is finishing.
        if (mContext.isFinishing)
            return
        if (mIsLoading)
            return

        mIsLoading = true

        // A refresh restarts the offset and the rank numbering together, so ranks begin at 1
        // again.
        if (refresh) {
            LIST_SKIP = 0

            mRank = 1
            mLastSize = -1L
        }

        // Enum ordinals go to the server, so reordering the RankPeriod or TargetUser constants
        // changes what is requested.
        val data = RequestClapRankData(mType.ordinal, mTypeUser.ordinal, mCode, onlyFollow, LIST_SKIP, LIST_LIMIT, mIndex)

        LoadingDialog.show(mContext)

        // The refresh flag travels with the callback, so old rows are removed only when the
        // response arrives.
        ApiClient.with()?.getClapRankUserList(data)?.enqueue(RankListCallback(refresh, this, mContext))
    }

    override fun initLayout() {
        arguments?.let {
            // The !! throws if CODE or INDEX is absent; newInstance always puts both.
            mCode = it.getString(ExtraKeys.CODE)!!

            mIndex = it.getString(ExtraKeys.INDEX)!!

            mType = it.getSerializable(ExtraKeys.TYPE) as RankPeriod
            mTypeUser = it.getSerializable(ExtraKeys.TYPE_USER) as TargetUser
        }

        mAdapter = UserRankAdapter(mContext,   { })

        view!!.findViewById<RecyclerView>(list).adapter = mAdapter
        view!!.findViewById<RecyclerView>(list).itemAnimator = null

        // Reaching the bottom of the list calls loadNextPage, which fetches more only when the
        // current page was full.
        mAdapter.addBottomLoadMore(view!!.findViewById(list), view!!.findViewById<RecyclerView>(list).layoutManager as LinearLayoutManager) { loadNextPage() }
        view!!.findViewById<CustomSwipeRefreshLayout>(swipe)?.setOnRefreshListener { refreshList() }
    }

    override fun onResume() {
        super.onResume()

        if (!mIsLoaded)
            AsyncTimer { getList(true) }
    }

    class RankListCallback(private val clear: Boolean, private val fragment: ClapRankFragment, mActivity: AnimatedActivity) : ApiCallback<List<ClapRankUserData>>(mActivity, true) {
        private fun hideLoadingView(fragment: ClapRankFragment) {
            val layoutLoading = fragment.view?.findViewById<View>(layout_loading)

            layoutLoading?.let {
                it.visibility = View.GONE
            }
        }

        override fun onResponse(result: Boolean, data: List<ClapRankUserData>?, message: String?) {
            LoadingDialog.hide()

            // Clearing happens before the result is checked, so a failed refresh leaves the list
            // empty.
            if (clear) {
                fragment.mAdapter.clear()
                fragment.mAdapter.notifyDataSetChanged()
            }

            if (result) {
                if (data != null) {
                    if(data.size > 0) {
                        // users without claps get no rank; equal clap counts share a rank
                        for (row in data) {
                           // Example: starting at rank 1 and last count -1, claps 10, 10, 7, 0 get
                           // ranks 1, 1, 2, -1. The rank rises only when the count drops below the
                           // previous ranked row.
                           if (row.clap < 1L)
                                row.rank = -1
                            else {
                                if (row.clap < fragment.mLastSize) {
                                    fragment.mRank++
                                }
                                row.rank = fragment.mRank

                                fragment.mLastSize = row.clap
                            }
                        }

                        fragment.mAdapter.addAll(data)

                        // Passes true when the page is shorter than LIST_LIMIT, which marks the
                        // last page.
                        fragment.mAdapter.setLoadMoreLoading(data.size < fragment.LIST_LIMIT)
                    }

                    fragment.mAdapter.notifyDataSetChanged()
                }

                fragment.mIsLoaded = true
            }

            // The empty view depends on the adapter's total item count, not on this page alone.
            fragment.view?.findViewById<View>(layout_empty)?.visibility = if (fragment.mAdapter.itemCount < 1) View.VISIBLE else View.GONE

            val layoutLoading = fragment.view?.findViewById<View>(layout_loading)

            // The overlay fades out over 150 ms and is then set to GONE.
            if (layoutLoading?.visibility == View.VISIBLE) {
                layoutLoading.animate()
                    .setDuration(150L)
                    .alpha(0F)
                    .withEndAction({ hideLoadingView(fragment) })

            }

            fragment.view?.findViewById<CustomSwipeRefreshLayout>(swipe)?.isRefreshing = false

            // Clearing the guard last lets the next page or a refresh run once this response is
            // fully handled.
            fragment.mIsLoading = false
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(type: RankPeriod, type_user: TargetUser, index: String, code: String): ClapRankFragment {
            val fragment = ClapRankFragment()
            // initLayout reads this bundle back with the same ExtraKeys.
            val args = Bundle()
            args.putSerializable(ExtraKeys.TYPE, type)
            args.putSerializable(ExtraKeys.TYPE_USER, type_user)
            args.putString(ExtraKeys.INDEX, index)
            args.putString(ExtraKeys.CODE, code)

            fragment.arguments = args

            return fragment
        }
    }
}
