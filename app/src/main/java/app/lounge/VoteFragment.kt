/*
 * Loads lounge vote data from the server and rebuilds a RecyclerView adapter's list of section
 * items from it. A load starts after a delay on each resume, on pull-to-refresh, or through the
 * adapter's own callback, and mIsLoading drops any request made while one is still pending. On a
 * successful response, setLoungeData rebuilds the list in a fixed section order and may open a
 * review prompt. Pausing stops the adapter's banner and timer, and the banner is resumed after
 * each rebuild.
 */
package app.lounge

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.constants.AppConstants
import app.dialog2.ImageConfirmDialog
import app.fragment.BaseListFragment
import app.loading.LoadingDialog
import okhttp3.ResponseBody as ApiResponse
import app.util2.PrefUtil
import app.util2.StoreUpdater
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.vote.LoungeSectionVote
import com.dalnolin.mmt._frame._main.vote.LoungeSectionVoteEvent
import com.dalnolin.mmt._frame._main.vote.LoungeSectionVotePrev
import com.dalnolin.mmt._frame._main.vote.LoungeSectionVoteReady
import com.dalnolin.mmt._frame._main.vote.LoungeSectionVoteYesterday
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.common.model.LoungeSectionBanner
import com.dalnolin.mmt.network.model.LoungeVoteData
import com.dalnolin.mmt.network.model.RequestSingleBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 투표(라운지) 화면
class VoteFragment : BaseListFragment {

    constructor(): super() {
        setLayout(R.layout.fragment_vote)
    }

    companion object {

        // 투표(라운지) Fragment 생성
        @JvmStatic
        fun newInstance(): VoteFragment {
            return VoteFragment().apply {
                this.arguments = Bundle().apply { }
            }
        }
    }

    var mAdapter: LoungeSectionAdapter? = null
    var mIsLoading: Boolean = false

    /**
     * Stays true until the first successful load, so resume-triggered and adapter-triggered loads
     * pass clear as true only until then.
     */
    var misFirstLounge: Boolean = true

    override fun initLayout() {
        // The adapter can ask for a reload, which reuses the current first-load flag as its clear
        // argument.
        mAdapter = LoungeSectionAdapter(mContext) {
            getLounge(misFirstLounge)
        }
        requireView().findViewById<RecyclerView>(R.id.list).setAdapter(mAdapter)
        // With no item animator, the full rebuild done in setLoungeData runs no change animations.
        requireView().findViewById<RecyclerView>(R.id.list).setItemAnimator(null)
        requireView().findViewById<RecyclerView>(R.id.list)?.layoutManager?.isItemPrefetchEnabled = true

        requireView().findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)

