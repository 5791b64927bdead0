/*
 * Pages through a daily vote history list using skip and limit. initActivity reads the index and
 * code, builds the adapter with the code, wires paging, refresh, title and close button, then
 * loads the first page. getList sends LIST_SKIP and LIST_LIMIT, then appends the reply, or
 * replaces the rows when bClear is set. It also tells the adapter whether the page was short. The
 * bottom load-more callback raises LIST_SKIP before each further request, and mIsLoading lets only
 * one request run at a time. Index and code are saved so a recreated screen reloads the same list.
 */
package com.dalnolin.mmt._frame.daily

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.util2.BundleUtils
import app.util2.StringUtil
import app.vote.DailyVoteHistoryAdapter
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.DailyVoteHistoryData
import com.dalnolin.mmt.network.model.RequestDataSkipLimit
import app.loading.LoadingDialog
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.constants.AppConstants

class DailyRankHistoryActivity : AnimatedActivity(R.layout.activity_default_list) {
    lateinit var mAdapter: DailyVoteHistoryAdapter

    var mRank = 0
    var mLastSize = 0L

    // 요청변수
    var mIndex: String = ""
    var mCode: String = ""

    /// 스킵 리밋 처리
    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT
    /**
     * Offset of the next page: getList(true) resets it to 0, and the load-more callback raises it
     * by LIST_LIMIT.
     */
    var LIST_SKIP  = 0

    companion object {
        fun open(context: AppCompatActivity, index: String, code: String) {
            val bundle = Bundle().apply {
                putString(ExtraKeys.INDEX, index)
                putString(ExtraKeys.CODE, code)
            }
            val intent = Intent(context, DailyRankHistoryActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    fun getList(bClear: Boolean = false, isHelp: Boolean = false) {
        if (isFinishing) return
        // Guards refresh and load-more alike, since both can fire while a request is still
        // running; only the end of onResponse clears the flag.
        if(mIsLoading) return
        mIsLoading = true

        if(bClear) {
            LIST_SKIP = 0
            mRank = 1
            mLastSize = -1
        }

        // When an index is present the data field is sent empty, and only without one is mCode
        // sent, together with the current skip and limit.
        val request = RequestDataSkipLimit(data = if (StringUtil.isNotEmpty(mIndex)) "" else mCode, skip = LIST_SKIP, limit = LIST_LIMIT)

        // 로딩 박스 불러오기
        LoadingDialog.show(mContext)

        // 리스트 불러오기
        ApiClient.with()?.getDailyRankHistoryList(request)?.enqueue(object : ApiCallback<List<DailyVoteHistoryData>?>(mContext, true) {
            override fun onResponse(bSuccess: Boolean, body: List<DailyVoteHistoryData>?, error: String?) {
                LoadingDialog.hide()

                if (bClear) {
                    // Only a refresh replaces rows; load-more pages are appended after the
                    // existing ones.
                    mAdapter.clear()
                }

                if(bSuccess && body != null) {
                    mAdapter.addAll(body)
                    // Passes true when the page came back shorter than the limit, for example 7
                    // rows with a limit of 20; after a failed request this setting is left as it
                    // was.
                    mAdapter.setLoadMoreLoading(body.size < LIST_LIMIT)
                }
                mAdapter.notifyDataSetChanged()

                findViewById<View>(R.id.layout_empty)?.let { view ->
                    view.visibility = if (mAdapter.itemCount >= 1) View.GONE else View.VISIBLE
                }

                // 로딩 박스 비우기
                findViewById<View>(R.id.layout_loading)?.let { view ->
                    if(view != null && view.visibility == View.VISIBLE) {
                        // Fades the loading cover over 150 ms, then hides it in the end action.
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
        // Both values must be read before the adapter is built, because the adapter takes mCode.
        BundleUtils.getString(this, bundle, ExtraKeys.CODE)?.let { mCode = it }

        // 어댑터 정의
        mAdapter = DailyVoteHistoryAdapter(mContext, mCode)

        // 리스트 상태 설정
        findViewById<RecyclerView>(R.id.list).let { view ->
            view.adapter = mAdapter
            // Change animations are off; the cast below expects the layout to give this list a
            // LinearLayoutManager and throws otherwise.
            view.itemAnimator = null

            (view.layoutManager as LinearLayoutManager).let { manager ->

                // 더 불러오기
                mAdapter.addBottomLoadMore(view, manager) {
                    // Asks for the next page only while idle and holding at least LIST_SKIP rows.
                    // For example, after a first page of 20 at skip 0, 20 >= 0 moves skip to 20,
                    // and getList(false) appends the next page.
                    if(!mIsLoading && mAdapter.dataCount >= LIST_SKIP) {
                        LIST_SKIP += LIST_LIMIT

                        // 데이터 불러오기
                        getList(false, false)
                    }
                }

            }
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
            if(StringUtil.isNotEmpty(mIndex)) {
                // With an index the title includes it; without one a fixed title is shown.
                view.text = getString(R.string.tv_vote_daily_top3, mIndex)
            } else {
                view.text = getString(R.string.tv_vote_daily_top)
            }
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
        outState.putString(ExtraKeys.CODE, mCode)  // 코드 요청 변수
    }
}
