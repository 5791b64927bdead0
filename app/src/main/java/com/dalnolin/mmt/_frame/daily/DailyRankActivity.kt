/*
 * Shows one day's vote ranking for the index passed to open. initActivity reads the index, wires
 * the list, swipe-to-refresh, title and close button, then calls getList. getList fetches the
 * whole ranking in one request and assigns ranks as the reply arrives. The index is written back
 * in onSaveInstanceState so a recreated screen asks for the same day.
 */
package com.dalnolin.mmt._frame.daily

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.util2.BundleUtils
import app.vote.VoteRankAdapter
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.RequestSingleData
import com.dalnolin.mmt.network.model.VoteRankData
import app.loading.LoadingDialog
import app.constants.ExtraKeys
import app.constants.RequestCodes

class DailyRankActivity : AnimatedActivity(R.layout.activity_default_list) {
    lateinit var mAdapter: VoteRankAdapter

    /**
     * Running rank and the previous item's total, carried from item to item while ranking;
     * getList(true) resets them to 1 and -1 so the first item always gets rank 1.
     */
    var mRank = 0
    var mLastSize = 0L

    // 요청변수
    var mIndex: String = ""

    companion object {
        fun open(context: AppCompatActivity, index: String) {
            val bundle = Bundle().apply {
                putString(ExtraKeys.INDEX, index)
            }
            val intent = Intent(context, DailyRankActivity::class.java)
            intent.putExtras(bundle)
            // Started for a result with RequestCodes.REQUEST, so the caller's onActivityResult
            // runs when this screen closes.
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    fun getList(bClear: Boolean = false, isHelp: Boolean = false) {
        if (isFinishing) return
        // A call made while a request is still running is dropped; only the end of onResponse
        // clears the flag.
        if(mIsLoading) return
        mIsLoading = true

        if(bClear) {
            mRank = 1
            mLastSize = -1
        }

        // 로딩 박스 불러오기
        LoadingDialog.show(mContext)

        // 랭크 불러오기
        ApiClient.with()?.getDailyRankList(RequestSingleData(mIndex))?.enqueue(object : ApiCallback<List<VoteRankData>?>(mContext, true) {
            override fun onResponse(bSuccess: Boolean, body: List<VoteRankData>?, error: String?) {
                LoadingDialog.hide()

                if (bClear) {
                    // Rows are cleared in the reply rather than before the request, so the old
                    // list stays visible until then; a failed refresh still empties it.
                    mAdapter.clear()
                }

                if(bSuccess && body != null) {
                    if(body!!.size > 0) {
                        body.forEach {
                            // Dense ranking in reply order: the rank grows only when a total falls
                            // below the previous one, so totals 50, 50, 30, 20 get ranks 1, 1, 2,
                            // 3.
                            if(it.total < mLastSize) {
                                mRank ++
                            }
                            it.rank = mRank
                            mLastSize = it.total
                        }

                        mAdapter.addAll(body)
                    }
                }
                mAdapter.notifyDataSetChanged()

                findViewById<View>(R.id.layout_empty)?.let { view ->
                    view.visibility = if (mAdapter.itemCount >= 1) View.GONE else View.VISIBLE
                }

                // 로딩 박스 비우기
                findViewById<View>(R.id.layout_loading)?.let { view ->
                    if(view != null && view.visibility == View.VISIBLE) {
                        // Fades the loading cover over 150 ms and hides it only when the fade
                        // ends.
                        view.animate()?.setDuration(150)?.alpha(0.0F)?.withEndAction {
                            findViewById<View>(R.id.layout_loading)?.let { view ->
                                view.visibility = View.GONE
                            }
                        }
                    }
                }

                // 스와이프 비우기
                findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.let { view ->
                    view.isRefreshing = false
                }

                mIsLoading = false
            }
        })
    }

    override fun initActivity(bundle: Bundle?) {
        BundleUtils.getString(this, bundle, ExtraKeys.INDEX)?.let { mIndex = it }

        // 어댑터 정의
        mAdapter = VoteRankAdapter(mContext)

        // 리스트 상태 설정
        findViewById<RecyclerView>(R.id.list).let { view ->
            view.adapter = mAdapter
            // Without an item animator, notifyDataSetChanged redraws rows with no change
            // animations.
            view.itemAnimator = null
        }

        // 스와이프 설정
        findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.let { view ->
            view.setOnRefreshListener {
                findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.let { swipe ->
                    swipe.isRefreshing = true
                }
                getList(true, false)
            }
        }

        // 제목
        findViewById<TextView>(R.id.tv_title).let { view ->
            val dateStr = StringBuilder(mIndex).apply {
                // An index ABCDEFGH becomes ABCD.EF.GH, since the second insert counts the first
                // dot; an index shorter than six characters makes insert throw.
                insert(4, '.')
                insert(7, '.')
            }
            view.text = getString(R.string.title_daily, dateStr)
        }

        // 닫기 버튼
        findViewById<ImageView>(R.id.btn_close).let { view ->
            view.setOnClickListener{
                finish()
            }
        }

        // 리스트 불러오기
        getList(true, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ExtraKeys.INDEX, mIndex)  // 날자 요청 변수
    }
}
