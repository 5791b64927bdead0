/*
 * Shows a point purchase screen as a list built from a single purchase-prepare API response,
 * reloaded on every resume, on swipe refresh and when the adapter asks for it. getList sets
 * mIsLoading and shows a loading dialog before it enqueues the request. ResponseHandler then runs
 * on the response: it clears the adapter when asked, hands the data to setData, switches the empty
 * and loading views and resets mIsLoading. Any getList call made before that answer arrives is
 * dropped. setData also writes point1, point2 and cash back into UserSession before it builds the
 * rows.
 */
package com.dalnolin.mmt._frame.point

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.board.BoardDetailNoticeActivity
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.common.model.LoungeSectionBanner
import com.dalnolin.mmt.network.model.LoungePointPurchaseData
import com.dalnolin.mmt.network.model.PointData
import com.dalnolin.mmt.network.model.RequestSingleData
import app.point.shop.PointShopAdapter
import app.loading.LoadingDialog
import app.constants.RequestCodes
import app.api.ApiCallback
import app.api.ApiClient
import com.dalnolin.mmt.R.id as ViewIds
import app.session.UserSession
import app.base.AnimatedActivity

class PointPurchaseActivity : AnimatedActivity(R.layout.activity_default_list) {
    lateinit var mAdapter: PointShopAdapter
    override fun initActivity(b: Bundle?) {
        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener { v: View -> onCloseClick(this@PointPurchaseActivity, v) }
        initLayout()
    }

    fun initLayout() {
        findViewById<TextView>(ViewIds.tv_title).setText(getString(R.string.title_point_purchase))
        findViewById<ImageView>(ViewIds.btn_help).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.btn_help).setOnClickListener { v: View -> onHelpClick(this@PointPurchaseActivity, v) }
        // The adapter's callback starts a clearing reload only when it passes true; false is
        // ignored.
        mAdapter = PointShopAdapter(mContext) { refresh: Boolean -> if (refresh) getList(true) }
        findViewById<RecyclerView>(ViewIds.list).setAdapter(mAdapter)
        findViewById<RecyclerView>(ViewIds.list).setItemAnimator(null)
        val swipe: CustomSwipeRefreshLayout? = findViewById(ViewIds.swipe)
        if (swipe != null) {
            swipe.setOnRefreshListener { onRefreshRequested(this@PointPurchaseActivity) }
        }
    }

    override fun onPause() {
        // Pauses the banner while the screen is hidden; ResponseHandler resumes it after each
        // load.
        mAdapter?.mBanner?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after creation, so coming back to this
        // screen fetches the list again.
        getList(true)
    }

    // Fills the list from the purchase-prepare response and hides the loading views
    class ResponseHandler(private val clear: Boolean, private val activity: PointPurchaseActivity, context: AnimatedActivity) : ApiCallback<LoungePointPurchaseData>(context, true) {
        override fun onResponse(success: Boolean, data: LoungePointPurchaseData?, message: String?) {
            LoadingDialog.hide()
            // Clearing happens even when the request failed, so a failed refresh leaves an empty
            // list with the empty view shown.
            if (clear) {
                activity.mAdapter.clear()
                activity.mAdapter.notifyDataSetChanged()
            }
            if (success && data != null) {
                activity.setData(clear, data)
            }
            val empty = activity.findViewById<View?>(ViewIds.layout_empty)
            // The empty view is shown only when the adapter holds zero items after the new data
            // has been added.
            empty?.visibility = if (activity.mAdapter.itemCount >= 1) View.GONE else View.VISIBLE
            val loading = activity.findViewById<View?>(ViewIds.layout_loading)
            // Fades the loading layout over 150 ms only while it is still visible, then sets it to
            // GONE in the end action; on later loads it is already gone, so this step is skipped.
            if (loading != null && loading.visibility == View.VISIBLE) {
                activity.findViewById<View>(ViewIds.layout_loading)?.animate()
                        ?.setDuration(150)
                        ?.alpha(0f)
                        ?.withEndAction { hideLoadingLayout(activity) }
            }
            activity.mAdapter.notifyDataSetChanged()
            activity.mAdapter.mBanner.resume()
            val swipe = activity.findViewById<CustomSwipeRefreshLayout?>(ViewIds.swipe)
            swipe?.isRefreshing = false
            // Clearing the flag here lets the next getList call go through.
            activity.mIsLoading = false
        }

        private fun hideLoadingLayout(a: PointPurchaseActivity) {
            a.findViewById<View?>(ViewIds.layout_loading)?.visibility = View.GONE
        }

    }

    fun getList(clear: Boolean = false) {
        if (isFinishing) return
        // Drops overlapping requests until ResponseHandler has handled the pending one.
        if (mIsLoading) return
        mIsLoading = true
        LoadingDialog.show(mContext)
        ApiClient.with()?.getPointPurchasePrepare()?.enqueue(ResponseHandler(clear, this@PointPurchaseActivity, mContext))
    }

    fun setData(clear: Boolean, d: LoungePointPurchaseData?) {
        val c = UserSession.get()
        // Rows go in this order: an optional banner, the balance row, the trade header and trades,
        // then the product header and products. A header is added only when its list is non-empty.
        // For example, an empty trade list adds nothing, and two trades add a header plus two
        // rows.
        val items = ArrayList<Any>()
        if (d?.banner != null && d.banner!!.size > 0) {
            items.add(LoungeSectionBanner(d.banner!!))
        }
        if (d != null) {
            // Keeps the latest balances in the session so other code reading UserSession sees the
            // same values.
            c.point1 = d.point1
            c.point2 = d.point2
            c.cash = d.cash
            UserSession.set(c)
            items.add(PointData(d.point1, d.point2, d.cash))
        }
        if (d?.trade != null) {
            if (d.trade!!.size > 0) {
                items.add(RequestSingleData(getString(R.string.title_point_purchase1)))
            }
            for (trade in d.trade!!) {
                items.add(trade)
            }
        }
        if (d?.product != null) {
            if (d.product!!.size > 0) {
                items.add(RequestSingleData(getString(R.string.title_point_purchase2)))
            }
            for (product in d.product!!) {
                items.add(product)
            }
        }

        // Appends to the list; old rows are removed beforehand by ResponseHandler when clear is
        // true.
        mAdapter.addAll(items)
    }

    companion object {
        fun open(context: AnimatedActivity) {
            // Launches for a result with RequestCodes.REQUEST and an empty extras bundle.
            val requestCode = RequestCodes.REQUEST
            val intent = Intent(context, PointPurchaseActivity::class.java)
            val bundle = Bundle()
            intent.putExtras(bundle)
            context.startActivityForResult(intent, requestCode)
        }

        private fun onCloseClick(a: PointPurchaseActivity, v: View) {
            a.finish()
        }

        private fun onHelpClick(a: PointPurchaseActivity, v: View) {
            BoardDetailNoticeActivity.help(a.mContext, "5f92ddfef414515b4961d3ba")
        }

        private fun onRefreshRequested(a: PointPurchaseActivity) {
            val swipe: CustomSwipeRefreshLayout? = a.findViewById(ViewIds.swipe)
            // Shows the refresh spinner right away; ResponseHandler turns it off when the response
            // arrives.
            swipe?.isRefreshing = true
            a.getList(true)
        }
    }
}
