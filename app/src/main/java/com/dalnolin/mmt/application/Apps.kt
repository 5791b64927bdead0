/*
 * Application subclass that loads a native library when the instance is constructed. In onCreate
 * it pins the font scale, then initializes PrefUtil, AppInitializer and the Kakao SDK in that
 * order, and finally installs a wrapper around the existing uncaught-exception handler.
 */
package com.dalnolin.mmt.application

import android.app.Application
import android.content.res.Configuration
import app.util2.PrefUtil
import com.dalnolin.mmt._frame.inquiry.InquiryActivity
import com.kakao.sdk.common.KakaoSdk
import com.dalnolin.mmt.application.AppInitializer

class Apps : Application() {
    /**
     * Passes each uncaught exception to the handler captured at install time; if there was none,
     * nothing happens here.
     */
    class ChainedExceptionHandler(val defaultHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, ex: Throwable) {
            defaultHandler?.uncaughtException(thread, ex)
        }
    }

    init {
        // Runs at construction, before onCreate.
        System.loadLibrary("native-lib")
    }

    companion object {
        var inquiry: InquiryActivity? = null
    }

    override fun onCreate() {
        super.onCreate()

        val configuration: Configuration = resources.configuration
        // Forcing a scale of 1 stops the system text-size setting from resizing the app's text.
        configuration.fontScale = 1f
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)

        PrefUtil.init(this)

        AppInitializer.init(this)

        // Kakao
        KakaoSdk.init(this, "YOUR_KAKAO_NATIVE_APP_KEY")
        // Captures the current handler before replacing it so the chained handler can still call
        // it.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(ChainedExceptionHandler(defaultHandler))
    }

}
