/*
 * Shows a refreshable list of free-point offers: getList sends one request at a time,
 * PointFreeListCallback handles the reply and passes successful data to setData, which builds the
 * adapter rows and copies the point balances into the user session. onResume reloads the whole
 * list each time. Swipe-to-refresh and the adapter's own callback can also trigger reloads.
 * onPause stops the banner and the per-row timers. mIsLoading blocks overlapping requests, and
 * mIsFirst marks the first load; the callback resets both whether the request succeeded or failed.
 */
package com.dalnolin.mmt._frame.point

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.point.shop.PointFreeAdapter
import app.util.scrolltoItemPositionTop
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.board.BoardDetailNoticeActivity
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.common.model.LoungeSectionBanner
import com.dalnolin.mmt.network.model.LoungePointFreeData
import com.dalnolin.mmt.network.model.PointData
import app.loading.LoadingDialog
import app.constants.RequestCodes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.session.UserSession

class PointFreeActivity : AnimatedActivity(R.layout.activity_default_list)
{
    /**
     * Carries the flags of a single request, so its reply knows whether to clear the list and
     * whether to scroll to the top.
     */
    class PointFreeListCallback(private val bClear:Boolean, private val activity: PointFreeActivity, private val bScrollUp:Boolean, context: AnimatedActivity) : ApiCallback<LoungePointFreeData>(context, isShowFailedMsg = true)
    {
        private fun hideLoadingView()
        {
            activity.findViewById<View>(R.id.layout_loading)?.visibility = View.GONE
        }

        /**
         * Runs for failed replies as well, so every cleanup step below happens whatever the
         * outcome.
         */
        override fun onResponse(bSuccess: Boolean, data: LoungePointFreeData?, message: String?)
        {
            LoadingDialog.hide()

            // The first response goes into an adapter that has not been filled yet, so the clear
            // is skipped.
            if(bClear && !activity.mIsFirst)
            {
                activity.mAdapter.clear()
                activity.mAdapter.notifyDataSetChanged()
            }

            // A failed refresh after the first load leaves the list cleared, so the empty layout
            // is shown at the next step.
            if(bSuccess && data!=null)
            {
                activity.setData(bClear, data)
            }

            activity.findViewById<View>(R.id.layout_empty)?.visibility = if(activity.mAdapter.itemCount >= 1) View.GONE else View.VISIBLE

            if(activity.findViewById<View>(R.id.layout_loading)?.visibility == View.VISIBLE)
            {
                // The loading layout fades out over 150 ms and hideLoadingView removes it only
                // once the fade ends.
                activity.findViewById<View>(R.id.layout_loading)?.animate()?.setDuration(150L)?.alpha(0.0f)?.withEndAction { hideLoadingView() }
            }

            activity.mAdapter.notifyDataSetChanged()

            // Banner playback resumes here because onPause pauses it.
            activity.mAdapter.mBanner?.resume()

            activity.findViewById<CustomSwipeRefreshLayout?>(R.id.swipe)?.isRefreshing = false

            // Reset after every reply so that the next getList call is not dropped.
            activity.mIsLoading = false

            if(bScrollUp) activity.findViewById<RecyclerView>(R.id.list).scrolltoItemPositionTop(0)

            // Cleared after the first response whatever its outcome, so later refreshes clear the
            // list and only the first load scrolls to the top.
            activity.mIsFirst = false
        }
    }

    lateinit var mAdapter: PointFreeAdapter
    /**
     * Stays true until the first reply arrives, whether or not that reply succeeded.
     */
    var mIsFirst = true

