/*
 * Checks that CustomLockViewPager ignores a swipe while locked and turns the page once
 * setLock(false) is called. A three-page pager of plain views is put into a bare Activity, then
 * the test replays a leftward drag as raw touch events.
 */
package com.dalnolin.mmt.common.custom

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.dalnolin.mmt.launch
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomLockViewPagerTest {
    /**
     * One leftward drag at y = 100: DOWN at x 400, five MOVEs of 60 px each at 10 ms steps down to
     * x 100, then UP at 60 ms. All events share one downTime.
     */
    private fun swipeLeft(pager: View) {
        val start = SystemClock.uptimeMillis()
        fun event(action: Int, x: Float, at: Long) = MotionEvent.obtain(start, start + at, action, x, 100f, 0)
        pager.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 400f, 0))
        for (i in 1..5) pager.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 400f - i * 60, i * 10L))
        pager.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100f, 60))
    }

    @Test
    fun theLockedPagerRefusesASwipeUntilUnlocked() {
        val activity = launch(Activity::class.java)
        val pager = CustomLockViewPager(activity)
        // instantiateItem returns the added view itself, so isViewFromObject compares by identity.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 3
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int) = View(container.context).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        activity.setContentView(pager)
        // The pager needs a laid-out width before a drag can turn a page.
        waitFor { pager.width > 0 }

        swipeLeft(pager)
        // With no setLock call yet the pager is locked, so the page stays at 0; after unlocking,
        // the same drag moves it to 1.
        assertEquals(0, pager.currentItem)

        pager.setLock(false)
        swipeLeft(pager)
        assertEquals(1, pager.currentItem)
    }
}
