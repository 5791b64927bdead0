/* Stand-in for the Mobile Ads SDK (see MobileAds): why an ad failed to load. Nothing fails here. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain, AdError cause) {
        super(code, message, domain, cause);
    }
}
