/* Stand-in for the Mobile Ads SDK (see MobileAds): told when an AdLoader's ad failed to load. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
