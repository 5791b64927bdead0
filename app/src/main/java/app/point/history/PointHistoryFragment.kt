/*
 * Shows a paged list of point history entries for the PointType passed in through newInstance's
 * arguments. initLayout reads that type, attaches the adapter to the list, and hooks
 * bottom-of-list paging and swipe-to-refresh. onResume loads the first page only when the adapter
 * is empty. getList is the one fetch path: it blocks overlapping calls with mIsLoading, sends the
 * skip/limit window with the type, and in the callback fills the adapter, toggles the empty view,
 * fades out the loading view and stops the refresh spinner. LIST_SKIP moves forward by LIST_LIMIT
 * per page and returns to zero on a clearing fetch.
 */
package app.point.history

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.history.HistoryPointAdapter
import app.util.AsyncTimer
import app.fragment.BaseListFragment
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.HistoryPointData
import com.dalnolin.mmt.network.model.RequestDataSkipLimit
import app.loading.LoadingDialog
import app.constants.ExtraKeys
import app.point.PointType
import com.dalnolin.mmt.R.id as ViewIds
import app.constants.AppConstants

/**
 * 포인트 내역 목록
 */
class PointHistoryFragment : BaseListFragment() {
    var LIST_LIMIT = AppConstants.SIZE_DOUBLE_LIST_LIMIT
    /**
     * Offset of the next page request, moved forward by onLoadMore and reset by getList(clear =
     * true).
     */
    var LIST_SKIP = 0

    init {
        setLayout(R.layout.fragment_default_list)
    }

    companion object {
        @JvmStatic
        fun newInstance(type: PointType): PointHistoryFragment {
            val fragment = PointHistoryFragment()
            val bundle = Bundle()
            bundle.putSerializable(ExtraKeys.TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var mAdapter: HistoryPointAdapter
    var mIsLoading = false
    lateinit var mType: PointType

    private fun onLoadMore() {
        // The count check means the page at the current offset has arrived. With a limit of 20, a
        // first page of 20 passes 20 >= 0, so skip becomes 20. If that page brings 5 rows, 25 >=
        // 20 allows one more call at skip 40, and after that 25 < 40 stops paging.
        if (!mIsLoading && mAdapter.getDataCount() >= LIST_SKIP) {
            LIST_SKIP += LIST_LIMIT
            getList(false)
        }
    }

    private fun onSwipeRefresh() {
        requireView().findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = true
        getList(true)
    }

    fun getList(clear: Boolean = false, force: Boolean = false) {
        if (mContext.isFinishing) return
        // mIsLoading is set before the request and cleared only in the callback, so scroll and
        // refresh calls made meanwhile are dropped.
        if (mIsLoading) return

        mIsLoading = true

        if (clear) {
            LIST_SKIP = 0
        }

        LoadingDialog.show(mContext)
        // The type is sent as its enum position, so reordering PointType constants changes the
        // request.
        ApiClient.with()?.getHistoryPointList(
            RequestDataSkipLimit(
                data = mType.ordinal.toString(), skip = LIST_SKIP, limit = LIST_LIMIT
            )
        )?.enqueue(object : ApiCallback<List<HistoryPointData>>(mContext, true) {
            override fun onResponse(
                success: Boolean, responseData: List<HistoryPointData>?, responseCode: String?
            ) {
                LoadingDialog.hide()
                // The screen may be gone by the time the answer comes.
                if (view == null) { mIsLoading = false; return }
                // Clearing waits for the reply, so old rows stay visible until then. A failed
                // clearing fetch still empties the list.
                if (clear) mAdapter.clear()

                if (success && responseData != null) {
                    mAdapter.addAll(responseData)
                    // Passes true when the page came back shorter than the limit, for example 12
                    // rows against a limit of 20.
                    mAdapter.setLoadMoreLoading(responseData.size < LIST_LIMIT)
                }

                mAdapter.notifyDataSetChanged()
                requireView().findViewById<View>(ViewIds.layout_empty)?.visibility = if (mAdapter.itemCount < 1) View.VISIBLE else View.GONE
                requireView().findViewById<View>(ViewIds.layout_loading)?.let {
                    // An already hidden loading view is not animated again.
                    if (!it.isVisible) return@let
                    it.animate()
                        ?.setDuration(150)
                        ?.alpha(0f)
                        ?.withEndAction { hideLoadingView() }
                }


                requireView().findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false
                mIsLoading = false
            }

            private fun hideLoadingView() {
                requireView().findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
            }
        })
    }

    override fun initLayout() {
        arguments?.let {
            // getList reads mType, and it is set only here from the arguments, so the fragment
            // must be built through newInstance.
            mType = it.getSerializable(ExtraKeys.TYPE) as PointType
        }

        mAdapter = HistoryPointAdapter(mContext).apply {
            requireView().findViewById<RecyclerView>(ViewIds.list).adapter = this

            addBottomLoadMore(requireView().findViewById<RecyclerView>(ViewIds.list), requireView().findViewById<RecyclerView>(ViewIds.list).layoutManager as LinearLayoutManager) {
                onLoadMore()
            }
        }

        requireView().findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener {
            onSwipeRefresh()
        }
    }

    override fun onResume() {
        super.onResume()

        // Loading only when empty keeps the pages and offset already fetched when the screen is
        // resumed.
        if (mAdapter.getDataCount() < 1) {
            AsyncTimer {
                getList(true)
            }
        }
    }
}
