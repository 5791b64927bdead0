/*
 * Shows a paged list of private users fetched from the server. Resuming the screen or pulling to
 * refresh reloads it from offset zero. Scrolling to the bottom moves LIST_SKIP forward by
 * LIST_LIMIT and asks for the next page. Each request is enqueued with a UserPrivateListCallback,
 * which fills mAdapter and then clears mIsLoading. Because of that flag, only one request runs at
 * a time.
 */
package com.dalnolin.mmt._frame.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.base.AnimatedActivity
import app.constants.AppConstants
import app.loading.LoadingDialog
import app.constants.RequestCodes
import com.dalnolin.mmt.R.id as ViewIds
import app.user.adapter.UserPrivateAdapter
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.RequestSkipLimit

class UserPrivateListActivity : AnimatedActivity(R.layout.activity_default_list) {

    private fun onCloseClicked(v: View) {
        finish()
    }

    /**
     * Offset of the page to request next. It is reset to zero whenever the list is cleared.
     */
    var LIST_SKIP = 0
    /**
     * Page size, which the callback also reads to tell whether a page was the last one.
     */
    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT

    override fun initActivity(savedInstanceState: Bundle?) {

        findViewById<TextView>(ViewIds.tv_title).text = getString(R.string.title_private_users)

        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener {
            onCloseClicked(it)
        }

        mAdapter = UserPrivateAdapter(mContext)
        findViewById<RecyclerView>(ViewIds.list).adapter = mAdapter
        findViewById<RecyclerView>(ViewIds.list).itemAnimator = null
        val mLayoutManager = findViewById<RecyclerView>(ViewIds.list).layoutManager as LinearLayoutManager
        mAdapter.addBottomLoadMore(findViewById<RecyclerView>(ViewIds.list), mLayoutManager) { loadNextPage() }

        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener { onRefresh() }
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the first page on every resume, including the first one after initActivity.
        getList(true)
    }

    private fun loadNextPage() {
        // Advances only when no request is in flight and the adapter already holds at least the
        // current offset. For example, with skip 20, limit 20 and 40 items loaded, skip becomes
        // 40.
        if (!mIsLoading && mAdapter.dataCount >= LIST_SKIP) {
            LIST_SKIP += LIST_LIMIT
            getList(false)
        }
    }

    private fun onRefresh() {
        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.let {
            it.isRefreshing = true
        }
        getList(true)
    }

    fun getList(clearList: Boolean = false) {
        if (isFinishing) return
        // The flag stays true until the callback resets it, so scroll or refresh events arriving
        // meanwhile are dropped.
        if (mIsLoading == true) return
        mIsLoading = true
        if (clearList) LIST_SKIP = 0
        LoadingDialog.show(mContext)
        val requestSkipLimit = RequestSkipLimit(LIST_SKIP, LIST_LIMIT)
        ApiClient.with()?.let {
            it.getBoardPrivateUserList(requestSkipLimit)?.let { call ->
                call.enqueue(UserPrivateListCallback(clearList, this, mContext))
            }
        }
    }

    companion object {
        fun open(context: AnimatedActivity) {
            val nextIntent = Bundle()
            val intent = Intent(context, UserPrivateListActivity::class.java)
            intent.putExtras(nextIntent)
            // The extras bundle is empty, and the screen is started for a result under
            // RequestCodes.REQUEST.
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    /**
     * Assigned in initActivity and accessed directly by the callback.
     */
    lateinit var mAdapter: UserPrivateAdapter

}
