/*
 * Shows a paged list of cheer messages for the board identified by a code, with pull-to-refresh,
 * bottom load-more and an input box for posting a new cheer. initActivity reads the title and
 * code, wires the views and requests the first page. getCheerList and writeCheer share the
 * mIsLoading flag, so a new request is refused while one is pending. Each list response goes
 * through BoardCheerListCallback, which replaces or appends adapter data, corrects the paging
 * offset, toggles the empty and loading views and clears the flag. A successful post reloads from
 * the first page and scrolls the list to the top.
 */
package com.dalnolin.mmt._frame.board

import app.obroren.BoardCheerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.BoardCheerData
import com.dalnolin.mmt.network.model.RequestDataSkipLimit
import com.dalnolin.mmt.network.model.RequestSingleData
import app.constants.AppConstants
import app.session.UserSession
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.loading.LoadingDialog
import app.util2.AnimationHelper
import app.util2.BundleUtils
import app.util2.KeyboardUtils
import app.util2.StringUtil
import okhttp3.ResponseBody
import com.dalnolin.mmt.R.id as ViewIds
import app.util.FontUtils
import app.util.scrolltoListTop
import app.util.setClickAnimationListener

class BoardCheerActivity : AnimatedActivity(R.layout.activity_board_detail) {

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    override fun initActivity(savedInstanceState: Bundle?) {
        BundleUtils.getSerializable(this, savedInstanceState, ExtraKeys.TYPE)?.let { mType = it as ArtistBoardType }
        mTitle = BundleUtils.getString(this, savedInstanceState, ExtraKeys.TITLE) ?: ""
        // A missing code becomes "", which leaves the input row visible under the owner check
        // below.
        mCode = BundleUtils.getString(this, savedInstanceState, ExtraKeys.CODE) ?: ""
        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener { onCloseClick(it) }
        findViewById<TextView>(ViewIds.tv_title).text = mTitle
        findViewById<ImageView>(ViewIds.btn_help).visibility = View.GONE
        setFont()
        mAdapter = BoardCheerAdapter(mContext)
        findViewById<RecyclerView>(ViewIds.list).adapter = mAdapter
        // With no item animator, the full redraws from notifyDataSetChanged are not animated.
        findViewById<RecyclerView>(ViewIds.list).itemAnimator = null
        (findViewById<RecyclerView>(ViewIds.list).layoutManager as LinearLayoutManager).let {
            mAdapter.addBottomLoadMore(findViewById<RecyclerView>(ViewIds.list), it) { onLoadMore() }
        }
        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener { onRefresh() }
        findViewById<ImageView>(ViewIds.btn_send).setClickAnimationListener { onSendClick(it) }
        // Only the owner of the board may write a cheer
        if (StringUtil.isNotEmpty(mCode) && UserSession.get().code != mCode) {
            findViewById<LinearLayout>(ViewIds.layout_input).visibility = View.GONE
        }
        getCheerList()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ExtraKeys.TITLE, mTitle)
        outState.putString(ExtraKeys.CODE, mCode)
    }

// ------------------------------------------------------------------
    // Class Properties
    // ------------------------------------------------------------------

    lateinit var mType : ArtistBoardType
    lateinit var mAdapter : BoardCheerAdapter

    var mTitle : String = ""

    var mCode : String = ""

    /**
     * Offset of the next page. It grows by LIST_LIMIT on each load-more and resets to 0 on a full
     * reload.
     */
    var LIST_SKIP = 0

    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT

