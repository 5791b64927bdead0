/*
 * Stand-in for the Google Mobile Ads SDK (the served versions lack what the app calls; no ad
 * service runs here): only the members that the app calls. Every ad loads at once (reported on the
 * main thread), and showing one reports it shown, the reward earned, then dismissed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {}

    /** Reports the SDK ready, on the main thread. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
