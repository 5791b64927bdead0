/*
 * Shows one board entry, fetched by the id and title that open puts in the extras, as a
 * swipe-refreshable list. initActivity reads both values, wires the close button, list and refresh
 * gesture, then loads with getList(true). getList allows one request at a time through the
 * inherited mIsLoading flag. Its callback clears the adapter, adds the single returned object,
 * switches the empty view, fades out the loading overlay and stops the spinner.
 * onSaveInstanceState writes the same two keys that initActivity reads back.
 */
package com.dalnolin.mmt._frame.board

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.obroren.ObroRenAdapter
import app.base.AnimatedActivity
import app.constants.ExtraKeys
import app.constants.RequestCodes
import com.dalnolin.mmt.R.id as ViewIds
import app.loading.LoadingDialog
import app.util2.BundleUtils
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.BoardArtistPictureData
import com.dalnolin.mmt.network.model.ResponseObjectId

class BoardObroRenDetailActivity : AnimatedActivity(R.layout.activity_board_artist_banner_detail) {
    var mTID: String = ""
    var mTitle: String = ""

    lateinit var mAdapter: ObroRenAdapter

    companion object {
        /**
         * Null tid or title values are stored as they are; initActivity turns a missing value into
         * an empty string.
         */
        fun open(context: AnimatedActivity, tid: String?, title: String?) {
            val bundle = Bundle()
            bundle.putString(ExtraKeys.TID, tid)
            bundle.putString(ExtraKeys.TITLE, title)

            val intent = Intent(context, BoardObroRenDetailActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    override fun initActivity(bundle: Bundle?) {
        // Falls back to "" so mTID is never null; getList sends whatever is stored here, an empty
        // id included.
        mTID = BundleUtils.getString(this, bundle, ExtraKeys.TID) ?: ""
        mTitle = BundleUtils.getString(this, bundle, ExtraKeys.TITLE) ?: ""

        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener { v -> this.onCloseClicked(v) }
        findViewById<TextView>(ViewIds.tv_title).text = mTitle

        /**
         * List
         */
        mAdapter = ObroRenAdapter(mContext)
        findViewById<RecyclerView>(ViewIds.list).adapter = mAdapter
        // With no item animator, the full notifyDataSetChanged calls in getList redraw the list
        // without change animations.
        findViewById<RecyclerView>(ViewIds.list).itemAnimator = null
        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.let {
            it.setOnRefreshListener { this.onRefreshRequested() }
        }

        getList(true)
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    private fun onRefreshRequested() {
        val swipeRefreshLayout = findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)
        // The spinner is switched on here and only switched off at the end of the getList
        // callback.
        swipeRefreshLayout?.isRefreshing = true
        getList(true)
    }

    fun getList(bClear: Boolean = true) {
        if(isFinishing) {
            return
        }
        // A call made while a request is pending is dropped, e.g. pulling to refresh during the
        // first load leaves the spinner on until that first response arrives.
        if(mIsLoading) {
            return
        }
        mIsLoading = true

        val param = ResponseObjectId(mTID)
        LoadingDialog.show(mContext)

        ApiClient.with()?.getBoardObroRenDetail(param)?.enqueue(object : ApiCallback<BoardArtistPictureData>(mContext, true) {
            override fun onResponse(bSuccess: Boolean, data: BoardArtistPictureData?, errmsg: String?) {
                LoadingDialog.hide()
                // Clearing happens before the success check, so a failed refresh leaves the list
                // empty and the empty view showing.
                if(bClear) {
                    mAdapter.clear()
                    mAdapter.notifyDataSetChanged()
                }
                if(bSuccess && data != null) {
                    // The response is one object, so each successful load leaves exactly one item
                    // after a clear.
                    mAdapter.add(data)
                    mAdapter.notifyDataSetChanged()
                }
                findViewById<View>(ViewIds.layout_empty)?.let { it.visibility = if(mAdapter.itemCount < 1) { View.VISIBLE } else { View.GONE } }

                findViewById<View>(ViewIds.layout_loading)?.let {
                    // The overlay fades over 150 ms and is set to GONE only when the fade ends,
                    // and only if it was still visible.
                    if (it.visibility == View.VISIBLE) {
                        it.animate()
                            ?.setDuration(150)
                            ?.alpha(0f)
                            ?.withEndAction(object : Runnable {
                                override fun run() {
                                    findViewById<View>(ViewIds.layout_loading)?.let {
                                        it.visibility = View.GONE
                                    }
                                }
                            })
                    }
                }

                findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false
                // Reset last, after all view updates, so the next getList call is accepted.
                mIsLoading = false
            }
        })
    }




    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same keys open uses, so a recreated activity restores the id and title
        // through initActivity.
        outState.putString(ExtraKeys.TID, mTID)
        outState.putString(ExtraKeys.TITLE, mTitle)
    }
}
