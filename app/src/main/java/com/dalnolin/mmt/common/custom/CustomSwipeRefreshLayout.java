package com.dalnolin.mmt.common.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util2.ViewHelper;

import com.dalnolin.mmt.R;

/**
 * Use custom swipe-refresh layout to disable swipe refresh before one refresh call completed
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * This is public, so callers may also set or clear it directly. When true, touches are
     * blocked.
     */
    public boolean mIsRefreshing;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.white);
        setProgressBackgroundColorSchemeColor(ViewHelper.getColor(context, R.color.colorAccent));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the flag is set, every touch is intercepted and super is skipped, so views inside
        // the layout receive no input.
        return mIsRefreshing || super.onInterceptTouchEvent(ev); // return true when isRefreshing
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Only false clears the flag. setRefreshing(true) leaves it as it was.
        if (!refreshing) mIsRefreshing = false; // reset when refresh animation stopped
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        // Replacing the listener also clears the flag, so a new listener starts with touches
        // allowed.
        mIsRefreshing = false; // reset before new refresh call initiated
    }

    /**
     * This is the only method that sets the flag. It stays set until setRefreshing(false) or a new
     * listener.
     */
    public void startRefreshing() {
        mIsRefreshing = true;
    }
}
