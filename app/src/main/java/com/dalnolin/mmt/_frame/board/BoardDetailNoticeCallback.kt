/*
 * Handles the board detail reply for BoardDetailNoticeActivity by filling its adapter and then
 * taking down each loading indicator. It works directly on the activity's public fields and views.
 */
package com.dalnolin.mmt._frame.board

import android.view.View
import app.api.ApiCallback
import app.base.AnimatedActivity
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.BoardDetailData
import app.loading.LoadingDialog
import com.dalnolin.mmt.R.id as ViewIds

class BoardDetailNoticeCallback(private val bClear: Boolean, private val activity: BoardDetailNoticeActivity, context: AnimatedActivity) : ApiCallback<BoardDetailData>(context, true) {
    override fun onResponse(success: Boolean, data: BoardDetailData?, message: String?) {
        LoadingDialog.hide()
        // Clearing happens before the success check, so a failed reply on a clearing load leaves
        // the list empty.
        if (bClear) {
            activity.mAdapter.clear()
        }

        if (success) {
            if (data != null) {
                data.contents?.let { activity.mAdapter.add(it) }
            }
        }

        activity.mAdapter.notifyDataSetChanged()
        // The loading overlay fades to transparent over 150 ms and is then set to GONE, so it no
        // longer covers the list.
        if (activity.findViewById<View>(ViewIds.layout_loading)?.visibility == View.VISIBLE) {
            activity.findViewById<View>(ViewIds.layout_loading)?.animate()?.setDuration(150)?.alpha(0f)?.withEndAction { hideLoading(activity) }
        }
        activity.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false

        // This runs last, after the views are updated, and from then on getData accepts the next
        // request.
        activity.mIsLoading = false
    }

    private fun hideLoading(activity: AnimatedActivity) {
        activity.findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
    }

}
