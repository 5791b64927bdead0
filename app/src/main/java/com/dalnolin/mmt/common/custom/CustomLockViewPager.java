package com.dalnolin.mmt.common.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Use this custom view-pager for preventing fragment-swipe
 */
public class CustomLockViewPager extends ViewPager {

    private boolean mIsLock; //initially swipe is locked

    public CustomLockViewPager(Context context) {
        super(context);
        mIsLock = true;
    }

    public CustomLockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsLock = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, this returns false without consulting the pager, so drags are never taken
        // from child views and no swipe starts.
        return !mIsLock && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Locked touches are reported as unhandled, so the pager itself never scrolls from a
        // gesture.
        return !mIsLock && super.onTouchEvent(ev);
    }

    /**
     * Set lock with true to prevent swipe and false to initiate swipe
     */
    public void setLock(boolean isLock) {
        // Takes effect from the next touch event. A gesture already in progress is not cancelled.
        mIsLock = isLock;
    }
}
