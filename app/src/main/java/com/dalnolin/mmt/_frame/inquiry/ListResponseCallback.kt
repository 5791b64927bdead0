/*
 * Handles the response to InquiryActivity.getList and reads and changes the activity's adapter and
 * fields directly. After a successful cleared load it first drops the old rows. On success it then
 * appends the page, passes to setLoadMoreLoading whether the page came back short of LIST_LIMIT,
 * may show a one-time waiting notice, and can scroll to the newest message. Whatever the outcome,
 * it updates the empty view, fades out the loading layout, and releases mIsLoading and the swipe
 * spinner.
 */
package com.dalnolin.mmt._frame.inquiry

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.base.AnimatedActivity
import app.dialog.ToastManager
import app.util.scrolltoListTop
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.InquiryData
import app.loading.LoadingDialog

/**
 * bClear and bScrollReply carry getList's arguments through to the response.
 */
class ListResponseCallback(
    private val bClear: Boolean,
    private val activity: InquiryActivity,
    private val bScrollReply: Boolean,
    context: AnimatedActivity,
) : ApiCallback<List<InquiryData>?>(context, true) {
    override fun onResponse(
        success: Boolean,
        data: List<InquiryData>?,
        ex: String?,
    ) {
        LoadingDialog.hide()
        // On a refresh the old rows and the paging offset are dropped only once the reload has
        // succeeded, so a failed reload keeps the rows and pages on after them.
        if (bClear && success) {
            activity.LIST_SKIP = 0
            activity.mAdapter.clear()
            activity.mAdapter.notifyDataSetChanged()
        }

        if (success) data?.let {
            activity.mAdapter.addAll(it)
            activity.mAdapter.notifyDataSetChanged()
            // A page shorter than LIST_LIMIT passes true; for example, 5 rows with a limit of 20.
            activity.mAdapter.setLoadMoreLoading(it.size < activity.LIST_LIMIT)

            // Show the waiting-for-reply notice once while the newest message has no reply
            if (activity.mIsFirstMessage && bClear) {
                // Here first() is the newest row, because a cleared load holds only the page
                // fetched from offset 0.
                if (activity.mAdapter.dataList.isNotEmpty() && activity.mAdapter.dataList.first().reply.not()) {
                    activity.mIsFirstMessage = false
                    ToastManager.show(
                        activity.mContext,
                        activity.mContext.getString(R.string.msg_inquiry_waiting)
                    )
                }
            }

            //가장 최신글 가리키기.
            if (bScrollReply) activity.findViewById<RecyclerView>(R.id.list).scrolltoListTop(100)
        }

        activity.findViewById<View?>(R.id.layout_empty)
            ?.apply { visibility = if (activity.mAdapter.itemCount < 1) View.VISIBLE else View.GONE }

        //Loading Layout
        if (
            activity.findViewById<View?>(R.id.layout_loading).let {
                it != null && it.visibility == View.VISIBLE
            })
            // The fade runs only while the loading layout is visible. The end action then sets it
            // to GONE, so the transparent view stops taking space.
            activity.findViewById<View>(R.id.layout_loading)
                ?.animate()
                ?.setDuration(150)
                ?.alpha(0f)
                ?.withEndAction { hideLoadingLayout(activity) }

        // Cleared on failure too. Otherwise every later getList, write and receivedNewMessage
        // would return at their guards.
        activity.mIsLoading = false
        activity.findViewById<CustomSwipeRefreshLayout?>(R.id.swipe)?.let { it.isRefreshing = false }
    }


    /** Hide loading layout */
    private fun hideLoadingLayout(activity: InquiryActivity) {
        activity.findViewById<View?>(R.id.layout_loading)?.visibility = View.GONE
    }
}
