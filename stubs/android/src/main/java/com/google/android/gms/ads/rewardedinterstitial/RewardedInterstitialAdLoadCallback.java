/* Stand-in for the Mobile Ads SDK (see MobileAds): told when a RewardedInterstitialAd has loaded. */
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedInterstitialAdLoadCallback {
    public void onAdLoaded(RewardedInterstitialAd ad) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
