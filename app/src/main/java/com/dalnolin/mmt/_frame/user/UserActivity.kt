/*
 * Shows the profile statistics of the user whose seq arrives in the ExtraKeys.SEQ extra. open
 * starts the screen for a result. initActivity reads the seq and wires the close button, the
 * adapter and pull-to-refresh. Every onResume and every swipe calls getData, which uses mIsLoading
 * so that one request runs at a time. Its callback always clears the adapter, and on success
 * setData fills the title, the optional report button and the rows. onSaveInstanceState writes the
 * seq back under the same key, so a recreated activity reloads the same user.
 */
package com.dalnolin.mmt._frame.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.constants.AppConstants
import app.session.UserSession
import app.dialog2.ReportDialog
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.loading.LoadingDialog
import app.user.adapter.UserAdapter
import app.util.setClickAnimationListener
import app.util2.BundleUtils
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.user.model.SectionType
import com.dalnolin.mmt._frame.user.model.SectionUser
import com.dalnolin.mmt.network.model.RequestSingleData
import com.dalnolin.mmt.network.model.UserProfileData
import kotlinx.android.synthetic.main.activity_default_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserActivity : AnimatedActivity(R.layout.activity_default_list) {

    var LIST_SKIP   = 0
    var LIST_LIMIT  = AppConstants.SIZE_DEFAULT_LIST_LIMIT

    lateinit var mAdapter: UserAdapter

    /**
     * Stays -1 until initActivity reads the extra. It is sent as a string in the profile request
     * and saved across recreation.
     */
    var mSEQ: Long = -1
    //----------------------------------------------------------------------------------------------

    companion object {
        /**
         * Uses startActivityForResult with RequestCodes.REQUEST, so the calling activity gets
         * onActivityResult when this screen finishes.
         */
        fun open (context: AnimatedActivity, seq: Long) {
            val bundle = Bundle().apply {
                putLong(ExtraKeys.SEQ, seq)
            }

            val intent = Intent(context, UserActivity::class.java).apply {
                putExtras(bundle)
            }

            context.startActivityForResult(
                Intent(context, UserActivity::class.java).putExtras(bundle),
                RequestCodes.REQUEST
            )
        }
    }
    //----------------------------------------------------------------------------------------------

    override fun initActivity(savedInstanceState: Bundle?) {
        // Uses the same ExtraKeys.SEQ key that open and onSaveInstanceState write.
        mSEQ = BundleUtils.getLong(
            activity = this,
            savedInstanceState = savedInstanceState,
            key = ExtraKeys.SEQ)

        btn_close.setOnClickListener {
            onCloseClick(it)
        }

        // mAdapter is lateinit, and both getData's callback and setData touch it, so it must be
        // assigned before any response arrives.
        mAdapter = UserAdapter(mContext)
        list.adapter = mAdapter
        // The callback clears and refills the whole list, and with no item animator no change
        // animations run.
        list.itemAnimator = null

        // The in-layout loading view is hidden because progress is shown by LoadingDialog in
        // getData.
        layout_loading?.let {
            if (it.visibility == View.VISIBLE) {
                layout_loading?.visibility = View.GONE
            }
        }

        swipe?.let {
            it.setOnRefreshListener {
                onRefreshLoad()
            }
        }
    }

    private fun onCloseClick (v: View) { finish() }
    private fun onRefreshLoad () {
        // If getData returns early because a request is already running, that request's callback
        // still turns the spinner off.
        swipe?.isRefreshing = true
        getData(clear = true)
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, including the first one after creation. That is what loads
        // the list initially.
        CoroutineScope(Dispatchers.Main).launch {
            getData(clear = true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(ExtraKeys.SEQ, mSEQ)
    }

    //----------------------------------------------------------------------------------------------

    fun getData (clear: Boolean = false) {
        // A second call while a request is running is dropped, not queued.
        if (isFinishing) return
        if (mIsLoading) return

        mIsLoading = true
        LoadingDialog.show(mContext)

        ApiClient.with()?.run {
            val request = this.getUserProfile(RequestSingleData(mSEQ.toString()))
            request?.enqueue(object: ApiCallback<UserProfileData>(mContext, true) {
                override fun onResponse(
                    isSuccess: Boolean,
                    data: UserProfileData?,
                    error: String?
                ) {
                    LoadingDialog.hide()
                    // The list is emptied before success is checked, so a failed request leaves it
                    // empty. Rows are always rebuilt from scratch.
                    mAdapter.clear()
                    mAdapter.notifyDataSetChanged()

                    if (isSuccess && data != null) {
                        setData(clear, data)
                    }

                    mAdapter.notifyDataSetChanged()
                    swipe?.isRefreshing = false
                    // The flag is reset only here, after the UI is updated, which re-enables
                    // getData.
                    mIsLoading = false
                }
            })
        }
    }

    fun setData (clear: Boolean, obj: UserProfileData) {
        // For example, for a user named "A", the title is "A " followed by the title_artist_stats
        // string.
        val titleTxt = "${obj.user.name} ${getString(R.string.title_artist_stats)}"
        tv_title.text = titleTxt
        mAdapter.setData(obj)

        val listAccounts = arrayListOf<SectionUser>()
        listAccounts.add(SectionUser(type = SectionType.HEADER))
        // The report button is set up only when the profile belongs to someone other than the
        // session user and its seq is above 1. For example, seq 7 viewed by seq 5 shows it, and
        // seq 1 never does. Otherwise btn_help keeps its layout state.
        if (obj.user.seq != UserSession.get().seq) {
            if (obj.user.seq > 1L) {
                btn_help.visibility = View.VISIBLE
                btn_help.setImageResource(R.mipmap.img_report_big)
                btn_help.setClickAnimationListener {
                    ReportDialog.open(context = mContext, type = 3,
                        tid = null, seq = obj.user.seq)
                }
            }
        }
        // Row order is fixed: the HEADER first, then these four ARTIST rows with tags vote_m,
        // clap_m, vote and clap.
        listAccounts.add(
            SectionUser(
                title = getString(R.string.tv_vote_user_month),
                type = SectionType.ARTIST,
                tag = "vote_m"
            )
        )
        listAccounts.add(
            SectionUser(
                title = getString(R.string.tv_clap_user_month),
                type = SectionType.ARTIST,
                tag = "clap_m"
            )
        )
        listAccounts.add(
            SectionUser(
                title = getString(R.string.tv_user_artist_vote),
                type = SectionType.ARTIST,
                tag = "vote"
            )
        )
        listAccounts.add(
            SectionUser(
                title = getString(R.string.tv_user_artist_clap),
                type = SectionType.ARTIST,
                tag = "clap"
            )
        )

        // The rows are appended after mAdapter.setData(obj). The callback's notifyDataSetChanged
        // call that follows setData redraws them.
        mAdapter.addAll(listAccounts)
    }
}