// ------------------------------------------------------------------
    // Events
    // ------------------------------------------------------------------

    fun setFont() {
        val edit = findViewById<EditText>(ViewIds.ed_text)
        FontUtils.font(edit, "NotoSansKR-Regular-Hestia.otf")
    }

    private fun onCloseClick(view : View) = finish()

    private fun onLoadMore() {
        // The next page is requested only once the adapter holds at least as many items as the
        // current offset. If the limit were 20 and the first page filled 20 items, 20 >= 0 moves
        // the offset to 20.
        if (!mIsLoading && mAdapter.dataCount >= LIST_SKIP) {
            LIST_SKIP += LIST_LIMIT
            getCheerList(bClear = false)
        }
    }

    private fun onRefresh() {
        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = true
        getCheerList()
    }

    private fun onSendClick(view : View) = writeCheer()

    fun getCheerList(bClear : Boolean = true, bScrollReply : Boolean = false) {
        if (isFinishing) return
        if (mIsLoading) return
        mIsLoading = true
        // A full reload always restarts at the first page, whatever offset earlier load-mores
        // reached.
        if (bClear) LIST_SKIP = 0
        val filter = RequestDataSkipLimit(mCode, LIST_SKIP, LIST_LIMIT)
        LoadingDialog.show(mContext)
        ApiClient.with()?.getBoardCheerList(filter)?.enqueue(BoardCheerListCallback(activity = this, bClear = bClear, bScrollReply = bScrollReply, context = mContext))
    }

    /**
     * Holds the activity to update its views.
     */
    private class BoardCheerListCallback(private val bClear : Boolean, private val activity : BoardCheerActivity, private val bScrollReply : Boolean = false, context : AnimatedActivity) : ApiCallback<List<BoardCheerData>>(context, true) {

        /**
         * Clearing happens before the success check, so a failed full reload leaves the list empty
         * and shows the empty view.
         */
        override fun onResponse(bSuccess : Boolean, data : List<BoardCheerData>?, message : String?) {
            LoadingDialog.hide()
            if (bClear) {
                activity.mAdapter.clear()
                activity.mAdapter.notifyDataSetChanged()
            }
            if (bSuccess && data != null) {
                activity.mAdapter.addAll(data)
                activity.mAdapter.notifyDataSetChanged()
                // A page shorter than LIST_LIMIT is treated as the last one. For example, 7 items
                // with a limit of 20 sets the flag to true.
                activity.mAdapter.isLoadMoreLoading = data.size < activity.LIST_LIMIT
                if (bScrollReply) {
                    val list = activity.findViewById<RecyclerView>(ViewIds.list)
                    list.scrolltoListTop(100)
                }
            } else if (!bClear) {
                // A failed load-more takes back the offset step from onLoadMore, so the next
                // attempt asks for the same page again.
                activity.LIST_SKIP -= activity.LIST_LIMIT
            }
            activity.findViewById<View>(ViewIds.layout_empty)?.visibility =
                    if (activity.mAdapter.itemCount <= 0) View.VISIBLE
                    else View.GONE
            val idLoading = ViewIds.layout_loading
            // The loading overlay is faded to transparent over 150 ms and only then set to GONE.
            if (activity.findViewById<View>(idLoading)?.visibility == View.VISIBLE) {
                activity.findViewById<View>(idLoading)?.animate()?.setDuration(150)?.alpha(0f)?.withEndAction {
                    hideLoadingView(activity)
                }
            }
            activity.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false
            // The flag is cleared last, after all views are updated, which allows the next
            // getCheerList or writeCheer to run.
            activity.mIsLoading = false
        }

        private fun hideLoadingView(activity : BoardCheerActivity) {
            activity.findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
        }

    }

    fun writeCheer() {
        if (mIsLoading) return
        val edit = findViewById<EditText>(ViewIds.ed_text)
        // Surrounding whitespace is trimmed, so input made only of spaces counts as empty and
        // makes the field shake.
        val text = edit.text.trim().toString()
        if (StringUtil.isEmpty(text)) {
            AnimationHelper.makeShake(edit)
            return
        }
        mIsLoading = true
        // The field is cleared and the keyboard hidden as soon as the request starts, without
        // waiting for the response.
        findViewById<EditText>(ViewIds.ed_text).setText("")
        KeyboardUtils.hideSoftKeyboard(mContext, findViewById<EditText>(ViewIds.ed_text))
        LoadingDialog.show(mContext)
        ApiClient.with()?.writeCheer(RequestSingleData(data = "$text"))?.enqueue(
                object : ApiCallback<ResponseBody>(mContext, true) {

                    override fun onResponse(bSuccess : Boolean, data : ResponseBody?, message : String?) {
                        LoadingDialog.hide()
                        // The flag must be cleared before the reload, because getCheerList returns
                        // immediately while mIsLoading is true.
                        mIsLoading = false
                        // The reload uses the default bClear = true, so it starts again at offset
                        // 0 and then scrolls to the top, where the new cheer is expected.
                        if (bSuccess) getCheerList(bScrollReply = true)
                    }

                }
        )
    }

// ------------------------------------------------------------------
    // Intent Launcher
    // ------------------------------------------------------------------

    companion object {

        /**
         * When code is null, the activity opens with an empty code and the input row stays
         * visible. The result comes back to the caller under RequestCodes.REQUEST.
         */
        fun open(context : AnimatedActivity, title : String, code : String? = null) {
            val bundle = Bundle().apply {
                putString(ExtraKeys.TITLE, title)
                putString(ExtraKeys.CODE, code)
            }
            context.startActivityForResult(
                    Intent(context, BoardCheerActivity::class.java)
                            .putExtras(bundle),
                    RequestCodes.REQUEST
            )
        }

    }

}
