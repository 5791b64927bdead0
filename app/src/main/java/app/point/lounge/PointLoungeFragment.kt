/*
 * Builds the point lounge screen from a single lounge response. onResume waits
 * TIME_PENDDING_PAGE_LOADING and then calls getLounge. onPause cancels that pending job, pauses
 * the adapter's banner and cancels its timers, so leaving quickly skips the load. getLounge blocks
 * overlapping calls with mIsLoading, and its callback fades the loading view and hands the
 * possibly null data to setLoungeData, which rebuilds the adapter's whole item list in a fixed
 * section order. misFirstLounge stays true until a successful non-null response, so resumed loads
 * ask for a clearing rebuild only until then.
 */
package app.point.lounge

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.util2.DebugLog
import app.fragment.BaseListFragment
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.LoungeSectionPointMission
import com.dalnolin.mmt._frame._main.board.LoungeSectionPointPurchase
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.common.model.LoungeSectionBanner
import com.dalnolin.mmt.network.model.LoungePointData
import app.loading.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lounge.LoungeAdapter
import com.dalnolin.mmt.R.id as ViewIds
import app.constants.AppConstants

/**
 * 포인트 - 라운지
 */
class PointLoungeFragment : BaseListFragment() {

    init {
        setLayout(R.layout.fragment_default_list)
    }

    companion object {
        @JvmStatic
        fun newInstance(): PointLoungeFragment = PointLoungeFragment().apply {
            arguments = Bundle()
        }
    }

    var mAdapter: LoungeAdapter? = null
    var mIsLoading = false
    /**
     * Passed by onResume as the clear flag and set false on the first successful response with
     * data.
     */
    var misFirstLounge = true

    var mIsVisible :Boolean = false

    /**
     * Holds the delayed resume load so onPause, or the next onResume, can cancel it before it
     * fires.
     */
    private var mResumeLoadJob: Job? = null

    private fun onSwipeRefresh() {
        requireView().findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = true
        getLounge(true)
    }

    fun getLounge(clear: Boolean = false) {
        if (mContext.isFinishing || view == null) return
        if (mIsLoading) return

        mIsLoading = true

        LoadingDialog.show(mContext)
        ApiClient.with()?.getLoungePoint()?.enqueue(object : ApiCallback<LoungePointData>(mContext, true) {
            override fun onResponse(success: Boolean, responseData: LoungePointData?, responseCode: String?) {
                LoadingDialog.hide()
                // The screen may be gone by the time the answer comes.
                if (view == null) { mIsLoading = false; return }
                // Stays null on failure, and setLoungeData is still called, so a failed load shows
                // only the purchase section.
                var pointLounge : LoungePointData? = null
                if (success) {
                    DebugLog("responseData ${responseData}")
                    responseData?.let {
                        misFirstLounge = false
                        pointLounge = it
                    }
                }

                requireView().findViewById<View>(ViewIds.layout_loading)?.let {
                    if (!it.isVisible) return@let
                    it.animate()
                        ?.setDuration(150)
                        ?.alpha(0f)
                        ?.withEndAction { hideLoadingView() }
                }

                setLoungeData(clear,pointLounge)

                requireView().findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false
                mIsLoading = false
            }

            private fun hideLoadingView() {
                requireView().findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
            }
        })
    }

    override fun initLayout() {
        mAdapter = LoungeAdapter(mContext).apply {
            requireView().findViewById<RecyclerView>(ViewIds.list).adapter = this
        }

        requireView().findViewById<RecyclerView>(ViewIds.list).run {
            itemAnimator = null
            layoutManager?.isItemPrefetchEnabled = true
            setHasFixedSize(true)
        }

        requireView().findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener {
            onSwipeRefresh()
        }
    }

    override fun onPause() {
        // Without this cancel, the delayed getLounge could still fire after the screen is paused.
        mResumeLoadJob?.cancel()
        mResumeLoadJob = null
        mAdapter?.mBanner?.pause()
        // Each adapter timer is cancelled here. The map holds nullable values, so empty entries
        // are skipped.
        for ((_, timer) in mAdapter?.mTimerList ?: emptyMap()) {
            timer?.cancel()
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        mResumeLoadJob?.cancel()
        // The main dispatcher keeps getLounge on the UI thread. This scope is not tied to the
        // fragment's lifecycle, so the cancels are the only thing that stops it.
        mResumeLoadJob = CoroutineScope(Dispatchers.Main).launch {
            delay((AppConstants.TIME_PENDDING_PAGE_LOADING))
            getLounge(misFirstLounge)
        }

    }

    fun setLoungeData(clear : Boolean,responseData : LoungePointData?) {
        // The adapter is always cleared. clear only adds an extra notifyDataSetChanged before the
        // rebuild.
        mAdapter?.clear()
        if (clear) mAdapter?.notifyDataSetChanged()

        val items = ArrayList<Any>()
        //배너
        responseData?.let {
            it.banner?.run {
                if(isNotEmpty()) {
                    // An empty banner list adds no banner section.
                    items.add(LoungeSectionBanner(this))
                }
            }
        }


        //포인트 미션
        responseData?.let {
            it.mission?.let {
                items.add(LoungeSectionPointMission(mission = it))
            }
        }

        // 활성 룰렛이 들어갈 위치
        val idxAd = items.size

        //포인트 구매
        items.add(LoungeSectionPointPurchase())

        //룰렛
        responseData?.let {
            it.roulette?.let {
                if(it.active){
                    // An active roulette goes in at idxAd, before the purchase section, and an
                    // inactive one is appended after it. With banner and mission present, idxAd is
                    // 2, so an active roulette gives [banner, mission, roulette, purchase] and an
                    // inactive one gives [banner, mission, purchase, roulette].
                    items.add(idxAd,it)
                } else {
                    items.add(it)
                }
            }
        }


        responseData?.let {
            it.ads?.let {
                // mIsAdView changes only when the response carries ads, otherwise the previous
                // value stays.
                mAdapter?.mIsAdView = it
            }
        }

        mAdapter?.addAll(items)

        mAdapter?.notifyDataSetChanged()
        // The banner is resumed after the rebuild, matching the pause in onPause.
        mAdapter?.mBanner?.resume()
    }
}
