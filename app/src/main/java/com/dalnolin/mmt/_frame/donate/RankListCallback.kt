/*
 * Applies one page of the donation ranking to DonateRankActivity. It clears the adapter on a full
 * reload, assigns ranks, appends the rows, toggles the empty view and fades out the loading
 * overlay. As its last step it releases the activity's mIsLoading flag, so the next page or
 * refresh can start.
 */
package com.dalnolin.mmt._frame.donate

import android.view.View
import app.api.ApiCallback
import app.base.AnimatedActivity
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.VoteRankData
import com.dalnolin.mmt.R.id as ViewIds
import app.loading.LoadingDialog

class RankListCallback(
    private val clear: Boolean,
    private val activity: DonateRankActivity,
    context: AnimatedActivity
) : ApiCallback<List<VoteRankData>>(context, true) {

    companion object {
        private fun hideLoadingView(activity: DonateRankActivity) {
            activity.findViewById<View?>(ViewIds.layout_loading)?.visibility = View.GONE
        }
    }

    override fun onResponse(
        success: Boolean,
        data: List<VoteRankData>?,
        msg: String?
    ) {
        LoadingDialog.hide()

        if (clear) activity.mAdapter.clear()

        if (success) {
            if (data != null && data.isNotEmpty()) {
                // 같은 후원액이면 같은 순위를 유지한다
                for (item in data) {
                    // Equal totals share a rank, and the next lower total adds just one. Totals
                    // 500, 500 and 300 get ranks 1, 1 and 2, and this state carries over into the
                    // next page.
                    if (item.total < activity.mLastSize) {
                        activity.mRank++
                    }
                    item.rank = activity.mRank
                    activity.mLastSize = item.total
                }
                activity.mAdapter.addAll(data)
                // Passes true when the page came back shorter than LIST_LIMIT, which marks the
                // last page.
                activity.mAdapter.setLoadMoreLoading(data.size < activity.LIST_LIMIT)
            }
        }

        activity.mAdapter.notifyDataSetChanged()

        activity.findViewById<View?>(ViewIds.layout_empty)?.visibility =
            if (activity.mAdapter.itemCount < 1) View.VISIBLE else View.GONE

        // Fades the overlay out over 150 ms and sets it to GONE only after the fade ends.
        if (activity.findViewById<View?>(ViewIds.layout_loading)?.visibility == View.VISIBLE) {
            activity.findViewById<View?>(ViewIds.layout_loading)?.animate()?.apply {
                duration = 150
                alpha(0f)
                withEndAction {
                    hideLoadingView(activity)
                }
            }
        }

        activity.findViewById<CustomSwipeRefreshLayout?>(ViewIds.swipe)?.isRefreshing = false

        activity.mIsLoading = false
    }
}
