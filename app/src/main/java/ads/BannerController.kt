/*
 * Shows a looping banner pager with a segmented page indicator and keeps the banner position
 * across rebuilds. setPager attaches a BannerAdapter to the pager, sets up the indicator through
 * setIndicator, then restores the page saved in mTempBannerPager. Calling clear before a rebuild
 * stores the current page, so the next setPager returns to it. mBannerPager is assigned only when
 * a BannerViewHolder is built, so pause, resume and clear fall back to doing nothing, or to page
 * 1, until then.
 */
package ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import com.dalnolin.mmt.R.id as ViewIds
import app.home.BannerAdapter
import app.util.dp
import com.asksira.loopingviewpager.LoopingViewPager
import com.asksira.loopingviewpager.indicator.CustomShapePagerIndicator
import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.BannerData

class BannerController(val mContext: AnimatedActivity) {

    var mAdapter: BannerAdapter? = null
    var mBannerPager: LoopingViewPager? = null
    /**
     * Saved page position, starting at 1; setPager clamps it to the list size before using it.
     */
    var mTempBannerPager = 1

    fun clear() {
        // With no pager yet the saved position resets to 1, otherwise it holds the pager's current
        // item.
        mTempBannerPager = if (mBannerPager == null) 1 else mBannerPager!!.currentItem
    }

    fun pause() {
        if (mBannerPager != null) {
            mBannerPager!!.pauseAutoScroll()
        }
    }

    fun resume() {
        if (mBannerPager != null) {
            mBannerPager!!.resumeAutoScroll()
        }
    }

    fun setIndicator(view: View, list: List<BannerData?>) {
        // The indicator is shown only for two or more banners; a single banner or an empty list
        // hides it but keeps its space.
        if (list.size > 1) {
            view.findViewById<View>(ViewIds.indicator)?.visibility = View.VISIBLE
            view.findViewById<CustomShapePagerIndicator>(ViewIds.indicator)?.setHighlighterViewDelegate {
                val view = View(mContext)
                // Each indicator segment is 50dp by 2dp; the selected and unselected segments
                // differ only in their background drawable.
                view.layoutParams = FrameLayout.LayoutParams(dp(50), dp(2))
                view.setBackgroundResource(R.drawable.shape_indicator_1)
                view
            }
            view.findViewById<CustomShapePagerIndicator>(ViewIds.indicator)?.setUnselectedViewDelegate {
                val view = View(mContext)
                view.layoutParams = FrameLayout.LayoutParams(dp(50), dp(2))
                view.setBackgroundResource(R.drawable.shape_indicator_2)
                view
            }
            view.findViewById<LoopingViewPager>(ViewIds.pager_section).apply {
                // Wiring is posted to the pager's queue, so it runs after the current pass instead
                // of inside setIndicator.
                post {
                    setupIndicatorCallbacks(view)
                }
            }
        } else {
            view.findViewById<View>(ViewIds.indicator)?.visibility = View.INVISIBLE
        }
    }

    fun setPager(view: View, list: List<BannerData>?) {
        if (list != null) {
            mAdapter = BannerAdapter(mContext, list)
            view.findViewById<LoopingViewPager>(ViewIds.pager_section).adapter = mAdapter
            setIndicator(view, list)
            // The pager item is the clamped saved value and the indicator gets one less: saved 1
            // with 3 banners gives item 1 and index 0, saved 5 gives item 3 and index 2, and an
            // empty list gives 0 and 0.
            val value = Math.min(mTempBannerPager, list.size)
            val index = Math.max(value - 1, 0)
            view.findViewById<LoopingViewPager>(ViewIds.pager_section).setCurrentItem(value, false)
            view.findViewById<CustomShapePagerIndicator>(ViewIds.indicator)?.onPageSelected(index)
        }
    }

    inner class BannerViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // This is the only place mBannerPager is set, so it tracks the pager in the most
            // recently created holder.
            mBannerPager = itemView.findViewById(ViewIds.pager_section)
        }
    }

    companion object {
        private fun setupIndicatorCallbacks(view: View) {
            // Scroll progress from the pager drives the indicator's highlight while the user
            // swipes.
            view.findViewById<LoopingViewPager>(ViewIds.pager_section)?.setOnIndicatorProgress { selectingPosition: Int, progress: Float ->
                view.findViewById<CustomShapePagerIndicator>(ViewIds.indicator)?.onPageScrolled(selectingPosition, progress)
            }
            val countPager = view.findViewById<LoopingViewPager>(ViewIds.pager_section)
            if (countPager != null) {
                // The segment count comes from the pager's indicatorCount, not from the list size.
                view.findViewById<CustomShapePagerIndicator>(ViewIds.indicator)?.updateIndicatorCounts(countPager.indicatorCount)
            }
        }
    }
}