    companion object
    {
        fun open(context: AnimatedActivity)
        {
            val bundle = Bundle()
            val intent = Intent(context, PointFreeActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    /**
     * Calls made while the activity is finishing or while a request is in flight are dropped, not
     * queued.
     */
    fun getList(bClear:Boolean = false, bScrollUp: Boolean = false)
    {
        if(isFinishing) return
        if(mIsLoading) return
        mIsLoading = true

        // The dialog shown here is hidden at the start of onResponse.
        LoadingDialog.show(mContext)
        ApiClient.with()?.getPointFreePrepare()?.enqueue(PointFreeListCallback(bClear, this, bScrollUp, mContext))
    }

    override fun initActivity(savedInstanceState: Bundle?)
    {
        findViewById<View>(R.id.btn_close).setOnClickListener { view:View?->onCloseClicked(view) }

        initLayout()
    }

    fun initLayout()
    {
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.title_point_free)
        findViewById<View>(R.id.btn_help).visibility = View.VISIBLE
        findViewById<View>(R.id.btn_help).setOnClickListener { view:View?->onHelpClicked(view) }

        // The adapter asks for a reload only when bRefresh is true; its bScrollTop flag is passed
        // through, and the reload always clears the list.
        mAdapter = PointFreeAdapter(mContext){ bRefresh:Boolean, bScrollTop:Boolean ->
            if(bRefresh) getList(true, bScrollTop)
        }

        findViewById<RecyclerView>(R.id.list).adapter = mAdapter
        // With no item animator, notifyDataSetChanged redraws the rows without change animations.
        findViewById<RecyclerView>(R.id.list).itemAnimator = null

        findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.setOnRefreshListener { onRefreshRequested() }
    }

    override fun onPause()
    {
        super.onPause()

        mAdapter.mBanner?.pause()

        // Only rows currently bound have a view holder; positions off screen return null and are
        // skipped.
        mAdapter.dataList?.forEachIndexed { position, _ ->

            val holder = findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(position)
            // Cancels the timer of each bound PointViewHolder so it does not keep running while
            // the screen is paused.
            if(holder is PointFreeAdapter.PointViewHolder) holder.mTimer?.cancel()

        }
    }

    override fun onResume()
    {
        super.onResume()

        // Launching on the main dispatcher runs getList after onResume returns rather than inside
        // it.
        CoroutineScope(Dispatchers.Main).launch {
            // mIsFirst is passed as bScrollUp, so only the first load jumps to the top.
            getList(true, mIsFirst)
        }
    }

    /**
     * Appends rows after any already in the adapter; the clearing before a refresh is done by the
     * callback, not here.
     */
    fun setData(bClear:Boolean, data: LoungePointFreeData?)
    {
        // The session is read, changed and written back so that the balances shown elsewhere match
        // this reply.
        val session_data = UserSession.get()

        val pass = data?.pass
        // Row order is banner (only if non-empty), point summary, then the pass before the items
        // when active or after them otherwise. With an active pass and 2 items: banner, points,
        // pass, item, item.
        val list_data = ArrayList<Any>()

        if(data?.banner!=null)
        {
            // An empty banner list adds no banner row.
            data.banner?.apply { if(this.size > 0) list_data.add(LoungeSectionBanner(this)) }
        }

        if(data!=null)
        {
            session_data.point1 = data.point1
            session_data.point2 = data.point2
            session_data.cash = data.cash
            UserSession.set(session_data)

            // The point summary row is added only when data is non-null, which also keeps its
            // balances in step with the session.
            list_data.add(PointData(data.point1, data.point2, data.cash))
        }

        if(pass?.active == true)
        {
            data?.pass?.let { list_data.add(it) }
        }

        data?.data?.let { list_data.addAll(it) }

        if(pass?.active != true)
        {
            data?.pass?.let { list_data.add(it) }
        }

        // A missing pass or a null active flag counts as inactive.
        mAdapter.mFreePassActive = pass?.active ?: false

        // Because addAll appends, calling this twice without a clear in between would duplicate
        // every row.
        mAdapter.addAll(list_data)
        mAdapter.notifyDataSetChanged()
    }

    private fun onCloseClicked(view: View?)
    {
        finish()
    }

    private fun onHelpClicked(view: View?)
    {
        BoardDetailNoticeActivity.help(mContext, "5f92de22f414515b4961d3bc")
    }

    private fun onRefreshRequested()
    {
        findViewById<CustomSwipeRefreshLayout?>(R.id.swipe)?.isRefreshing = true
        // A swipe refresh clears the list but keeps the current scroll position.
        getList(true, false)
    }
}
