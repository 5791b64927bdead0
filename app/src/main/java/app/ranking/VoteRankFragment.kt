/*
 * Shows one vote's ranking list in a pull-to-refresh RecyclerView, fetched in a single request
 * from getVoteRankList. newInstance packs the vote id and VoteRankType into arguments, initLayout
 * reads them and builds the adapter, and getList fetches, ranks and shows the entries. A full load
 * stores the vote info and each code's picture and name in the shared VoteViewModel, and an update
 * load reuses those stored values. mIsLoading drops calls from resume, swipe and the adapter's
 * favorite callback while a request is pending, until the response handler clears it.
 */
package app.ranking

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.ui.voterank.VoteRankAdapter
import app.util.AsyncTimer
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.RequestVoteRankData
import com.dalnolin.mmt.network.model.VoteRankHashData
import com.dalnolin.mmt.network.model.VoteRankRootData
import app.loading.LoadingDialog
import app.constants.ExtraKeys
import app.model.VoteRankType
import app.fragment.BaseListFragment
import com.dalnolin.mmt.R.id as ViewIds
import app.vote.model.VoteViewModel

open class VoteRankFragment : BaseListFragment()
{
    /**
     * Set from arguments. DAILY requests daily data and skips the header row.
     */
    lateinit var mType:VoteRankType
    var mRank:Int = 0                   // 현재 랭킹
    /**
     * Total of the previous entry while ranking. getList starts it at -1, below any non-negative
     * total, so the first entry never raises the rank.
     */
    var mLastSize:Long = 0              // 마지막 사이즈
    /**
     * Set while a request is in flight and cleared only in the response handler.
     */
    var mIsLoading = false

    lateinit var mVID:String
    lateinit var vmVote: VoteViewModel
    var mAdapter: VoteRankAdapter? = null

    companion object {
        /**
         * The fragment should be built only through here, because initLayout reads VID and TYPE
         * into lateinit fields and uses mType at once.
         */
        @JvmStatic
        fun newInstance(vid: String, type:VoteRankType): VoteRankFragment {
            var fragment:VoteRankFragment = VoteRankFragment()

            var args = Bundle()
            args.putString(ExtraKeys.VID, vid)
            args.putSerializable(ExtraKeys.TYPE, type)
            fragment.arguments = args

            return fragment
        }
    }

    init {
        setLayout(R.layout.fragment_vote)
    }

