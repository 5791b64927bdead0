/*
 * Lists a board's posts page by page, filtered by the text typed in the search field, and keeps
 * the rows current from events sent by detail screens. getList builds the request from the board
 * type, code, trimmed query, skip and limit, and hands the answer to ListCallback, which fills the
 * adapter and clears mIsLoading. Only one request runs at a time: a search that comes in mid-load
 * is remembered in mReloadPending and replayed by ListCallback once the load ends. The screen
 * registers with EventBus in initActivity and unregisters in onDestroy, so the three @Subscribe
 * handlers run only while it is alive.
 */
package com.dalnolin.mmt._frame.board

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.constants.AppConstants
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.event.BoardContentDeletedEvent
import app.event.BoardContentLikeEvent
import app.event.BoardReplyEvent
import app.loading.LoadingDialog
import app.obroren.BoardAdapter2
import app.util.setClickAnimationListener
import app.util2.BundleUtils
import app.util2.KeyboardUtils
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.BoardContentsData
import com.dalnolin.mmt.network.model.RequestBoardSkipLimit
import com.dalnolin.mmt.R.id as ViewIds
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The posts of one board (contents/getBoardContentsList), paged by skip and limit. A code narrows
 * the board to one artist's posts. Boards that users write to get a write button; the list reloads
 * when the write screen returns REFRESH.
 */
class BoardListActivity : AnimatedActivity(R.layout.activity_board_list) {

