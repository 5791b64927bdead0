/*
 * Shows the users ranked within one vote, and an optional code, as a paged pull-to-refresh list
 * fetched from getVoteRankUserList. newInstance packs the vote id and code, initLayout builds the
 * adapter and wires bottom load-more and swipe refresh, and getList requests LIST_LIMIT users
 * starting at LIST_SKIP. A clearing call resets paging and ranking. A load-more call appends rows
 * and continues the ranking from the previous page's last points. The list reloads from the first
 * page on swipe and whenever visibleFragment is called, and mIsLoading drops calls made while a
 * request is pending.
 */
package app.ranking

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.ui.voterank.UserRankAdapter
import app.util.AsyncTimer
import app.util.scrolltoItemPositionTop
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.RequestVoteRankData
import com.dalnolin.mmt.network.model.VoteRankUserData
import app.fragment.BaseListFragment
import app.loading.LoadingDialog
import app.constants.ExtraKeys
import com.dalnolin.mmt.R.id as ViewIds

open class VoteRankUserFragment : BaseListFragment()
{
    lateinit var mVID: String
    /**
     * Optional. It is sent as code in every request and stays null when newInstance got null.
     */
    var mCode: String? = null

    var mIsLoading = false
    var mRank: Int = 0                   // 현재 랭킹
    /**
     * Points of the last ranked user. The value is kept between pages, so ties across a page
     * boundary share a rank.
     */
    var mLastSize: Long = 0              // 마지막 사이즈
    /**
     * Offset of the next request. It is advanced by LIST_LIMIT before each load-more and reset to
     * 0 on clear.
     */
    var LIST_SKIP = 0
    var LIST_LIMIT = 0

    lateinit var mAdapter:UserRankAdapter

    companion object {
        @JvmStatic
        fun newInstance(vid: String, code: String?): VoteRankUserFragment {
            var fragment:VoteRankUserFragment = VoteRankUserFragment()

            var args = Bundle()
            args.putString(ExtraKeys.VID, vid)
            args.putString(ExtraKeys.CODE, code)
            fragment.arguments = args

            return fragment
        }
    }

    init {
        setLayout(R.layout.fragment_vote)
        // Page size of 15 users per request.
        LIST_LIMIT = 15
    }

    override fun initLayout()
    {
        // 정보 얻어오기
        if (arguments != null) {
            mVID = arguments!!.getString(ExtraKeys.VID) as String
            mCode = arguments!!.getString(ExtraKeys.CODE)
        }

        mAdapter = UserRankAdapter(mContext, updateListener = {})

        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = mAdapter
        requireView().findViewById<RecyclerView>(ViewIds.list).itemAnimator = null

        // 페이지 처리하기
        (requireView().findViewById<RecyclerView>(ViewIds.list).layoutManager as LinearLayoutManager)?.apply {
            mAdapter.addBottomLoadMore(requireView().findViewById(ViewIds.list), this,
                {
                    // Loads more only when no request is pending and the adapter holds at least
                    // LIST_SKIP rows. For example, with 15 rows and LIST_SKIP 0 the next request
                    // asks for skip 15, and with 30 rows it asks for skip 30.
                    if (!mIsLoading && mAdapter.dataCount >= LIST_SKIP) {
                        LIST_SKIP += LIST_LIMIT
                        // false keeps the existing rows, the paging offset and the rank state.
                        getList(false)
                    }
                } )
        }

        // 당겨서 새로고침 리스너
        val swipeLayout = requireView().findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)
        swipeLayout?.apply {
            setOnRefreshListener {
                swipeLayout.isRefreshing = true
                getList(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun visibleFragment(bVisible: Boolean) {
        super.visibleFragment(bVisible)

        // Runs for either flag value. It is a clearing reload, so ranks restart at 1 and the list
        // scrolls back to the top.
        AsyncTimer(listener = { getList(true) } )
    }

    // JSON 데이터 로딩
    fun getList(bClear:Boolean = false, bUpdate:Boolean = false) {
        if (mContext.isFinishing == true)
            return

        if (mIsLoading)
            return

        // 쿼리 설정하기
        mIsLoading = true

        // 새로고침
        if (bClear) {
            // Restarts paging and ranking. Starting at -1 lets the first user with points take
            // rank 1.
            LIST_SKIP = 0
            mRank = 1
            mLastSize = -1
        }

        // 쿼리 카테고리 설정하기
        val requestData = RequestVoteRankData(vid = mVID, update = bUpdate, code = mCode, skip = LIST_SKIP, limit = LIST_LIMIT)

        LoadingDialog.show(mContext)

        ApiClient.with()?.apply {
            val call = getVoteRankUserList(requestData)
            call?.enqueue(object:ApiCallback<List<VoteRankUserData>>(mContext, true) {
                override fun onResponse(isSuccess:Boolean, list: List<VoteRankUserData>?, message:String?) {
                    LoadingDialog.hide()

                    if (bClear) {
                        // Only clearing loads drop old rows. Load-more responses are appended.
                        mAdapter?.clear()
                    }

                    if (isSuccess && list != null) {
                        if (list.size > 0) {

                            list.forEach {
                                // 0포인트 유저는 순위권외로 처리되도록 -1을 세팅한다.
                                if (it.point < 1)
                                    // Users with under 1 point get -1 and leave mRank and
                                    // mLastSize untouched, so they do not shift the ranks of
                                    // others.
                                    it.rank = -1
                                else {
                                    // 랭킹 계산
                                    if (it.point < mLastSize)
                                        // Dense ranking: equal points share a rank and lower
                                        // points add one, e.g. 50, 50, 30 give r, r, r+1. This
                                        // assumes users arrive in descending point order.
                                        mRank ++

                                    it.rank = mRank
                                    mLastSize = it.point
                                }
                            }

                            mAdapter?.addAll(list)

                            // 리스트가 LIST_LIMIT 미만일 때, 즉 마지막 페이지일 때, 리미트를 걸어준다.
                            mAdapter?.setLoadMoreLoading(list.size < LIST_LIMIT)
                        }
                    }

                    mAdapter?.notifyDataSetChanged()

                    // 맨 위로 보리기
                    if (bClear) {
                        // Only clearing loads jump to the first row. Appended pages are not
                        // scrolled here.
                        scrolltoItemPositionTop(requireView().findViewById<RecyclerView>(ViewIds.list), 0)
                    }

                    // 빈 리스트 메시지 처리
                    requireView().findViewById<View>(ViewIds.layout_empty)?.apply {
                        visibility = if (mAdapter.itemCount >= 1) View.GONE else View.VISIBLE
                    }

                    // 로딩 뷰 감추기
                    requireView().findViewById<View>(ViewIds.layout_loading)?.apply {
                        if (visibility == View.VISIBLE) {
                            // Fades over 150 ms and then hides. Only the first load finds it
                            // visible.
                            this.animate()
                                .setDuration(150)
                                .alpha(0f)
                                .withEndAction {
                                    requireView().findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
                                }
                        }
                    }

                    // 당겨서 새로고침 정지
                    requireView().findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.apply {
                        isRefreshing = false
                    }

                    // Cleared only here. Until then, load-more, swipe and visibility reloads are
                    // ignored.
                    mIsLoading = false
                }

            })
        }
    }
}
