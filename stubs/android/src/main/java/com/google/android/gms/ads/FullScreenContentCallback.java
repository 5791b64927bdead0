/*
 * Stand-in for the Mobile Ads SDK (see MobileAds): told when a full-screen ad is shown and
 * dismissed. Written in Java so that overrides may take the error as AdError or AdError?.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    public void onAdDismissedFullScreenContent() {}
}
