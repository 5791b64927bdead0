/*
 * Stand-in for the Mobile Ads SDK (see MobileAds): a banner ad view (XML tag
 * com.google.android.gms.ads.AdView, without the SDK's ads: attributes). loadAd() shows a small
 * "Ad" label in it, on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        post(() -> {
            if (getChildCount() > 0) return;
            TextView label = new TextView(getContext());
            label.setText("Ad");
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        });
    }
}