    companion object {
        /**
         * type is required and is stored as a Serializable; code defaults to null, which
         * initActivity turns into an empty string.
         */
        fun open(context: AnimatedActivity, type: ArtistBoardType, title: String, code: String? = null) {
            val bundle = Bundle()
            bundle.putSerializable(ExtraKeys.TYPE, type)
            bundle.putString(ExtraKeys.TITLE, title)
            bundle.putString(ExtraKeys.CODE, code)
            val intent = Intent(context, BoardListActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    var LIST_SKIP = 0
    /**
     * Not saved in onSaveInstanceState, and never reassigned, so it stays at the default.
     */
    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT
    /**
     * Set when a search reload comes due while a request is in flight; ListCallback clears it and
     * starts that reload.
     */
    private var mReloadPending = false

    lateinit var mType: ArtistBoardType
    var mTitle: String = ""
    var mCode: String = ""

    lateinit var mAdapter: BoardAdapter2

    override fun initActivity(savedInstanceState: Bundle?) {
        // The cast throws if no type is found, so every launch must supply one, as open does.
        mType = BundleUtils.getSerializable(this, savedInstanceState, ExtraKeys.TYPE) as ArtistBoardType
        mTitle = BundleUtils.getString(this, savedInstanceState, ExtraKeys.TITLE) ?: ""
        mCode = BundleUtils.getString(this, savedInstanceState, ExtraKeys.CODE) ?: ""

        EventBus.getDefault().register(this)

        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener { finish() }
        findViewById<TextView>(ViewIds.tv_title).text = mTitle

        // Notices and help pages are not written from the app.
        if (mType != ArtistBoardType.NOTICE && mType != ArtistBoardType.HELP) {
            findViewById<ImageView>(ViewIds.btn_write).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.btn_write).setClickAnimationListener { onWriteClick() }
        }

        mAdapter = BoardAdapter2(mContext, mType, mTitle)
        val list = findViewById<RecyclerView>(ViewIds.list)
        list.adapter = mAdapter
        list.itemAnimator = null
        // The cast needs the layout to give the list a LinearLayoutManager; any other manager
        // makes it fail.
        mAdapter.addBottomLoadMore(list, list.layoutManager as LinearLayoutManager) { loadNextPage() }

        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener { onRefresh() }

        // As on the private board, the list reloads with the titles that hold the typed word once
        // the typing pauses for 400 ms.
        val search = findViewById<SearchView>(ViewIds.ed_search)
        // Reloads from the first page, or marks the reload as pending when a request is in flight,
        // so getList's busy check does not lose it.
        val reload = Runnable { if (mIsLoading) mReloadPending = true else getList(true) }
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting only hides the keyboard, because the typing has already scheduled the
            // reload.
            override fun onQueryTextSubmit(query: String?): Boolean {
                KeyboardUtils.hideSoftKeyboard(mContext, search)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Each keystroke cancels the scheduled reload and schedules a new one, so three
                // letters typed 200 ms apart give one reload, 400 ms after the last.
                search.removeCallbacks(reload)
                search.postDelayed(reload, 400)
                return true
            }
        })

        getList(true)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The three launch values are saved under the launch keys, so initActivity reads them back
        // after recreation.
        outState.putSerializable(ExtraKeys.TYPE, mType)
        outState.putString(ExtraKeys.TITLE, mTitle)
        outState.putString(ExtraKeys.CODE, mCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the REFRESH result code reloads; the request code is not checked.
        if (resultCode == RequestCodes.ResultCodes.REFRESH) getList(true)
    }

    private fun onWriteClick() {
        // Play posts have their own write screen in CONTENTS mode, and every other writable board
        // uses BoardWriteActivity; both get the board's code.
        if (mType == ArtistBoardType.PLAY) {
            BoardPlayWriteActivity.open(mContext, BoardPlayWriteActivity.ViewType.CONTENTS, mTitle, mCode)
        } else {
            BoardWriteActivity.open(mContext, mType, mTitle, mCode)
        }
    }

    /**
     * With a limit of 20, the first page gives dataCount 20 against skip 0, so the skip becomes 20
     * and the next page is requested.
     */
    private fun loadNextPage() {
        // The skip moves one page on only when the last page has arrived.
        if (!mIsLoading && mAdapter.dataCount >= LIST_SKIP) {
            LIST_SKIP += LIST_LIMIT
            getList(false)
        }
    }

    private fun onRefresh() {
        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = true
        getList(true)
    }

    /**
     * The rows are cleared in ListCallback rather than here, so the old rows stay visible while
     * the new first page loads.
     */
    fun getList(bClear: Boolean = true) {
        if (isFinishing) return
        if (mIsLoading) return
        mIsLoading = true
        if (bClear) LIST_SKIP = 0

        LoadingDialog.show(mContext)
        // The keyword is read from the search view when the request is sent, so a reload picks up
        // whatever was typed in the meantime.
        val keyword = findViewById<SearchView>(ViewIds.ed_search).query.toString().trim()
        // The type is sent as the enum's ordinal, so reordering ArtistBoardType's constants
        // changes which board is requested.
        val request = RequestBoardSkipLimit(type = mType.ordinal, code = mCode, keyword = keyword, skip = LIST_SKIP, limit = LIST_LIMIT)
        ApiClient.with()?.getBoardContentsList(request)?.enqueue(ListCallback(bClear, this))
    }

    /**
     * Clears the rows (on a full reload, even when the request failed), adds the page, and ends
     * the paging once a page comes back shorter than LIST_LIMIT.
     */
    private class ListCallback(private val bClear: Boolean, private val activity: BoardListActivity) :
        ApiCallback<List<BoardContentsData>>(activity, true) {
        override fun onResponse(success: Boolean, data: List<BoardContentsData>?, msg: String?) {
            LoadingDialog.hide()

            if (bClear) activity.mAdapter.clear()
            if (success && data != null) {
                activity.mAdapter.addAll(data)
                // True for a short page, e.g. 12 rows with a limit of 20.
                activity.mAdapter.setLoadMoreLoading(data.size < activity.LIST_LIMIT)
            }
            activity.mAdapter.notifyDataSetChanged()

            activity.findViewById<View>(ViewIds.layout_empty)?.visibility =
                if (activity.mAdapter.itemCount >= 1) View.GONE else View.VISIBLE
            activity.findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
            activity.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false
            // mIsLoading is cleared before the pending reload starts, since getList would
            // otherwise drop it.
            activity.mIsLoading = false
            if (activity.mReloadPending) {
                activity.mReloadPending = false
                activity.getList(true)
            }
        }
    }

    /** A post of this list was deleted on its detail screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContentDeleted(event: BoardContentDeletedEvent) {
        // A post that is not in this list returns here without a redraw.
        val item = mAdapter.dataList.find { it._id == event.obj._id } ?: return
        mAdapter.remove(item)
        mAdapter.notifyDataSetChanged()
        findViewById<View>(ViewIds.layout_empty)?.visibility =
            if (mAdapter.itemCount >= 1) View.GONE else View.VISIBLE
    }

    /** A post was liked or unliked: value is its like count. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContentLiked(event: BoardContentLikeEvent) {
        val item = mAdapter.dataList.find { it._id == event.obj._id } ?: return
        // Only the like count is copied, so the row is redrawn without a request.
        item.like = event.obj.value
        mAdapter.notifyDataSetChanged()
    }

    /** A reply was written or deleted: value is the post's reply count. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReply(event: BoardReplyEvent) {
        val item = mAdapter.dataList.find { it._id == event.obj._id } ?: return
        // The reply count comes from the event, so the row is redrawn without a request.
        item.reply = event.obj.value
        mAdapter.notifyDataSetChanged()
    }
}