    override fun initLayout()
    {
        // 뷰모델 얻어오기
        vmVote = ViewModelProvider(mContext).get(VoteViewModel::class.java)

        // 정보 얻어오기
        if(arguments != null) {
            mVID = arguments!!.getString(ExtraKeys.VID) as String
            mType = arguments!!.getSerializable(ExtraKeys.TYPE) as VoteRankType
        }

        // mType must already be set here. The callback reloads in update mode only when the
        // adapter reports true.
        mAdapter = VoteRankAdapter(mContext, vmVote, mType,
            mListener = { favorite ->

                if (favorite)
                    getList(true)
            } )

        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = mAdapter
        // Item animations are off because each response clears, re-adds and rebinds every row.
        requireView().findViewById<RecyclerView>(ViewIds.list).itemAnimator = null

        // 당겨서 새로고침 리스너
        val swipeLayout = requireView().findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)
        swipeLayout?.apply {
            setOnRefreshListener {
                // The spinner stays until the response handler stops it. The reload is an update
                // that reuses cached pictures and names.
                swipeLayout.isRefreshing = true
                getList(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (mAdapter != null) {
            // With rows already shown, the reload is an update. With none, as on first resume, it
            // is a full load that fills the cache and the vote info.
            AsyncTimer(listener = { getList((mAdapter?.dataCount?:0) > 0) } )
        }
    }

    // JSON 데이터 로딩
    fun getList(bUpdate:Boolean = false) {
        if (mContext.isFinishing == true)
            return

        if (mIsLoading)
            return

        mIsLoading = true
        // Each call reloads the whole list, so ranking restarts at 1.
        mRank = 1
        mLastSize = -1

        // 쿼리 카테고리 설정하기
        val requestData = RequestVoteRankData(
            vid = mVID,
            update = bUpdate,
            daily = (mType == VoteRankType.DAILY)
        )

        LoadingDialog.show(mContext)

        ApiClient.with()?.apply {
            val call = getVoteRankList(requestData)
            call?.enqueue(object:ApiCallback<VoteRankRootData>(mContext, true) {
                override fun onResponse(isSuccess:Boolean, data: VoteRankRootData?, message:String?) {
                    LoadingDialog.hide()

                    // Rows are cleared before success is checked, so a failed request leaves an
                    // empty list and shows the empty message.
                    mAdapter?.clear()
                    mAdapter?.notifyDataSetChanged()

                    if (isSuccess && data != null) {

                        // 자신의 포인트 정보
                        vmVote.mMyPoint2 = data.point2

                        // 현재 투표 정보
                        data.vote?.apply {
                            // 업데이트가 아니면, vote 정보를 부모에 갱신한다.
                            if (bUpdate == false) {
                                // Only a full load replaces the shared vote info. Updates keep the
                                // stored object and refresh just its progress and the status
                                // below.
                                vmVote.mVoteInfo = this
                            }

                            // progress 정보를 갱신한다.
                            vmVote.mVoteInfo?.progress = this.progress
                            vmVote.mStatus = this.status

                            // 1페이지 헤더 배너 추가
                            if (mType != VoteRankType.DAILY) {
                                // The stored vote info goes first as a header row. Its isbanner
                                // flag is true only for TOTAL.
                                vmVote.mVoteInfo?.isbanner = (mType == VoteRankType.TOTAL)

                                mAdapter?.add(vmVote.mVoteInfo)
                            }
                        }

                        // 리스트 생성
                        data.data?.apply {
                            // Ranks are dense: equal totals share a rank and a lower total adds
                            // one, e.g. totals 120, 120, 90 give ranks 1, 1, 2. This holds only if
                            // entries arrive in descending total order.
                            forEach {
                                // PIC 생성
                                if (bUpdate == false && vmVote.mRankList.containsKey(it.code) == false) {
                                    // The first full load fixes each code's picture and name.
                                    // Later full loads add only codes not seen before.
                                    vmVote.mRankList.put(it.code, VoteRankHashData(it.pic, it.code, it.name))
                                }

                                // 랭킹 계산
                                if (it.total < mLastSize)
                                    mRank++

                                it.rank = mRank
                                mLastSize = it.total

                                // 업데이트이면, 저장된 PIC 정보를 적용한다.
                                if (bUpdate) {
                                    // Update responses take the picture and name from the cache.
                                    // Codes missing from the cache keep what the server sent.
                                    vmVote.mRankList.get(it.code)?.apply {
                                        it.pic = this.pic
                                        it.name = this.name
                                    }
                                }
                            }

                            // 어댑터 추가하기
                            mAdapter?.addAll(this)
                        }
                    }

                    // 모든 뷰 갱신
                    mAdapter?.notifyDataSetChanged()

                    // 빈 리스트 메시지 처리
                    requireView().findViewById<View>(ViewIds.layout_empty)?.apply {
                        // The header row added above counts as an item here.
                        visibility = if ((mAdapter?.itemCount?:0) >= 1) View.GONE else View.VISIBLE
                    }

                    // 로딩 뷰 감추기
                    requireView().findViewById<View>(ViewIds.layout_loading)?.apply {
                        if (visibility == View.VISIBLE) {
                            // Fades out over 150 ms and then removes the view. The visibility
                            // check stops later loads from fading it again.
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

                    // Cleared only here, so the next getList can proceed.
                    mIsLoading = false
                }

            })
        }
    }
}
