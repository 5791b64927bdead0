/*
 * Shows a ranked, paged list of private leaders and lets the user join or leave it. getList sends
 * a skip/limit request, and ListCallback assigns ranks that carry across pages through mRank and
 * mLastSize, fills the adapter and clears the loading flag that getList set. Refresh, resume, the
 * bottom load-more trigger, like events from EventBus and join or leave confirmations all go
 * through getList. JOINED_LEADER comes from the launch extras or saved state and, through
 * updateButton, decides whether the request button offers joining or cancelling. Each of those
 * paths is a confirm dialog, an API call, then a second dialog whose Yes flips the flag and
 * reloads.
 */
package com.dalnolin.mmt._frame.user

import app.user.adapter.LeaderListAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.RequestSkipLimit
import com.dalnolin.mmt.network.model.UserPrivateData
import app.constants.AppConstants
import app.dialog2.MessageBox
import okhttp3.ResponseBody
import app.util2.BundleUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.loading.LoadingDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.constants.ExtraKeys
import app.event.LeaderLikeEvent
import app.constants.RequestCodes
import app.util.setClickAnimationListener
import app.util.tintColor
import com.dalnolin.mmt.R.id as ViewIds

class UserPrivateLeaderActivity : AnimatedActivity(R.layout.activity_board_private_leader) {
    /**
     * Whether the user is in the leader list; written back by the join and cancel confirmations
     * and saved across recreation under ExtraKeys.DATA.
     */
    var JOINED_LEADER: Boolean = false

    lateinit var mAdapter: LeaderListAdapter

    /**
     * Offset of the next page request; reset to 0 on every cleared load and raised by LIST_LIMIT
     * in loadNextPage.
     */
    var LIST_SKIP = 0
    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT
    /**
     * Total of the last ranked entry, compared with the next entry's total to decide whether the
     * rank goes up.
     */
    var mLastSize = 0L
    var mRank = 0

