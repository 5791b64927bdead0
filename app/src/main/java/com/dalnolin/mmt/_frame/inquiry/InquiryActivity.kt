/*
 * Shows the inquiry messages as a reversed, chat-style list and lets the user send new ones,
 * loading pages from the server by skip and limit. Every request path (getList,
 * receivedNewMessage, write) sets the shared mIsLoading flag before its request and clears it in
 * the response callback, so only one request runs at a time. getList passes its response to
 * ListResponseCallback, which writes directly into this activity's adapter, LIST_SKIP and flags.
 * receivedNewMessage and write handle their own responses. A push event delivered through EventBus
 * triggers receivedNewMessage, and the activity stores itself in Apps.inquiry while it is alive.
 */
package com.dalnolin.mmt._frame.inquiry

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.inquiry.InquiryAdapter
import app.util.FontUtils
import app.util.scrolltoListTop
import app.util.setClickAnimationListener
import app.util2.AnimationHelper
import app.util2.KeyboardUtils
import app.util2.StringUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.application.Apps
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.fcm.FCMListenerService
import com.dalnolin.mmt.network.model.InquiryData
import com.dalnolin.mmt.network.model.RequestSingleData
import com.dalnolin.mmt.network.model.RequestSkipLimit
import app.loading.LoadingDialog
import okhttp3.ResponseBody
import app.event.PushReceivedEvent as MessageEvent
import app.constants.RequestCodes
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.constants.AppConstants

class InquiryActivity : AnimatedActivity(R.layout.activity_inquiry) {
    /**
     * Offset of the next page to request. The load-more callback advances it by LIST_LIMIT,
     * receivedNewMessage advances it by the number of rows it inserts, and ListResponseCallback
     * resets it to 0 after a successful refresh.
     */
    var LIST_SKIP = 0
    var LIST_LIMIT = AppConstants.SIZE_DOUBLE_LIST_LIMIT

    lateinit var mAdapter: InquiryAdapter
    /**
     * ListResponseCallback clears this the first time a cleared load finds the newest message
     * unanswered.
     */
    var mIsFirstMessage = true   //최초 문의 답변 대기 알림을 한번만 보여주기 위해 사용.

    /**
     * With bClear the request starts at offset 0 and the callback replaces the rows. Otherwise the
     * page at LIST_SKIP is appended. bScrollReply makes the callback scroll to the newest message.
     */
    fun getList(bClear: Boolean = true, bScrollReply: Boolean = false) {
        if (isFinishing) return
        // A load-more or refresh trigger that arrives while another request is in flight is
        // dropped here.
        if (mIsLoading) return
        mIsLoading = true

        //Clear 가 true 일때
        val param = RequestSkipLimit(if (bClear) 0 else LIST_SKIP, LIST_LIMIT)
        LoadingDialog.show(mContext)
        // ListResponseCallback hides the dialog and clears mIsLoading when the response arrives.
        ApiClient.with()?.getInquiryList(param)?.enqueue(ListResponseCallback(bClear, this, bScrollReply, mContext))
    }

