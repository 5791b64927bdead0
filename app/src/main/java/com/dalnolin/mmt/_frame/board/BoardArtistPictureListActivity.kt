/*
 * Shows a paged list of artist pictures fetched from the server and keeps it in step with changes
 * made on other screens. initActivity reads the title, code, page size and like count, builds the
 * adapter and layout manager through overridable hooks, then wires the tabs, swipe refresh and
 * bottom load-more into getList. getList runs one request at a time, guarded by mIsLoading, and
 * pages with LIST_SKIP: a full reload resets it to 0 and loadNextPage moves it on by LIST_LIMIT.
 * Deletions and like changes arrive through EventBus, so the screen registers in initActivity and
 * unregisters in onDestroy.
 */
package com.dalnolin.mmt._frame.board

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.event.BoardContentDeletedEvent
import app.event.BoardContentLikeEvent
import app.home.BaseListAdapter
import app.loading.LoadingDialog
import app.obroren.BoardArtistPictureAdapter
import app.util.setClickAnimationListener
import app.util2.BundleUtils
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.BoardArtistPictureData
import com.dalnolin.mmt.network.model.RequestBoardArtistPictureSkipLimit
import retrofit2.Call
import com.dalnolin.mmt.R.id as ViewIds
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The artist pictures of the artist code (contents/getArtistPictureList), in pages of limit, by
 * date or (second tab) by likes; like is the like count that earns the best picture its heart.
 * The write button opens BoardArtistPictureWriteActivity; the list reloads when it returns
 * REFRESH. BoardObroRenListActivity is the same list of the artist banners.
 */
open class BoardArtistPictureListActivity : AnimatedActivity(R.layout.activity_board_artist_picture_list) {