    override fun initActivity(savedInstanceState: Bundle?) {
        // Registration here is undone in onDestroy; without that pairing the bus would keep
        // delivering like events to a destroyed activity.
        EventBus.getDefault().register(this)

        // Reads the same key that onSaveInstanceState writes and that open puts into the launch
        // extras.
        JOINED_LEADER = BundleUtils.getBoolean(this, savedInstanceState, ExtraKeys.DATA)

        findViewById<TextView>(ViewIds.tv_title).text = getString(R.string.title_private_leader)
        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener { v -> onCloseClick(v) }

        mAdapter = LeaderListAdapter(mContext)
        findViewById<RecyclerView>(ViewIds.list).adapter = mAdapter
        findViewById<RecyclerView>(ViewIds.list).itemAnimator = null

        // When the list scrolls to its bottom, the adapter calls loadNextPage, which decides
        // whether another page is due.
        mAdapter.addBottomLoadMore(
            findViewById(ViewIds.list),
            findViewById<RecyclerView>(ViewIds.list).layoutManager as LinearLayoutManager
        ) { loadNextPage() }

        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener { onRefresh() }

        updateButton()
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()

        // Reloads from the first page on every resume, so returning from another screen shows
        // fresh totals and ranks.
        CoroutineScope(Dispatchers.Main).launch {
            getList(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(ExtraKeys.DATA, JOINED_LEADER)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateBoardLeaderLike(data: LeaderLikeEvent) {
        // Matches the liked entry by seq and patches its total in place; an entry not on screen
        // falls through to a full reload instead.
        val obj = mAdapter.dataList.find { it.seq == data.obj.seq }
        if (obj != null) {
            obj.total = data.obj.value
            mAdapter.notifyDataSetChanged()
            findViewById<View>(ViewIds.layout_empty)?.visibility =
                if (mAdapter.itemCount >= 1) View.GONE else View.VISIBLE
        } else {
            getList(true)
        }
    }

    fun getList(bClear: Boolean = false) {
        // Only one request runs at a time; mIsLoading is cleared at the end of
        // ListCallback.onResponse.
        if (isFinishing) return
        if (mIsLoading) return

        mIsLoading = true

        // These are the seeds of the ranking loop in ListCallback; they are reset when the list
        // is cleared, so that a later page goes on with the ranks of the one before.
        if (bClear) {
            mRank = 1
            mLastSize = -1L
            LIST_SKIP = 0
        }

        // Hidden again as the first step of ListCallback.onResponse.
        LoadingDialog.show(mContext)

        val request = RequestSkipLimit(LIST_SKIP, LIST_LIMIT)
        val call = ApiClient.with()?.getBoardPrivateLeaderList(request)
        call?.enqueue(ListCallback(bClear, this, mContext))
    }

    /**
     * Holds the activity so the response can write ranks, adapter rows and view states straight
     * into it.
     */
    private class ListCallback(
        private val bClear: Boolean,
        private val activity: UserPrivateLeaderActivity,
        context: AnimatedActivity
    ) : ApiCallback<List<UserPrivateData>>(context, true) {
        override fun onResponse(bSuccess: Boolean, data: List<UserPrivateData>?, errorMessage: String?) {
            LoadingDialog.hide()

            // The old rows are dropped only once the response arrives, so they stay visible while
            // a reload is in flight.
            if (bClear) activity.mAdapter.clear()

            // On failure nothing is added, but the steps below still run, so the spinners stop and
            // the loading flag is released.
            if (bSuccess && data != null) {
                for (d in data) {
                    // Entries with equal totals share the same rank
                    if (d.total < activity.mLastSize) {
                        ++activity.mRank
                    }

                    d.rank = activity.mRank
                    activity.mLastSize = d.total

                    activity.mAdapter.add(d)
                }

                // Passes true when the page came back shorter than the limit, for example 12 rows
                // for a limit of 20.
                activity.mAdapter.setLoadMoreLoading(data.size < activity.LIST_LIMIT)
            }

            activity.mAdapter.notifyDataSetChanged()
            // The empty placeholder shows only when the adapter holds no items after this
            // response.
            activity.findViewById<View>(ViewIds.layout_empty)?.visibility =
                if (activity.mAdapter.itemCount >= 1) View.GONE else View.VISIBLE

            // The full-screen loading layout fades out over 150 ms and is set to GONE only when
            // the fade ends; later calls find it no longer visible and skip this.
            if (activity.findViewById<View>(ViewIds.layout_loading)?.visibility == View.VISIBLE) {
                activity.findViewById<View>(ViewIds.layout_loading)?.animate()
                    ?.setDuration(150)
                    ?.alpha(0f)
                    ?.withEndAction {
                        activity.findViewById<View>(ViewIds.layout_loading)?.visibility =
                            View.GONE
                    }
            }

            activity.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false

            // Released last, after every view update, so that a load triggered during this
            // response is refused until the list is consistent.
            activity.mIsLoading = false
        }
    }

    private fun onCloseClick(v: View?) {
        finish()
    }

    private fun loadNextPage() {
        // Advance only when no request is running and the loaded items reach the current skip, so a page still in flight is
        // not requested twice; with a limit of 20, skip moves 0→20 after 20 items arrive, but
        // stays at 20 while only 20 are loaded and the next page is pending.
        if (!mIsLoading && mAdapter.dataCount >= LIST_SKIP) {
            LIST_SKIP += LIST_LIMIT
            getList(false)
        }
    }

    private fun onRefresh() {
        // Shows the pull spinner at once; ListCallback sets it back to false when the response
        // arrives.
        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = true
        getList(true)
    }

    /**
     * Rebinds the click listener on each call, so the button always runs the action that matches
     * the current JOINED_LEADER.
     */
    fun updateButton() {
        if (JOINED_LEADER) {
            findViewById<Button>(ViewIds.btn_request).background.tintColor(Color.parseColor("#ff0e72"))
            findViewById<Button>(ViewIds.btn_request).text = getString(R.string.request_leader_cancel)
            findViewById<Button>(ViewIds.btn_request).setClickAnimationListener { v -> onCancelLeaderClick(v) }
        } else {
            // Removes the tint applied in the joined branch, so the button returns to its default
            // look.
            findViewById<Button>(ViewIds.btn_request).background.clearColorFilter()
            findViewById<Button>(ViewIds.btn_request).text = getString(R.string.request_leader)
            findViewById<Button>(ViewIds.btn_request).setClickAnimationListener { v -> onRequestLeaderClick(v) }
        }
    }

    private fun onCancelLeaderClick(v: View?) {
        val msg = getString(R.string.msg_leader_request_cancle)
        val yes = getString(R.string.cancle_leader)
        val no = getString(R.string.no)
        // Opens a confirmation first; the cancel request is sent only from
        // CancelLeaderDialogListener.OnYes.
        MessageBox.open(mContext, msg, yes, no, CancelLeaderDialogListener(this))
    }

    private fun onRequestLeaderClick(v: View?) {
        val msg = getString(R.string.msg_leader_request)
        val yes = getString(R.string.accept_leader)
        val no = getString(R.string.no)
        // Opens a confirmation first; the join request is sent only from
        // RequestLeaderDialogListener.OnYes.
        MessageBox.open(mContext, msg, yes, no, RequestLeaderDialogListener(this))
    }

    private class RequestLeaderDialogListener(private val activity: UserPrivateLeaderActivity) :
        MessageBox.YesNoListener {
        override fun OnYes() {
            // Hidden again as the first step of RequestLeaderCallback.onResponse.
            LoadingDialog.show(activity.mContext)
            val call = ApiClient.with()?.requestPrivateLeader()
            call?.enqueue(RequestLeaderCallback(activity, activity.mContext))
        }

        override fun OnNo() {

        }

        private class RequestLeaderCallback(
            private val activity: UserPrivateLeaderActivity,
            context: AnimatedActivity
        ) : ApiCallback<ResponseBody>(context, true) {
            override fun onResponse(bSuccess: Boolean, data: ResponseBody?, errorMessage: String?) {
                LoadingDialog.hide()

                // On failure no dialog opens here, and JOINED_LEADER and the button stay as they
                // were.
                if (bSuccess) {
                    val msg = activity.mContext.getString(R.string.msg_request_leader_compete)
                    MessageBox.openSingle(
                        activity.mContext,
                        msg,
                        RequestLeaderConfirmListener(activity)
                    )
                }
            }

            private class RequestLeaderConfirmListener(private val activity: UserPrivateLeaderActivity) :
                MessageBox.YesListener {
                /**
                 * The flag changes only after the user closes the success message, then the button
                 * is rebuilt and the list reloaded from the first page to show the new membership.
                 */
                override fun OnYes() {
                    activity.JOINED_LEADER = true
                    activity.updateButton()
                    activity.getList(true)
                }
            }
        }
    }

    private class CancelLeaderDialogListener(private val activity: UserPrivateLeaderActivity) :
        MessageBox.YesNoListener {
        override fun OnYes() {
            // Hidden again as the first step of CancelLeaderCallback.onResponse.
            LoadingDialog.show(activity.mContext)
            val call = ApiClient.with()?.deletePrivateLeader()
            call?.enqueue(CancelLeaderCallback(activity, activity.mContext))
        }

        override fun OnNo() {

        }

        private class CancelLeaderCallback(
            private val activity: UserPrivateLeaderActivity,
            context: AnimatedActivity
        ) : ApiCallback<ResponseBody>(context, true) {
            override fun onResponse(bSuccess: Boolean, data: ResponseBody?, errorMessage: String?) {
                LoadingDialog.hide()

                // As with joining, a failed cancel leaves the state and the button unchanged.
                if (bSuccess) {
                    val msg = activity.mContext.getString(R.string.msg_request_leader_cancle_compete)
                    MessageBox.openSingle(
                        activity.mContext,
                        msg,
                        CancelLeaderConfirmListener(activity)
                    )
                }
            }

            private class CancelLeaderConfirmListener(private val activity: UserPrivateLeaderActivity) :
                MessageBox.YesListener {
                override fun OnYes() {
                    // Mirrors the join confirmation: the flag is cleared, the button switches back
                    // to the join action and the list is reloaded.
                    activity.JOINED_LEADER = false
                    activity.updateButton()
                    activity.getList(true)
                }
            }
        }
    }

    companion object {
        /**
         * bLeader travels as the ExtraKeys.DATA extra that initActivity reads into JOINED_LEADER.
         */
        fun open(context: AnimatedActivity, bLeader: Boolean) {
            val extras = Bundle().apply {
                putBoolean(ExtraKeys.DATA, bLeader)
            }

            val req = RequestCodes.REQUEST
            val intent = Intent(context, UserPrivateLeaderActivity::class.java).apply {
                putExtras(extras)
            }
            // Started for a result under RequestCodes.REQUEST.
            context.startActivityForResult(intent, req)
        }
    }
}
