/*
 * Shows a paged, searchable list of private board posts for one code, lets the user post into it,
 * and keeps the list in step with pin and delete events from EventBus. Every server call goes
 * through one shared mIsLoading flag. getPrivateList, updatePrivateList and writePrivate each
 * return at once while it is set, and each of their callbacks clears it. A search typed during a
 * request is not dropped: it is recorded in mReloadPending, and whichever callback finishes next
 * starts a fresh first-page load. Text in the input is scanned for a hashtag, which reveals a push
 * toggle whose target is sent along with the post.
 */
package com.dalnolin.mmt._frame.board

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.ApiCallback
import app.api.ApiClient
import app.obroren.BoardPrivateAdapter
import app.base.AnimatedActivity
import app.constants.AppConstants
import app.session.UserSession
import app.event.DeleteCompleteEvent
import app.constants.ExtraKeys
import app.event.PinCompleteEvent
import app.constants.RequestCodes
import app.dialog.DialogManager
import app.dialog.DialogManager.DialogListener
import app.dialog.ToastManager
import app.util.font
import app.util.scrolltoListTop
import app.util.setClickAnimationListener
import app.util.tintColor
import app.util.toComma
import app.util2.AnimationHelper
import app.util2.BundleUtils
import app.util2.KeyboardUtils
import app.util2.StringUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt._frame.user.UserPrivateLeaderActivity
import com.dalnolin.mmt._frame.user.UserPrivateListActivity
import com.dalnolin.mmt.network.model.BoardPrivateRootData
import com.dalnolin.mmt.network.model.RequestPrivate
import com.dalnolin.mmt.network.model.RequestPrivateList
import okhttp3.ResponseBody
import app.loading.LoadingDialog
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_board_private.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BoardPrivateActivity : AnimatedActivity(R.layout.activity_board_private) {

    /**
     * Set only when the launching bundle or saved state carries a TYPE value. onSaveInstanceState
     * does not write it back.
     */
    lateinit var mType: ArtistBoardType

    /**
     * Copied from the last successful list or header response. The info dialog passes it to
     * UserPrivateLeaderActivity.
     */
    var JOINED_LEADER = false
    /**
     * Count shown in the info dialog, taken from the response's today field. It stays 0 until a
     * response arrives.
     */
    var USER_COUNT: Long = 0

    /**
     * Offset of the next page request. Every clearing load resets it to 0, and it grows by
     * LIST_LIMIT when the list is scrolled to its end.
     */
    var LIST_SKIP = 0
    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT
    /**
     * Set when a debounced search arrives while a request is in flight. The callback that ends
     * that request clears it and starts a first-page reload.
     */
    private var mReloadPending = false

    lateinit var mAdapter: BoardPrivateAdapter

    var mTitle: String = ""
    var mCode: String = ""

    /**
     * Becomes true after the first list response, whether or not it succeeded. Until then onResume
     * does not refresh the header.
     */
    var mIsLoaded: Boolean = false
    var mLeaderName: String = ""

    /**
     * True while the push toggle is on. mTargetPush holds the first hashtag found in the input,
     * including its leading #.
     */
    var mIsPush: Boolean = false
    var mTargetPush: String = ""

    override fun initActivity(savedInstanceState: Bundle?) {

        val type = BundleUtils.getSerializable(this, savedInstanceState, ExtraKeys.TYPE)
        if (type != null) {
            mType = type as ArtistBoardType
        }

        EventBus.getDefault().register(this)

        mTitle = BundleUtils.getString(this, savedInstanceState, ExtraKeys.TITLE) ?: ""
        mCode = BundleUtils.getString(this, savedInstanceState, ExtraKeys.CODE) ?: ""

        btn_close.setOnClickListener {
            finish()
        }
        tv_title.text = mTitle

        setFont()

        mAdapter = BoardPrivateAdapter(this, ed_text)
        list.adapter = mAdapter
        // Item animations are off, so the whole-list notifyDataSetChanged refreshes used below
        // redraw without change animations.
        list.itemAnimator = null

        val mLinearLayout = list.layoutManager as LinearLayoutManager
        mAdapter.addBottomLoadMore(list, mLinearLayout) {
            // The offset advances only when the adapter holds at least as many rows as the current
            // offset. For example, with a limit of 20, twenty rows loaded at offset 0 move the
            // offset to 20, and the next page starts there.
            if (!mIsLoading && mAdapter.dataCount >= LIST_SKIP) {
                LIST_SKIP += LIST_LIMIT
                getPrivateList(isClear = false, isScrollReply = false)
            }
        }

        swipe?.setOnRefreshListener {
            // Reloads from offset 0. If a request is already running, getPrivateList returns
            // early, and the spinner stays on until that request's callback turns it off.
            swipe?.isRefreshing = true
            getPrivateList()
        }

        btn_send.setClickAnimationListener {
            writePrivate()
        }

        // 내 코드가 아니면 입력창 숨김
        if (StringUtil.isNotEmpty(mCode) && UserSession.get().code != mCode) {
            // With an empty code the input stays visible. It is hidden only for a non-empty code
            // that differs from the signed-in user's.
            layout_input.visibility = GONE
        }

        btn_menu.setImageResource(R.mipmap.img_private_menu)
        btn_menu.setClickAnimationListener {
            DialogManager.show(
                mContext,
                R.layout.dialog_private_info_box,
                InfoDialogListener(this)
            )
        }

        ed_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Clearing the input resets the push state.
                if (StringUtil.isEmpty(editable.toString())) {
                    resetPushButton()
                } else {
                    // Only the first match is used, and it is a # followed by non-whitespace
                    // characters. For "hi #ann #bo", group() returns "#ann".
                    val s: Spannable = SpannableString(editable)
                    val p = Pattern.compile("#(\\S+)")
                    val m = p.matcher(s)
                    if (m.find()) {
                        btn_alert.visibility = VISIBLE
                        layout_padding.visibility = GONE

                        // This is overwritten on every edit that still holds a tag, whether or not
                        // push is on, so the post sends the latest tag.
                        mTargetPush = m.group()
                    } else {
                        resetPushButton()
                    }
                }
            }
        })

        btn_alert.setClickAnimationListener {
            updatePushButton()
        }

        ed_search?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            var timer = Timer()

            private val DELAY: Long = 400

            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting only hides the keyboard. The reload comes from the change handler.
                KeyboardUtils.hideSoftKeyboard(mContext, ed_search)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Each keystroke cancels the pending Timer and schedules a new SearchTask, so only
                // text left unchanged for DELAY triggers a reload. Typing "abc" quickly yields a
                // single task, for "abc".
                timer.cancel()
                timer.purge()

                timer = Timer()
                timer.schedule(SearchTask(newText, this@BoardPrivateActivity), DELAY)
                return true
            }
        })

        // 채팅 리스트
        getPrivateList()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        if (mIsLoaded) {
            // Refreshes only the header fields, not the rows. Because it waits for the first load,
            // the first resume, which follows initActivity's own load, does not send it.
            updatePrivateList()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only title and code are saved. initActivity reads both keys back through BundleUtils
        // with the saved bundle.
        outState.putString(ExtraKeys.TITLE, mTitle)
        outState.putString(ExtraKeys.CODE, mCode)
    }


    //----------------------------------------------------------------------------------------------
    // 검색 타이머
    //----------------------------------------------------------------------------------------------
    internal class SearchTask(
        newText: String?,
        activity: BoardPrivateActivity
    ) : TimerTask() {

        private val mActivity: BoardPrivateActivity
        private val newText: String?

        override fun run() {
            // The task runs on the timer thread, so the reload is posted to the UI thread. The
            // query is read from ed_search at that moment; newText only decides whether to reload.
            // While a request runs, the reload waits for it to end.
            cancel()

            if (newText != null) {
                mActivity.mContext.runOnUiThread {
                    // The flag check and the load run on the main thread, where getPrivateList
                    // touches views.
                    if (mActivity.mIsLoading) mActivity.mReloadPending = true else mActivity.getPrivateList(true)
                }
            }
        }

        init {
            mActivity = activity
            this.newText = newText
        }
    }


    //----------------------------------------------------------------------------------------------
    // 프라이빗 정보 버튼
    //----------------------------------------------------------------------------------------------
    class InfoDialogListener(private val activity: BoardPrivateActivity) :
        DialogListener {

        @SuppressLint("SetTextI18n")
        override fun onCreatedView(dlg: Dialog) {

            dlg.setCancelable(true)

            // Both value fields get a 20dip size and the same font as the input before their text
            // is set.
            dlg.findViewById<TextView>(R.id.ed_point1)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            dlg.findViewById<TextView>(R.id.ed_point1).font("NotoSansKR-Regular-Hestia.otf")

            dlg.findViewById<TextView>(R.id.ed_point2)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            dlg.findViewById<TextView>(R.id.ed_point2).font("NotoSansKR-Regular-Hestia.otf")

            // Falls back to the no-leader string when the last response had no leader name or none
            // has loaded yet.
            if (StringUtil.isNotEmpty(activity.mLeaderName)) {
                dlg.findViewById<TextView>(R.id.ed_point1)?.text = activity.mLeaderName
            } else {
                dlg.findViewById<TextView>(R.id.ed_point1)?.text = activity.getString(R.string.tv_no_leader)
            }


            dlg.findViewById<TextView>(R.id.ed_point2).text =
                 activity.USER_COUNT.toComma() + activity.mContext.getString(R.string.user_count)

            dlg.findViewById<FrameLayout>(R.id.layout_1).setClickAnimationListener {
                // Each row cancels the dialog before opening its screen, so the dialog is not
                // shown again on return.
                dlg.cancel()
                UserPrivateLeaderActivity.open(activity.mContext, activity.JOINED_LEADER)
            }
            dlg.findViewById<FrameLayout>(R.id.layout_2).setClickAnimationListener {
                dlg.cancel()
                UserPrivateListActivity.open(activity.mContext)
            }
            dlg.findViewById<ImageView>(R.id.btn_cancel).setClickAnimationListener {
                dlg.cancel()
            }
        }

        override fun onDestroyedView(dlg: Dialog) {
        }
    }


    //----------------------------------------------------------------------------------------------
    // EventBus
    //----------------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshBoardPrivate(data: PinCompleteEvent) {
        // Reloads from offset 0 and scrolls to the top once rows arrive. If a request is running,
        // the event is dropped rather than queued.
        getPrivateList(true, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteBoardPrivate(data: DeleteCompleteEvent) {
        // Matches by _id. If the deleted post is not among the loaded pages, nothing changes and
        // no request is made.
        val item = mAdapter.dataList.find { it._id == data.obj._id }
        if (item != null) {
            mAdapter.remove(item)
            mAdapter.notifyDataSetChanged()

            // Shows the empty view when the last row was removed.
            layout_empty?.isVisible = mAdapter.itemCount < 1
        }
    }


    //----------------------------------------------------------------------------------------------
    // API
    //----------------------------------------------------------------------------------------------
    fun getPrivateList(
        isClear: Boolean = true,
        isScrollReply: Boolean = false
    ) {
        // Skips the request while the activity is finishing, since the callback would update its
        // views.
        if (isFinishing) {
            return
        }
        if (mIsLoading) {
            return
        }
        mIsLoading = true

        // A clearing load restarts paging. A load-more keeps the offset the scroll listener just
        // advanced.
        if (isClear) {
            LIST_SKIP = 0
        }

        val code = mCode
        // The query is read at call time and trimmed, so a query of only spaces searches with an
        // empty string.
        val text = ed_search?.query?.toString()?.trim() ?: ""
        val param =
            RequestPrivateList(
                code,
                text,
                LIST_SKIP,
                LIST_LIMIT
            )

        LoadingDialog.show(mContext)
        val api = ApiClient.with()?.getBoardPrivateList(param)
        // The callback carries the clear and scroll flags of this call, because later calls may
        // use different ones.
        api?.enqueue(PrivateListCallback(isClear, isScrollReply, mContext))
    }

    private inner class PrivateListCallback(
        private val isClear: Boolean,
        private val isScrollReply: Boolean,
        context: AnimatedActivity
    ) : ApiCallback<BoardPrivateRootData?>(context, true) {

        override fun onResponse(
            isSuccess: Boolean,
            data: BoardPrivateRootData?,
            message: String?
        ) {
            LoadingDialog.hide()

            if (isClear) {
                // Rows are cleared even when the call failed, so a failed refresh shows the empty
                // view instead of stale rows.
                mAdapter.clear()
            }

            if (isSuccess && data != null) {
                JOINED_LEADER = data.joined
                mLeaderName = data.leader ?: ""

                mAdapter.leader = data.leader_seq
                USER_COUNT = data.today

                mAdapter.addAll(data.contents)
                // Passes true when the page came back short, for example 7 rows for a limit of 20.
                mAdapter.setLoadMoreLoading(data.contents.size < LIST_LIMIT)

                // 댓글 처리
                if (isScrollReply) {
                    list.scrolltoListTop(100)
                }
            }

            /**
             * 리스트 처리
             */
            mAdapter.notifyDataSetChanged()
            // Set regardless of success, which enables the header refresh in onResume.
            mIsLoaded = true
            layout_empty?.isVisible = mAdapter.itemCount < 1

            /**
             * 로딩 처리
             */
            val isVisible = layout_loading?.isVisible ?: false
            // The initial loading overlay fades out over 150 ms and is then set to GONE. Later
            // loads find it hidden and skip this.
            if (isVisible) {
                layout_loading?.animate()
                    ?.setDuration(150)
                    ?.alpha(0f)
                    ?.withEndAction { layout_loading?.visibility = GONE }
            }

            swipe?.isRefreshing = false
            // The flag is cleared before the pending check because getPrivateList returns at once
            // while it is still set.
            mIsLoading = false
            if (mReloadPending) {
                mReloadPending = false
                getPrivateList(true)
            }
        }
    }

    /**
     * Sends the list request with offset and limit 0 only to refresh the joined state, leader and
     * count. Its rows are never added, so the loaded pages stay as they are.
     */
    fun updatePrivateList() {
        if (isFinishing) {
            return
        }
        if (mIsLoading) {
            return
        }
        mIsLoading = true

        val code = mCode
        val text = ed_search?.query?.toString()?.trim() ?: ""
        val param =
            RequestPrivateList(
                code,
                text,
                0,
                0
            )

        LoadingDialog.show(mContext)
        val api = ApiClient.with()?.getBoardPrivateList(param)
        api?.enqueue(object : ApiCallback<BoardPrivateRootData?>(mContext, true) {
            override fun onResponse(
                isSuccess: Boolean,
                data: BoardPrivateRootData?,
                message: String?
            ) {
                LoadingDialog.hide()

                if (isSuccess && data != null) {
                    JOINED_LEADER = data.joined
                    mLeaderName = data.leader ?: ""

                    mAdapter.leader = data.leader_seq
                    USER_COUNT = data.today
                    mAdapter.notifyDataSetChanged()
                }

                // Cleared before the pending check for the same reason as in PrivateListCallback.
                mIsLoading = false
                if (mReloadPending) {
                    mReloadPending = false
                    getPrivateList(true)
                }
            }
        })
    }

    fun writePrivate() {
        // Returns silently while any request runs, before the blank check, so a tap during a load
        // neither shakes the field nor posts.
        if (mIsLoading) {
            return
        }

        // Trimmed, so input of only spaces counts as empty and shakes the field instead of
        // posting.
        val text = ed_text.text.trim().toString()
        if (StringUtil.isEmpty(text)) {
            AnimationHelper.makeShake(ed_text)
            return
        }
        mIsLoading = true
        KeyboardUtils.hideSoftKeyboard(mContext, ed_text)

        LoadingDialog.show(mContext)

        // Without the toggle the stored hashtag is dropped, so the request carries an empty
        // target. With the toggle on, a toast names the target before the call.
        if (mIsPush) {
            ToastManager.show(mContext, getString(R.string.msg_private_push, mTargetPush))
        } else {
            mTargetPush = ""
        }
        val param =
            RequestPrivate(
                text,
                mTargetPush
            )
        val api = ApiClient.with()?.writePrivate(param)
        api?.enqueue(object : ApiCallback<ResponseBody?>(mContext, true) {
            override fun onResponse(isSuccess: Boolean, data: ResponseBody?, message: String?) {
                LoadingDialog.hide()
                // Input and push state are reset whether or not the write succeeded. The list is
                // reloaded on success, or for a search typed while the write ran.
                ed_text.setText("")
                mIsLoading = false
                resetPushButton()

                if (isSuccess || mReloadPending) {
                    mReloadPending = false
                    // A successful post reloads and scrolls to the top. A failed post with a
                    // pending search reloads without scrolling.
                    getPrivateList(isClear = true, isScrollReply = isSuccess)
                }
            }
        })
    }

    //----------------------------------------------------------------------------------------------
    // 초기화
    //----------------------------------------------------------------------------------------------
    fun setFont() {
        ed_text.font("NotoSansKR-Regular-Hestia.otf")
    }

    //----------------------------------------------------------------------------------------------
    // 알림 버튼
    //----------------------------------------------------------------------------------------------
    fun updatePushButton() {
        // Turning the toggle off forgets the target, so the target is set again only by the next
        // edit that contains a hashtag.
        if (mIsPush) {
            mIsPush = false
            mTargetPush = ""
            btn_alert.background.tintColor(Color.parseColor("#777777"))
        } else {
            mIsPush = true
            btn_alert.background.tintColor(Color.parseColor("#ff0e72"))
        }
    }

    fun resetPushButton() {
        // Runs when the input is empty or has no hashtag, and after every post. It hides the
        // toggle, restores the spacer and turns push off.
        btn_alert.visibility = GONE
        layout_padding.visibility = VISIBLE
        mIsPush = false
        mTargetPush = ""
        btn_alert.background.tintColor(Color.parseColor("#777777"))
    }


    //----------------------------------------------------------------------------------------------
    // Companion
    //----------------------------------------------------------------------------------------------
    companion object {
        /**
         * Starts the screen for a result under RequestCodes.REQUEST with the title and an optional
         * code. The code decides whether the input row is shown.
         */
        fun open(context: AnimatedActivity, title: String, code: String? = null) {
            val bundle = Bundle()
            bundle.putString(ExtraKeys.TITLE, title)
            bundle.putString(ExtraKeys.CODE, code)
            val request = RequestCodes.REQUEST
            val intent = Intent(context, BoardPrivateActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, request)
        }
    }
}