    // Reloads the newest message when a new message event arrives.
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun incommingMessage(obj: MessageEvent) {
        receivedNewMessage()
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        Apps.inquiry = this@InquiryActivity
        findViewById<ImageView>(R.id.btn_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.title_inquiry)
        findViewById<ImageView>(R.id.btn_help).visibility = View.GONE

        setFont()
        EventBus.getDefault().register(this@InquiryActivity)

        mAdapter = InquiryAdapter(mContext)
        findViewById<RecyclerView>(R.id.list).adapter = mAdapter
        (findViewById<RecyclerView>(R.id.list).layoutManager as LinearLayoutManager).apply {
            // Reverse layout puts adapter position 0 at the bottom, so the newest message, where
            // receivedNewMessage inserts, sits at the bottom, and loading more at the far end
            // brings in older pages.
            this.reverseLayout = true
            mAdapter.addBottomLoadMore(findViewById<RecyclerView>(R.id.list), this) {
                // Advances the offset only while the loaded rows reach it. With a limit of 20: 20
                // rows at skip 0 gives skip 20; 35 rows at skip 20 gives skip 40; 35 rows at skip
                // 40 sends no further request.
                if (!mIsLoading && mAdapter.dataCount >= LIST_SKIP) {
                    LIST_SKIP = LIST_SKIP.plus(LIST_LIMIT)
                    getList(false, false)
                }
            }
        }
        findViewById<RecyclerView>(R.id.list).addOnLayoutChangeListener {
                // When the list's bottom edge moves up, it jumps back to position 0 so the newest
                // message stays in view.
                _, _, _, _, bottom, _, _, _, oldBottom -> if (bottom < oldBottom) scrolltoTop(10)
        }

        findViewById<CustomSwipeRefreshLayout?>(R.id.swipe)
            ?.setOnRefreshListener {
                findViewById<CustomSwipeRefreshLayout?>(R.id.swipe)
                    ?.let { it.isRefreshing = true }
                getList(true, false)
            }

        findViewById<ImageView>(R.id.btn_send)
            .setClickAnimationListener { write() }

        FCMListenerService.cancelNotification(this@InquiryActivity, 1000)
        getList(true, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the global reference and unregisters from EventBus, so push events no longer
        // reach this destroyed activity.
        Apps.inquiry = null
        EventBus.getDefault().unregister(this@InquiryActivity)
    }

    /** Fetch the newest message and add it if it is not in the list yet */
    fun receivedNewMessage() {
        // An empty list has nothing to check duplicates against, so a full reload is done instead.
        if (mAdapter.dataCount < 1) {
            getList(true, false)
            return
        }

        if (mIsLoading) return
        mIsLoading = true

        // Only the newest message is fetched: offset 0, limit 1.
        val param = RequestSkipLimit(0, 1)
        LoadingDialog.show(mContext)
        ApiClient.with()?.getInquiryList(param)?.enqueue(object : ApiCallback<List<InquiryData>?>(mContext, true) {
            override fun onResponse(
                success: Boolean,
                data: List<InquiryData>?,
                ex: String?,
            ) {
                LoadingDialog.hide()
                if (success) data?.let { list ->
                    var validCount = 0
                    list.forEach {
                        val preList = mAdapter.dataList
                        // Matching by _id stops a message that is already shown from being
                        // inserted twice.
                        val matches = preList.filter { v -> v._id == it._id }
                        if (matches.size < 1) {
                            mAdapter.add(0, it)
                            validCount += 1
                        }
                    }

                    // Each row inserted at the top shifts the server-side offsets of older rows by
                    // one. Without this, the next older page would repeat a row.
                    LIST_SKIP += validCount

                    findViewById<RecyclerView>(R.id.list).scrolltoListTop(100)
                }
                // This and the steps below run even on failure, matching the end of
                // ListResponseCallback.
                mAdapter.notifyDataSetChanged()

                findViewById<View?>(R.id.layout_empty)?.apply { visibility = if (mAdapter.itemCount < 1) View.VISIBLE else View.GONE }
                if (findViewById<View?>(R.id.layout_loading)?.visibility == View.VISIBLE)
                    findViewById<View>(R.id.layout_loading)?.animate()?.setDuration(150)?.alpha(0f)
                        ?.withEndAction { findViewById<View?>(R.id.layout_loading)?.visibility = View.GONE }

                mIsLoading = false
                findViewById<CustomSwipeRefreshLayout?>(R.id.swipe)?.isRefreshing = false

            }
        })
    }


    /**
     * Scrolls to position 0, the newest message, after delay ms. With scroll set, it repeats the
     * jump 200 ms later before calling callback. Otherwise callback runs right after the first
     * jump.
     */
    fun scrolltoTop(delay: Long, scroll: Boolean = false, callback: (() -> Unit)? = null) {
        if (findViewById<View>(R.id.layout_empty).visibility == View.VISIBLE && mAdapter.dataCount > 0)
            findViewById<View?>(R.id.layout_empty)?.visibility = View.GONE

        findViewById<RecyclerView>(R.id.list).postDelayed({
            val manager = (findViewById<RecyclerView>(R.id.list).layoutManager as LinearLayoutManager)
            manager.scrollToPositionWithOffset(0, 0)

            if (scroll) android.os.Handler(Looper.getMainLooper()).postDelayed({
                manager.scrollToPositionWithOffset(0, 0)
                callback?.invoke()
            }, 200)
            else callback?.invoke()
        }, delay)
    }

    fun setFont() {
        FontUtils.font(findViewById<TextView>(R.id.tv_empty), "NotoSansKR-Light-Hestia.otf")
        FontUtils.font(findViewById<EditText>(R.id.ed_text), "NotoSansKR-Regular-Hestia.otf")
    }

    /** Send the typed message */
    fun write() {
        if (mIsLoading) return

        // The text is trimmed, so a whitespace-only message counts as empty and shakes the field
        // instead of being sent.
        val message = findViewById<EditText>(R.id.ed_text).text.trim().toString()
        if (StringUtil.isEmpty(message)) {
            AnimationHelper.makeShake(findViewById<EditText>(R.id.ed_text))
            return
        }

        mIsLoading = true
        // The field is cleared and the keyboard hidden as soon as the send starts, not only when
        // it succeeds.
        findViewById<EditText>(R.id.ed_text).setText("")
        KeyboardUtils.hideSoftKeyboard(mContext, findViewById<EditText>(R.id.ed_text))

        LoadingDialog.show(mContext)
        ApiClient.with()?.writeInquiry(RequestSingleData(message))?.enqueue(object :
            ApiCallback<ResponseBody?>(mContext, true) {
            override fun onResponse(success: Boolean, r: ResponseBody?, ex: String?) {
                LoadingDialog.hide()

                // Released before getList, which would otherwise return at its own guard and skip
                // the reload that shows the sent message.
                mIsLoading = false
                if (success) {
                    getList(true, true)
                }
            }
        })
    }


    companion object {
        /** Launch */
        fun open(context: AnimatedActivity) {
            RequestCodes.REQUEST.let {
                context.startActivityForResult(Intent(context, InquiryActivity::class.java).putExtras(Bundle()), it)
            }
        }
    }
}
