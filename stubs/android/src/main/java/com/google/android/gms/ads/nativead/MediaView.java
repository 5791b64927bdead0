/*
 * Stand-in for the Mobile Ads SDK (see MobileAds): where a native ad's media goes (XML tag
 * com.google.android.gms.ads.nativead.MediaView). The stand-in ads have no media: it stays empty.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {}
}
