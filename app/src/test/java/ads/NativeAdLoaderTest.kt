/*
 * Loads a native ad through NativeAdLoader and fills a NativeAdView built with the media,
 * headline, body and icon ids. It also checks that no ad is delivered when no ad unit key is
 * given.
 */
package ads

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalnolin.mmt.R
import com.dalnolin.mmt.waitFor
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeAdLoaderTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aLoadedAdFillsTheAdViewAndAnAdWithoutIconHidesIt() {
        var ad: NativeAd? = null
        // The ad arrives by callback, so waitFor polls until it is set.
        NativeAdLoader(context, "native-ad-unit") { ad = it }
        waitFor { ad != null }

        val adView = NativeAdView(context).apply {
            addView(MediaView(context).apply { id = R.id.ad_media })
            addView(TextView(context).apply { id = R.id.ad_headline })
            addView(TextView(context).apply { id = R.id.ad_body })
            addView(ImageView(context).apply { id = R.id.ad_icon })
        }
        NativeAdLoader.populateNativeAdView(ad!!, adView)
        assertEquals(ad!!.headline, (adView.headlineView as TextView).text.toString())
        assertEquals(ad!!.body, (adView.bodyView as TextView).text.toString())
        // The loaded ad has no icon, so its icon view is expected to be hidden.
        assertEquals(View.GONE, adView.iconView.visibility)
        // The view is bound to the same ad object that was loaded.
        assertSame(ad, adView.nativeAd)
    }

    @Test
    fun withoutAKeyNoAdIsRequested() {
        var called = false
        NativeAdLoader(context, null) { called = true }
        // Idling the main looper runs everything already posted there, so the flag staying false
        // shows that no callback was queued.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(called)
    }
}
