/*
 * Stand-in for loopingviewpager's LoopingViewPager (a ViewPager that goes round; not served by
 * any registry). With two pages or more it shows the adapter's pages between two extra ones: page
 * 0 repeats the last page and page count + 1 the first, and once the pager has settled on one of
 * them it moves, unseen, to the page it repeats. So page 1 is the adapter's first page, and
 * swiping or turning on past the last page comes round to the first. It turns to the next page by
 * itself every few seconds while it is on screen, unless pauseAutoScroll was called. The adapter
 * property gives the adapter that was set.
 */
package com.asksira.loopingviewpager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class LoopingViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var pages: PagerAdapter? = null
    private var onIndicatorProgress: ((selectingPosition: Int, progress: Float) -> Unit)? = null
    private var autoScrollPaused = false
    private val main = Handler(Looper.getMainLooper())
    private val turn = Runnable {
        comeRound.run()
        setCurrentItem(currentItem + 1, true)
        scheduleTurn()
    }

    /** From an extra page to the page that it repeats: when the pager rests, or soon after it chose one. */
    private val comeRound = Runnable {
        val count = indicatorCount
        if (count > 1 && currentItem == 0) setCurrentItem(count, false)
        else if (count > 1 && currentItem == count + 1) setCurrentItem(1, false)
    }

    /** The number of the adapter's own pages: one mark each on an indicator. */
    val indicatorCount: Int get() = pages?.count ?: 0

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            // While the pager settles on a page, the indicator shows that page, not the scroll.
            private var settling = false

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (!settling && indicatorCount > 0) onIndicatorProgress?.invoke(ownPosition(position), positionOffset)
            }

            override fun onPageSelected(position: Int) {
                settling = true
                if (indicatorCount > 0) onIndicatorProgress?.invoke(ownPosition(position), 0f)
                if (indicatorCount > 1 && (position == 0 || position == indicatorCount + 1)) main.postDelayed(comeRound, SETTLE_MILLIS)
            }

            override fun onPageScrollStateChanged(state: Int) {
                if (state == SCROLL_STATE_IDLE) {
                    settling = false
                    comeRound.run()
                }
                if (state == SCROLL_STATE_DRAGGING) scheduleTurn()
            }
        })
    }

    override fun getAdapter(): PagerAdapter? = pages

    override fun setAdapter(adapter: PagerAdapter?) {
        pages = adapter
        super.setAdapter(adapter?.let { Round(it) })
        if (indicatorCount > 1) setCurrentItem(1, false)
        scheduleTurn()
    }

    /** Called with the adapter position (0 until count) of the page going off and how far it has gone. */
    fun setOnIndicatorProgress(callback: ((selectingPosition: Int, progress: Float) -> Unit)?) {
        onIndicatorProgress = callback
    }

    fun pauseAutoScroll() {
        autoScrollPaused = true
        main.removeCallbacks(turn)
    }

    fun resumeAutoScroll() {
        autoScrollPaused = false
        scheduleTurn()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scheduleTurn()
    }

    override fun onDetachedFromWindow() {
        main.removeCallbacks(turn)
        main.removeCallbacks(comeRound)
        super.onDetachedFromWindow()
    }

    private fun scheduleTurn() {
        main.removeCallbacks(turn)
        if (!autoScrollPaused && isAttachedToWindow && indicatorCount > 1) main.postDelayed(turn, TURN_MILLIS)
    }

    private fun ownPosition(position: Int): Int {
        val count = indicatorCount
        return if (count < 2) position else (position - 1 + count) % count
    }

    /** The adapter's pages with the two extra ones. */
    private inner class Round(private val own: PagerAdapter) : PagerAdapter() {
        override fun getCount() = own.count.let { if (it < 2) it else it + 2 }

        override fun instantiateItem(container: ViewGroup, position: Int): Any = own.instantiateItem(container, ownPosition(position))

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) = own.destroyItem(container, ownPosition(position), item)

        override fun isViewFromObject(view: View, item: Any) = own.isViewFromObject(view, item)

        override fun startUpdate(container: ViewGroup) = own.startUpdate(container)

        override fun finishUpdate(container: ViewGroup) = own.finishUpdate(container)
    }

    private companion object {
        const val TURN_MILLIS = 4000L
        const val SETTLE_MILLIS = 700L
    }
}