        requireView().findViewById<CustomSwipeRefreshLayout>(R.id.swipe)
            ?.setOnRefreshListener {
                refreshLounge()
            }
    }

    private fun refreshLounge() {
        // The indicator is switched off only in the response handler, so a refresh dropped by the
        // mIsLoading guard keeps spinning until the pending response arrives.
        requireView().findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.isRefreshing = true
        getLounge(true)
    }

    override fun onPause() {
        super.onPause()
        mContext.runOnUiThread {
            // 어댑터 정리
            stopAdapterTimers()
        }
    }

    override fun onResume() {
        super.onResume()

        // Each resume waits TIME_PENDDING_PAGE_LOADING before loading, so the load begins only
        // after that delay.
        CoroutineScope(Dispatchers.Main).launch {
            delay(AppConstants.TIME_PENDDING_PAGE_LOADING)

            getLounge(misFirstLounge)
        }
    }

    // 어댑터 타이머 정리
    private fun stopAdapterTimers() {
        mAdapter?.mBanner?.pause()
        mAdapter?.mTimer?.cancel()
        mAdapter?.mTimer = null
    }

    // 투표(라운지) 가져오기
    fun getLounge(clear: Boolean = false) {
        if (mContext.isFinishing) return
        // Only one request may be pending; the flag is cleared in every path of onResponse.
        if (mIsLoading) return
        mIsLoading = true

        LoadingDialog.show(mContext)
        // The stored flag picks the range the server is asked for and is sent as the single
        // request value.
        val onLoadDailyRange: Boolean = PrefUtil.getBoolean("VOTE_TYPE_RANGE_DAILY")
        ApiClient.with()?.getLoungeVote(
            RequestSingleBoolean(onLoadDailyRange)
        )?.enqueue(
            object : ApiCallback<LoungeVoteData>(mContext, true) {
                override fun onResponse(isSuccess: Boolean, data: LoungeVoteData?, message: String?) {
                    LoadingDialog.hide()
                    // A lounge whose screen was closed while it loaded has no view left to fill.
                    if (view == null) { mIsLoading = false; return }
                    if (isSuccess && data != null) {
                        setLoungeData(clear, data)
                        // Later resume or adapter loads then pass clear as false, while
                        // pull-to-refresh still passes true.
                        misFirstLounge = false
                    }

                    // 최초 로딩 시 백그라운드 페이드 아웃
                    if (requireView().findViewById<View>(R.id.layout_loading)?.isVisible == true) {
                        requireView().findViewById<View>(R.id.layout_loading)
                            ?.animate()
                            ?.setDuration(150)
                            ?.alpha(0f)
                            ?.withEndAction {
                                // The end action runs after the animation and reads view again,
                                // since the fragment may have lost its view by then.
                                view?.findViewById<View>(R.id.layout_loading)?.isVisible = false
                            }
                    }

                    // 로딩 아이콘 종료 (당겨서 새로고침 상태)
                    requireView().findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.isRefreshing = false
                    // Reset even after a failed response, so a later refresh or resume can retry.
                    mIsLoading = false
                }
            }
        )
    }

    fun setLoungeData(clear: Boolean, data: LoungeVoteData?) {
        // The adapter is always emptied; clear only adds an immediate notify before the new items
        // are added.
        mAdapter?.clear()

        if (clear) {
            mAdapter?.notifyDataSetChanged()
        }

        mAdapter?.mIsShowProfileImage = data?.iv == true

        val items = arrayListOf<Any>()

        // 평점 요청 여부
        if (data?.rv == true) {
            // Every answer is reported to the server, and ReviewResultCallback opens the store
            // page only after a yes.
            ImageConfirmDialog.open(
                context = mContext,
                res = mContext.getDrawable(R.mipmap.img_kiss),
                title = null,
                msg = getString(R.string.msg_rv),
                ok = getString(R.string.rv_yes),
                cancel = getString(R.string.rv_no),
            ) { isOk ->
                ApiClient.with()?.updateReviewResult()?.enqueue(
                    ReviewResultCallback(
                        result = isOk,
                        fragment = this,
                        activity = mContext
                    )
                )
            }
        }

        // 베너 추가
        if (data?.banner?.size ?: 0 > 0) {
            items += LoungeSectionBanner(data?.banner)
        }

        // 준비중인 테마
        if (data?.ready != null) {

            // 과거 판독
            if (data?.yd?.size ?: 0 > 0) {
                // With a ready theme the order is yesterday, ready, prediction; without one it is
                // yesterday, vote, prediction, so the ready section takes the vote section's
                // place.
                items += LoungeSectionVoteYesterday(data?.yd, data?.ydate, data?.yindex)
            }

            // 준비중
            data?.ready?.let { ready ->
                items +=
                    LoungeSectionVoteReady(
                        cut = ready.cut,
                        now = ready.now,
                        prev = ready.prev,
                        sdate = ready.sdate,
                        index = ready.index
                    )
            }

            // 예측
            if (data?.prev != null) {
                items += LoungeSectionVotePrev(data?.prev)
            }
        } else {

            // 과거 판독
            if (data?.yd?.size ?: 0 > 0) {
                items += LoungeSectionVoteYesterday(data?.yd, data?.ydate, data?.yindex)
            }

            // 투표
            if (data?.now != null) {
                items += LoungeSectionVote(data.point2, data.now!!, data.nm)
            }

            // 예측
            if (data?.prev != null) {
                items += LoungeSectionVotePrev(data?.prev)
            }
        }

        // 이벤트
        if (data != null && data.ev > -1) {
            val title = mContext.getString(R.string.title_board_event)
            val event =
                LoungeSectionVoteEvent(
                    title = title,
                    ev = data.ev,
                )

            // A positive ev puts the event at the top, or just below the banner. For example,
            // [banner, yesterday, vote] becomes [banner, event, yesterday, vote].
            if (data.ev > 0) {
                if (items.filterIsInstance<LoungeSectionBanner>().isNotEmpty()) {
                    items.add(1, event)
                } else {
                    items.add(0, event)
                }
            } else {
                // With ev equal to 0, the event goes before the last item. For example, [banner,
                // yesterday, vote, prev] has size 4, so it goes at index 3, before prev. An empty
                // list gives index 0.
                items.add(maxOf(items.size - 1, 0), event)
            }
        }

        mAdapter?.addAll(items)
        mAdapter?.notifyDataSetChanged()
        // Restarts the banner that stopAdapterTimers paused in onPause.
        mAdapter?.mBanner?.resume()
    }

    /**
     * Runs after the review answer is sent. It ignores isSuccess and the body, and acts only on
     * the user's answer.
     */
    private class ReviewResultCallback(
        private val result: Boolean,
        private val fragment: VoteFragment,
        activity: AnimatedActivity,
    ): ApiCallback<ApiResponse>(
        activity, false, false
    ) {

        override fun onResponse(isSuccess: Boolean, data: ApiResponse?, message: String?) {
            if (result) {
                StoreUpdater.update(fragment.mContext)
            }
        }
    }
}
