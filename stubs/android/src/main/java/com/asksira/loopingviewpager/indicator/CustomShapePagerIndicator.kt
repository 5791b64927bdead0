/*
 * Stand-in for loopingviewpager's CustomShapePagerIndicator (see LoopingViewPager): a row with one
 * mark per page, the selected page's mark made by the highlighter delegate and the others by the
 * unselected delegate. Fed by the pager's callbacks: onPageScrolled marks the page that is nearer,
 * onPageSelected a given page.
 */
package com.asksira.loopingviewpager.indicator

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import kotlin.math.roundToInt

class CustomShapePagerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var highlighter: (() -> View)? = null
    private var unselected: (() -> View)? = null
    private var count = 0
    private var selected = 0

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setHighlighterViewDelegate(delegate: () -> View) {
        highlighter = delegate
        rebuild()
    }

    fun setUnselectedViewDelegate(delegate: () -> View) {
        unselected = delegate
        rebuild()
    }

    fun updateIndicatorCounts(count: Int) {
        this.count = count
        rebuild()
    }

    fun onPageSelected(position: Int) {
        if (position == selected) return
        selected = position
        rebuild()
    }

    /** progress is how far the pager has gone from position toward the next page (round to 0 after the last). */
    fun onPageScrolled(position: Int, progress: Float) {
        if (count > 0) onPageSelected((position + progress.roundToInt()) % count)
    }

    private fun rebuild() {
        removeAllViews()
        for (i in 0 until count) {
            val mark = (if (i == selected) highlighter else unselected) ?: return
            addView(mark())
        }
    }
}
