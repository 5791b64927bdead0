/*
 * Shows one board post with its replies in a paged list and lets the user post a reply. open packs
 * type, id and title into extras, and initActivity reads them back, wires the list,
 * pull-to-refresh and send button, then loads the first page. getList sends a request and
 * BoardDetailCallback fills the adapter. The inherited mIsLoading flag lets only one request run
 * at a time.
 */
package com.dalnolin.mmt._frame.board

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import app.obroren.BoardAdapter
import app.api.ApiClient
import app.base.AnimatedActivity
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt.network.model.DataValue
import com.dalnolin.mmt.network.model.RequestBoardDetail
import app.constants.AppConstants
import app.event.BoardReplyEvent
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.util2.AnimationHelper
import app.util2.BundleUtils
import app.util2.KeyboardUtils
import app.util2.StringUtil
import kotlinx.android.synthetic.main.activity_board_detail.*
import org.greenrobot.eventbus.EventBus
import app.loading.LoadingDialog
import com.dalnolin.mmt._frame.board.ReplyWriter
import app.util.FontUtils
import app.util.setClickAnimationListener

class BoardDetailActivity : AnimatedActivity(R.layout.activity_board_detail) {

    companion object {
        fun open(context: AnimatedActivity, type: ArtistBoardType, tid: String?, title: String?) {
            val bundle = Bundle()
            bundle.putSerializable(ExtraKeys.TYPE, type)
            bundle.putString(ExtraKeys.TID, tid)
            bundle.putString(ExtraKeys.TITLE, title)
            val request = RequestCodes.REQUEST
            val intent = Intent(context, BoardDetailActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, request)
        }
    }

    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT
    /**
     * Offset of the next page; reset to 0 by a clearing load and raised by LIST_LIMIT for each
     * further page.
     */
    var LIST_SKIP : Int = 0

    lateinit var mType: ArtistBoardType
    var mTID: String = ""
    var mTitle: String = ""

    lateinit var mAdapter: BoardAdapter

    override fun initActivity(bundle: Bundle?) {
        // The type extra is required: without it mType stays uninitialised and building the
        // adapter below throws.
        BundleUtils.getSerializable(this, bundle, ExtraKeys.TYPE)?.let { mType = it as ArtistBoardType }
        mTID = BundleUtils.getString(this, bundle, ExtraKeys.TID) ?: ""
        mTitle = BundleUtils.getString(this, bundle, ExtraKeys.TITLE) ?: ""

        btn_close.setOnClickListener { finish() }

        tv_title.text = mTitle
        setFont()

        mAdapter = BoardAdapter(mContext, mType)
        list.adapter = mAdapter
        // With no item animator, the callback's whole-list notifyDataSetChanged calls redraw
        // without animating items.
        list.itemAnimator = null
        val layoutManager = list.layoutManager as LinearLayoutManager
        // Request the next page once the bottom of the list is reached
        mAdapter.addBottomLoadMore(list, layoutManager) {
            // The count check waits until the last page has arrived: with a limit of 20, skip
            // stays at 20 until the adapter holds at least 20 items.
            if (!mIsLoading && mAdapter.dataCount >= LIST_SKIP) {
                LIST_SKIP += LIST_LIMIT
                getList(bClear = false, category = 2)
            }
        }
        swipe?.setOnRefreshListener {
            // If a load is already running, getList returns at once and the spinner keeps turning
            // until that load's callback stops it.
            swipe?.setRefreshing(true)
            getList(bClear = true, category = 0)
        }
        btn_send.setClickAnimationListener { writeReply() }

        getList(true)

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // These use the same keys that initActivity reads, so type, id and title can be restored.
        outState.putSerializable(ExtraKeys.TYPE, mType)
        outState.putString(ExtraKeys.TID, mTID)
        outState.putString(ExtraKeys.TITLE, mTitle)
    }

    fun setFont() {
        val ed = findViewById<EditText>(R.id.ed_text)
        FontUtils.font(ed, "NotoSansKR-Regular-Hestia.otf")
    }

    fun getList(bClear: Boolean = true, category: Int = 0, bScrollReply: Boolean = false) {
        if (isFinishing) {
            return
        }
        // This flag is shared with writeReply, and BoardDetailCallback sets it back to false at
        // the end of each response.
        if (mIsLoading) return
        mIsLoading = true

        if (bClear) {
            LIST_SKIP = 0
        }

        val req = RequestBoardDetail(mTID, LIST_SKIP, LIST_LIMIT, category)
        LoadingDialog.show(mContext)

        val api = ApiClient.with()
        api?.getBoardDetail(req)?.enqueue(BoardDetailCallback(bClear, this, bScrollReply, mContext))
    }

    fun writeReply() {

        if (mIsLoading) return

        val ed = findViewById<EditText>(R.id.ed_text)
        val value = ed.text.trim().toString()
        if (StringUtil.isEmpty(value)) {
            AnimationHelper.makeShake(findViewById<EditText>(R.id.ed_text))
            return
        }

        // The flag is set before the field is cleared, so a second tap cannot send again while
        // ReplyWriter runs.
        mIsLoading = true

        findViewById<EditText>(R.id.ed_text).setText("")
        KeyboardUtils.hideSoftKeyboard(mContext, findViewById<EditText>(R.id.ed_text))

        ReplyWriter.send(this, mTID, value){ success: Boolean, reply: DataValue? ->
            mIsLoading = false
            // mIsLoading is cleared just above so that getList is not skipped; on success the list
            // reloads from the start and scrolls to the replies.
            if (success) {
                reply?.let { EventBus.getDefault().post(BoardReplyEvent(reply)) }
                getList(bClear = true, category = 0, bScrollReply = true)
            }
        }
    }
}
