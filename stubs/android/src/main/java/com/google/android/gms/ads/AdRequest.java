/* Stand-in for the Mobile Ads SDK (see MobileAds): a request for an ad; it carries nothing. */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
