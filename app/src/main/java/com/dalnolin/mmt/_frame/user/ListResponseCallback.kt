/*
 * Handles one page of the user-artist rank request and updates the activity's screen from it. For
 * a refresh it empties the adapter first, appends any successful result, then shows or hides the
 * empty view, fades out the loading layout, stops the swipe spinner and clears the activity's
 * loading flag so getList can send again.
 */
package com.dalnolin.mmt._frame.user

import android.view.View
import app.api.ApiCallback
import app.base.AnimatedActivity
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.UserArtistData
import app.loading.LoadingDialog
import com.dalnolin.mmt.R.id as ViewIds

class ListResponseCallback(private val clearList:Boolean,
                           private val activity: UserArtistRankActivity, context: AnimatedActivity) : ApiCallback<List<UserArtistData>>(context, true) {

    override fun onResponse(success: Boolean, result: List<UserArtistData>?, data: String?) {
        LoadingDialog.hide()
        // clearList is the refresh flag from getList, so a reload replaces the list rather than
        // appending; it clears even when the request failed.
        if(clearList) {
            activity.mAdapter.clear()
        }

        if(success && result != null) {
            activity.mAdapter.addAll(result)
            // With LIST_LIMIT 20, a page of 7 passes true and a page of 20 passes false.
            activity.mAdapter.setLoadMoreLoading(result.size < activity.LIST_LIMIT)
        }

        activity.mAdapter.notifyDataSetChanged()

        activity.findViewById<View>(ViewIds.layout_empty)?.also {
            it.visibility = if(activity.mAdapter.itemCount >= 1) View.GONE else View.VISIBLE
        }

        activity.findViewById<View>(ViewIds.layout_loading)?.also {
            // Only a loading layout that is still visible is faded over 150 ms and then set to
            // GONE.
            if(it.visibility == View.VISIBLE) {
                activity.findViewById<View>(ViewIds.layout_loading)?.also { view ->
                    view.animate()?.also { anim ->
                        anim.duration = 150
                        anim.alpha(0.0f)
                        anim.withEndAction {
                            activity.findViewById<View>(ViewIds.layout_loading)?.also { loadingView ->
                                loadingView.visibility = View.GONE
                            }
                        }
                    }
                }

            }
        }

        activity.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.also {
            it.isRefreshing = false
        }

        activity.mIsLoading = false
    }
}
