/*
 * Applies one page of private-user results to the list screen. It hides the loading dialog,
 * optionally empties the adapter, appends the page and tells the adapter whether another page may
 * exist. It then shows the empty view when no items remain, fades out the loading overlay, stops
 * the refresh spinner and finally clears the activity's loading flag.
 */
package com.dalnolin.mmt._frame.user

import android.view.View
import app.api.ApiCallback
import app.base.AnimatedActivity
import app.loading.LoadingDialog
import com.dalnolin.mmt.R.id as ViewIds
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.UserPrivateData

class UserPrivateListCallback(
    private val clear: Boolean,
    private val activity: UserPrivateListActivity,
    context: AnimatedActivity
) : ApiCallback<List<UserPrivateData>>(context, true) {

    override fun onResponse(success: Boolean, list: List<UserPrivateData>?, msg: String?) {

        LoadingDialog.hide()

        // The clear happens even when the request failed, so a failed refresh leaves the list
        // empty.
        if (clear == true) activity.mAdapter.clear()
        if (success == true && list != null) {
            activity.mAdapter.addAll(list)
            // The flag passed is true when the page is shorter than the limit, for example 7 items
            // with limit 20.
            activity.mAdapter.setLoadMoreLoading(list.size < activity.LIST_LIMIT)
        }

        activity.mAdapter.notifyDataSetChanged()

        val layoutEmpty = activity.findViewById<View>(ViewIds.layout_empty)
        if (layoutEmpty != null) {
            // The empty layout shows only when the adapter has zero items.
            layoutEmpty.visibility = if (activity.mAdapter.itemCount >= 1) View.GONE else View.VISIBLE
        }

        val layoutLoading = activity.findViewById<View>(ViewIds.layout_loading)
        if (layoutLoading != null) {
            if (layoutLoading.visibility == View.VISIBLE) {
                // The overlay fades over 150 ms and is set to GONE at the end, but only if it was
                // visible.
                layoutLoading.animate().setDuration(150L).alpha(0f).withEndAction {
                    hideLoadingView(activity)
                }
            }
        }

        val swipe = activity.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)
        swipe?.let { it.isRefreshing = false }
        // Reset last, so the next getList can start only after the screen is updated.
        activity.mIsLoading = false
    }

    private fun hideLoadingView(activity: UserPrivateListActivity) {
        val layoutLoading = activity.findViewById<View>(ViewIds.layout_loading)
        if (layoutLoading != null) layoutLoading.visibility = View.GONE
    }

}
