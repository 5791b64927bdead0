/*
 * Requests one Google Mobile Ads native ad when the loader is constructed and hands the result to
 * the caller's listener. The listener gets the NativeAd on success or null when loading fails. If
 * the key is null or empty, no request is made and the listener is never invoked.
 * populateNativeAdView then binds a received ad to a NativeAdView that already holds the expected
 * child views.
 */
package ads

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.DebugLog
import app.util2.StringUtil
import com.dalnolin.mmt.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class NativeAdLoader(val mContext: Context, var key: String?, val mListener: (nativeAd: NativeAd?) -> Unit) {

    companion object {
        /**
         * The loaded ad goes straight to the listener, unchanged.
         */
        private fun deliverAd(adLoader: NativeAdLoader, nativeAd: NativeAd) {
            adLoader.mListener.invoke(nativeAd)
        }

        /**
         * The adView needs children ad_media, ad_headline, ad_body and ad_icon; the casts below
         * throw if the headline or body view is not a TextView or the icon view is not an
         * ImageView.
         */
        fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
            val mediaView = adView.findViewById<MediaView>(R.id.ad_media)
            adView.mediaView = mediaView
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.iconView = adView.findViewById(R.id.ad_icon)
            (adView.headlineView as TextView).text = nativeAd.headline
            (adView.bodyView as TextView).text = nativeAd.body
            val icon = nativeAd.icon
            // Ads without an icon collapse the icon view, so a recycled adView does not keep an
            // earlier icon.
            if (icon == null) {
                adView.iconView.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(icon.drawable)
                adView.iconView.visibility = View.VISIBLE
            }
            // The ad is attached last, after every asset view has been registered on the adView.
            adView.nativeAd = nativeAd
        }
    }

    init {
        // A null or empty key skips the request entirely, so the caller must not wait for a
        // callback in that case.
        if (StringUtil.isNotEmpty(key)) {
            val adLoader = AdLoader.Builder(mContext, key)
                    .forNativeAd { mNativeAd: NativeAd -> deliverAd(NativeAdLoader@ this, mNativeAd) }
                    .withAdListener(
                            object : AdListener() {
                                override fun onAdFailedToLoad(errorCode: LoadAdError) { // Log the failure and notify the listener with no ad
                                    super.onAdFailedToLoad(errorCode)
                                    DebugLog("errorCode $errorCode")
                                    mListener.invoke(null)
                                }
                            })
                    .build()
            // Loading is asynchronous, and the outcome arrives later through the forNativeAd
            // callback or onAdFailedToLoad.
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }
}
