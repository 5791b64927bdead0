/* Stand-in for the Mobile Ads SDK (see MobileAds): the state of a finished initialization. */
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
    public InitializationStatus() {}
}
