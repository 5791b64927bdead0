/*
 * Fetches the board detail for one tid and shows it in a list on a swipe-to-refresh screen. The
 * companion functions put the type, tid and title into extras and start the screen. initActivity
 * reads those extras, wires up the views and starts the first load. Each load goes through
 * getData, and BoardDetailNoticeCallback then fills mAdapter, hides the loading indicators and
 * clears mIsLoading.
 */
package com.dalnolin.mmt._frame.board

import app.obroren.BoardAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.api.ApiService
import app.base.AnimatedActivity
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.BoardDetailData
import com.dalnolin.mmt.network.model.RequestBoardDetail
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.loading.LoadingDialog
import app.util2.BundleUtils
import com.dalnolin.mmt.R.id as ViewIds

class BoardDetailNoticeActivity : AnimatedActivity(R.layout.activity_board_notice_detail) {

    companion object {
        /**
         * Puts the board type, tid and title into extras and starts the screen with
         * RequestCodes.REQUEST, so the caller gets onActivityResult when it closes.
         */
        fun open(context: AnimatedActivity, type: ArtistBoardType, tid: String?, title: String?) {
            val bundle = Bundle()
            bundle.putSerializable(ExtraKeys.TYPE, type)
            bundle.putString(ExtraKeys.TID, tid)
            bundle.putString(ExtraKeys.TITLE, title)
            val myIntent = Intent(context, BoardDetailNoticeActivity::class.java).putExtras(bundle)
            context.startActivityForResult(myIntent, RequestCodes.REQUEST)
        }

        /**
         * Starts the screen the same way as open, but fixes the type to HELP and the title to the
         * my_menu3 string.
         */
        fun help(context: AnimatedActivity, tid: String, showDummyEvent: Boolean = false) {
            val bundle = Bundle()
            bundle.putSerializable(ExtraKeys.TYPE, ArtistBoardType.HELP)
            bundle.putString(ExtraKeys.TID, tid)
            bundle.putString(ExtraKeys.TITLE, context.getString(R.string.my_menu3))
            val myIntent = Intent(context, BoardDetailNoticeActivity::class.java).putExtras(bundle)
            context.startActivityForResult(myIntent, RequestCodes.REQUEST)
        }
    }

    lateinit var mType: ArtistBoardType
    var mTitle: String = ""
    var mTID: String = ""
    lateinit var mAdapter: BoardAdapter

    /**
     * With clear set to true, the callback empties mAdapter before it adds the reply, so the new
     * contents replace the list instead of being appended to it.
     */
    fun getData(clear: Boolean = false, showDummyEvent: Boolean = false) {
        if (isFinishing)
            return

        // Drops calls while a request is in flight; BoardDetailNoticeCallback resets mIsLoading when the
        // response arrives.
        if (mIsLoading)
            return

        mIsLoading = true
        LoadingDialog.show(mContext)
        val api: ApiService? = ApiClient.with()
        if (api != null) {
            api.getBoardDetail(RequestBoardDetail(mTID))?.enqueue(BoardDetailNoticeCallback(clear, this, mContext))
        }
    }

    fun onCloseClick(v: View) {
        finish()
    }

    /**
     * Shows the refresh spinner and reloads with clearing, and the callback turns the spinner off.
     * If a load is already running, getData drops this call, and the running load's callback still
     * stops the spinner.
     */
    fun onRefresh() {
        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.let { swipeRefreshLayout ->
            swipeRefreshLayout.isRefreshing = true

        }
        getData(true)
    }

    override fun initActivity(bundle: Bundle?) {
        // TYPE must be present, because the non-null cast throws when it is missing. A missing TID
        // falls back to an empty string and a missing title to the app name.
        mType = BundleUtils.getSerializable(this, bundle, ExtraKeys.TYPE) as ArtistBoardType
        mTID = BundleUtils.getString(this, bundle, ExtraKeys.TID) ?: ""
        mTitle = BundleUtils.getString(this, bundle, ExtraKeys.TITLE) ?: getString(R.string.app_name)

        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener { v -> onCloseClick(v) }
        findViewById<TextView>(ViewIds.tv_title).text = mTitle
        mAdapter = BoardAdapter(mContext, mType)
        findViewById<RecyclerView>(ViewIds.list).adapter = mAdapter
        // With no item animator, the callback's full notifyDataSetChanged redraws the list without
        // change animations.
        findViewById<RecyclerView>(ViewIds.list).itemAnimator = null
        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener { onRefresh() }

        getData(true)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the same three keys that initActivity reads, so a recreated screen reloads the
        // same board.
        outState.putString(ExtraKeys.TID, mTID)
        outState.putString(ExtraKeys.TITLE, mTitle)
        outState.putSerializable(ExtraKeys.TYPE, mType)
    }
}
