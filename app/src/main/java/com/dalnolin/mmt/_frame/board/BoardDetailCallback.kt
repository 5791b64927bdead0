/*
 * Applies a board detail response to BoardDetailActivity, writing straight into its adapter, list
 * and views. The flags given at construction decide whether the list is rebuilt from empty and
 * whether it then scrolls to the replies. The activity's mIsLoading is cleared last so the next
 * load can start.
 */
package com.dalnolin.mmt._frame.board

import android.view.View
import app.api.ApiCallback
import app.base.AnimatedActivity
import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.BoardDetailData
import kotlinx.android.synthetic.main.activity_board_detail.*
import app.loading.LoadingDialog
import app.util.scrolltoItemPositionTop

// Fills the detail list with the loaded post and its replies, then resets the loading views
internal class BoardDetailCallback(
    private val bClear: Boolean,
    private val activity: BoardDetailActivity,
    private val bScrollReply: Boolean,
    context : AnimatedActivity) : ApiCallback<BoardDetailData?>(context, true) {

    override fun onResponse(success: Boolean, data: BoardDetailData?, msg: String?) {

        LoadingDialog.hide()


        // The clear runs before the success check, so a failed clearing load leaves the list empty
        // and the empty view shows.
        if (bClear) {
            activity.mAdapter.clear()
            activity.mAdapter.notifyDataSetChanged()
        }

        if (success && data != null) {

            val items: ArrayList<Any> = ArrayList<Any>()

            // The post heads the list once: a later page adds only its replies.
            if (bClear) data.contents?.let {
                items.add(it)
            }

            data.reply?.let {
                items.addAll(it)
                // A reply page shorter than LIST_LIMIT passes true here, for example 7 replies
                // with a limit of 20.
                activity.mAdapter.setLoadMoreLoading(it.size < activity.LIST_LIMIT)
            }

            activity.mAdapter.addAll(items)
            activity.mAdapter.notifyDataSetChanged()


            if (bScrollReply) {
                // Position 1 is the first reply, because the post sits at position 0 after a
                // clearing load.
                scrolltoItemPositionTop(activity.list, 1, 0)
            }

        }


        activity.findViewById<View>(R.id.layout_empty)?.visibility =
            if (activity.mAdapter.itemCount < 1) View.VISIBLE else View.GONE


        if (activity.findViewById<View>(R.id.layout_loading)?.getVisibility() == View.VISIBLE) {
            activity.findViewById<View>(R.id.layout_loading)?.animate()?.setDuration(150L)?.alpha(0f)
                ?.withEndAction { activity.findViewById<View>(R.id.layout_loading)?.visibility = View.GONE }
        }

        activity.swipe?.setRefreshing(false)

        activity.mIsLoading = false
    }

}
