/* Stand-in for the Mobile Ads SDK (see MobileAds): told when a RewardedAd has loaded. */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