    companion object {
        fun open(context: AnimatedActivity, title: String, code: String?, limit: Int, like: Int) =
            open(context, BoardArtistPictureListActivity::class.java, title, code, limit, like)

        /**
         * The screen class parameter lets a subclass such as BoardObroRenListActivity start itself
         * with the same four extras, and the start is for a result, so the calling screen gets
         * this one's result code.
         */
        fun open(context: AnimatedActivity, screen: Class<*>, title: String, code: String?, limit: Int, like: Int) {
            val bundle = Bundle()
            bundle.putString(ExtraKeys.TITLE, title)
            bundle.putString(ExtraKeys.CODE, code)
            bundle.putInt(ExtraKeys.CUT_SIZE, limit)
            bundle.putInt(ExtraKeys.CUT, like)
            val intent = Intent(context, screen)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    /**
     * Offset of the next page: a full reload sets it to 0 and loadNextPage moves it on by
     * LIST_LIMIT.
     */
    var LIST_SKIP = 0
    /**
     * Page size, replaced in initActivity by the CUT_SIZE extra, with 10 passed as the default.
     */
    var LIST_LIMIT = 10
    var mLike = 0
    /**
     * Position of the selected tab, sent as the request's sort: 0 for the first tab, 1 for the
     * second.
     */
    var mSort = 0
    var mTitle: String = ""
    var mCode: String = ""

    lateinit var mAdapter: BaseListAdapter<BoardArtistPictureData>

    /**
     * makeAdapter, makeLayoutManager, setSort, openWrite and request are the points a subclass
     * overrides to show another list with the same paging.
     */
    open fun makeAdapter(): BaseListAdapter<BoardArtistPictureData> = BoardArtistPictureAdapter(mContext, mTitle, mLike)

    /**
     * A two-column grid; the list parameter is there for overrides that reuse the list's own
     * manager.
     */
    open fun makeLayoutManager(list: RecyclerView): LinearLayoutManager = GridLayoutManager(this, 2)

    /**
     * Casts mAdapter to the type makeAdapter builds, so a subclass that changes one must change
     * the other.
     */
    open fun setSort(sort: Int) {
        (mAdapter as BoardArtistPictureAdapter).mTypeSort = sort
    }

    open fun openWrite() = BoardArtistPictureWriteActivity.open(mContext, mTitle, mCode)

    /**
     * Yields null when ApiClient.with() returns null.
     */
    open fun request(request: RequestBoardArtistPictureSkipLimit): Call<List<BoardArtistPictureData>>? =
        ApiClient.with()?.getArtistPictureList(request)

    /**
     * Reads the four values under the same keys that open and onSaveInstanceState write, so a
     * recreated screen keeps its artist, page size and like count.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        mTitle = BundleUtils.getString(this, savedInstanceState, ExtraKeys.TITLE) ?: ""
        mCode = BundleUtils.getString(this, savedInstanceState, ExtraKeys.CODE) ?: ""
        LIST_LIMIT = BundleUtils.getInt(this, savedInstanceState, ExtraKeys.CUT_SIZE, LIST_LIMIT)
        mLike = BundleUtils.getInt(this, savedInstanceState, ExtraKeys.CUT)

        EventBus.getDefault().register(this)

        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener { finish() }
        findViewById<TextView>(ViewIds.tv_title).text = mTitle
        findViewById<ImageView>(ViewIds.btn_write).setClickAnimationListener { openWrite() }

        mAdapter = makeAdapter()
        val list = findViewById<RecyclerView>(ViewIds.list)
        val layoutManager = makeLayoutManager(list)
        list.layoutManager = layoutManager
        list.adapter = mAdapter
        list.itemAnimator = null
        // The load-more callback goes through loadNextPage, which moves the skip on before asking
        // for the next page.
        mAdapter.addBottomLoadMore(list, layoutManager) { loadNextPage() }

        // Changing tab sets the sort on the adapter and reloads from the first page; mSort must be
        // set before getList, which copies it into the request.
        findViewById<TabLayout>(ViewIds.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                mSort = tab.position
                setSort(mSort)
                getList(true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener {
            findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = true
            getList(true)
        }

        // First load, from skip 0.
        getList(true)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ExtraKeys.TITLE, mTitle)
        outState.putString(ExtraKeys.CODE, mCode)
        outState.putInt(ExtraKeys.CUT_SIZE, LIST_LIMIT)
        outState.putInt(ExtraKeys.CUT, mLike)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code is accepted; only the REFRESH result code triggers a full reload.
        if (resultCode == RequestCodes.ResultCodes.REFRESH) getList(true)
    }

    private fun loadNextPage() {
        // With a limit of 10, the first page gives dataCount 10 against skip 0, so the skip
        // becomes 10; a second call while that page loads is stopped by mIsLoading.
        if (!mIsLoading && mAdapter.dataCount >= LIST_SKIP) {
            LIST_SKIP += LIST_LIMIT
            getList(false)
        }
    }

    /**
     * The rows are cleared in the callback rather than here, so the old rows stay on screen until
     * the new page arrives; a call made while a request is in flight is dropped, not queued.
     */
    fun getList(bClear: Boolean = true) {
        if (isFinishing) return
        if (mIsLoading) return
        mIsLoading = true
        if (bClear) LIST_SKIP = 0

        LoadingDialog.show(mContext)
        val request = RequestBoardArtistPictureSkipLimit(code = mCode, skip = LIST_SKIP, limit = LIST_LIMIT, sort = mSort)
        request(request)?.enqueue(object : ApiCallback<List<BoardArtistPictureData>>(mContext, true) {
            override fun onResponse(success: Boolean, data: List<BoardArtistPictureData>?, msg: String?) {
                LoadingDialog.hide()
                if (bClear) mAdapter.clear()
                if (success && data != null) {
                    mAdapter.addAll(data)
                    // True when the page is short, e.g. 6 rows with a limit of 10.
                    mAdapter.setLoadMoreLoading(data.size < LIST_LIMIT)
                }
                mAdapter.notifyDataSetChanged()
                // The empty layout follows the row count after success and failure alike.
                findViewById<View>(ViewIds.layout_empty)?.visibility = if (mAdapter.itemCount >= 1) View.GONE else View.VISIBLE
                findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
                findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false
                // Reset last, on every response, so the next getList is accepted.
                mIsLoading = false
            }
        })
    }

    /** A picture (banner) of this list was deleted on its detail screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContentDeleted(event: BoardContentDeletedEvent) {
        // An event for an id that is not in this list returns here without a redraw.
        val item = mAdapter.dataList.find { it._id == event.obj._id } ?: return
        mAdapter.remove(item)
        mAdapter.notifyDataSetChanged()
        findViewById<View>(ViewIds.layout_empty)?.visibility = if (mAdapter.itemCount >= 1) View.GONE else View.VISIBLE
    }

    /** A picture (banner) was liked or unliked: value is its count, flag the user's like. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContentLiked(event: BoardContentLikeEvent) {
        val item = mAdapter.dataList.find { it._id == event.obj._id } ?: return
        // The count and the user's like are copied from the event, so the row is redrawn without a
        // request.
        item.like = event.obj.value
        item.is_like = event.obj.flag
        mAdapter.notifyDataSetChanged()
    }
}
