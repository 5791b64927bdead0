/*
 * Stand-in for the Kakao SDK (a sign-in service, not served here): only the members that the app
 * calls. It signs in as the Kakao account that the settings name (mmt.kakao.id, mmt.kakao.email).
 */
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    var appKey: String? = null
        private set

    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }
}
