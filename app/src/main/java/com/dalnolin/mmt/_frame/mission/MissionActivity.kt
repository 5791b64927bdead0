/*
 * Shows the daily mission list and reloads it when the screen resumes (after a short timer), on
 * swipe-to-refresh, and when the adapter asks for a reload. Each reload calls the API and hands
 * the answer to the nested callback. The callback copies the two point values into the user
 * session and rebuilds the adapter: one summary row first, then the individual missions. The
 * mIsLoading flag is set in getMission and cleared only at the end of the callback, so requests
 * never overlap. The callback also drives the loading overlay, the empty view and the refresh
 * spinner.
 */
package com.dalnolin.mmt._frame.mission

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.mission.MissionAdapter
import app.util.AsyncTimer
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.board.BoardDetailNoticeActivity
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.fcm.FCMListenerService
import com.dalnolin.mmt.network.model.MissionSummaryData
import app.loading.LoadingDialog
import app.constants.RequestCodes
import app.session.UserSession

class MissionActivity : AnimatedActivity(R.layout.activity_default_list)
{
    /**
     * Holds the activity itself so it can reach mAdapter and mIsLoading, and bClear decides
     * whether the old rows are dropped before new ones are added.
     */
    class MissionListCallback(private val bClear:Boolean, private val activity: MissionActivity, context: AnimatedActivity) : ApiCallback<MissionSummaryData>(context, isShowFailedMsg = true)
    {
        private fun hideLoadingView()
        {
            activity.findViewById<View>(R.id.layout_loading)?.visibility = View.GONE
        }

        override fun onResponse(bSuccess: Boolean, data: MissionSummaryData?, message: String?)
        {
            LoadingDialog.hide()

            // Clearing also runs when the request fails, so a failed reload with bClear leaves the
            // list empty and shows the empty view.
            if(bClear) activity.mAdapter.clear()

            if(bSuccess && data !=null)
            {
                val session_data = UserSession.get()
                session_data.point1 = data.point1
                session_data.point2 = data.point2
                UserSession.set(session_data)

                // Counts missions marked clear, and is 0 when the response has no mission list.
                val clear_count = data.mission?.filter { mission -> mission.clear }?.size ?: 0

                // The summary row is built from the response's header values with no mission list,
                // so the missions appear only as their own rows.
                val d = MissionSummaryData(data.goal, data.progress, data.dday, data.clear, data.clear_reward, null, 0L, 0L)
                // For example, goal 3 with 4 missions of which 3 are clear gives true, and an
                // empty list always gives false; with no list the flag is left untouched.
                data.mission?.let { d.all_clear = it.size > 0 && data.goal <= clear_count }
                activity.mAdapter.add(d)

                data.mission?.let { activity.mAdapter.addAll(it) }
            }

            activity.mAdapter.notifyDataSetChanged()
            activity.mAdapter.setLoadMoreLoading(false)

            // The empty view is visible only when the adapter holds no rows at all.
            activity.findViewById<View>(R.id.layout_empty)?.visibility = if(activity.mAdapter.itemCount >= 1) View.GONE else View.VISIBLE

            // The overlay fades out over 150 ms and is then hidden, and only while it is still
            // visible.
            if(activity.findViewById<View>(R.id.layout_loading)?.visibility == View.VISIBLE)
            {
                activity.findViewById<View>(R.id.layout_loading)?.animate()?.setDuration(150L)?.alpha(0.0f)?.withEndAction { hideLoadingView() }
            }

            activity.findViewById<CustomSwipeRefreshLayout?>(R.id.swipe)?.isRefreshing = false

            // Released last, after every UI update, so the next getMission call can proceed.
            activity.mIsLoading = false
        }
    }

    lateinit var mAdapter: MissionAdapter

    companion object
    {
        fun open(context: AnimatedActivity)
        {
            val bundle = Bundle()
            val intent = Intent(context, MissionActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    /**
     * Calls made while finishing or while a request is pending are dropped, not queued.
     */
    fun getMission(bClear:Boolean = false)
    {
        if(isFinishing) return
        if(mIsLoading) return
        mIsLoading = true

        LoadingDialog.show(mContext)
        ApiClient.with()?.getMissionList()?.enqueue(MissionListCallback(bClear, this, mContext))
    }

    override fun initActivity(savedInstanceState:Bundle?)
    {
        findViewById<ImageView>(R.id.btn_close).setOnClickListener { view -> onCloseClicked(view) }
        findViewById<ImageView>(R.id.btn_help).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_help).setOnClickListener { view -> onHelpClicked(view) }
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.title_daily_mission)

        // The adapter's callback always reloads with clearing.
        mAdapter = MissionAdapter(mContext) { getMission(true) }

        findViewById<RecyclerView>(R.id.list).adapter = mAdapter
        // With no item animator, rows rebuilt by notifyDataSetChanged appear without animation.
        findViewById<RecyclerView>(R.id.list).itemAnimator = null

        findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.setOnRefreshListener { onRefreshRequested() }

        FCMListenerService.cancelNotification(this, 1000)
    }

    override fun onBackPressed()
    {
        super.onBackPressed()
    }

    override fun onDestroy()
    {
        super.onDestroy()
    }

    override fun onResume()
    {
        super.onResume()
        // Runs on every resume, including the first start, so the list reloads after returning
        // from other screens.
        AsyncTimer(100) { getMission(true) }
    }

    private fun onCloseClicked(view:View)
    {
        finish()
    }

    private fun onHelpClicked(view:View)
    {
        BoardDetailNoticeActivity.help(mContext, "5f92ddc9f414515b4961d3b1")
    }

    private fun onRefreshRequested()
    {
        // The spinner is turned on here, and the callback turns it off when the response arrives.
        findViewById<CustomSwipeRefreshLayout?>(R.id.swipe)?.isRefreshing = true
        getMission(true)
    }
}
