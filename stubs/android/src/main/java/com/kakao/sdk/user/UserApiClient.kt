/*
 * Stand-in for the Kakao SDK (see KakaoSdk): signs in as the account of the settings mmt.kakao.id
 * and mmt.kakao.email, without KakaoTalk (not on this machine). Callbacks come on the main thread.
 */
package com.kakao.sdk.user

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.user.model.Account
import com.kakao.sdk.user.model.User

/**
 * A token made from mmt.kakao.id keeps the granted scopes, loginWithNewScopes adds to them, and
 * me() gives the email only once account_email is among them; unlike the Kakao SDK, no sign-in
 * screen is ever shown.
 */
class UserApiClient private constructor() {
    private var token: OAuthToken? = null

    fun isKakaoTalkLoginAvailable(context: Context): Boolean = false

    fun loginWithKakaoTalk(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) {
        onMain { callback(null, IllegalStateException("KakaoTalk is not installed")) }
    }

    fun loginWithKakaoAccount(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) {
        signIn(listOf("profile"), callback)
    }

    fun loginWithNewScopes(context: Context, scopes: List<String>, callback: (OAuthToken?, Throwable?) -> Unit) {
        signIn((token?.scopes ?: emptyList()) + scopes, callback)
    }

    fun me(callback: (User?, Throwable?) -> Unit) {
        onMain {
            val id = System.getProperty("mmt.kakao.id")?.toLongOrNull()
            if (token == null || id == null) callback(null, IllegalStateException("not signed in"))
            else {
                val email = System.getProperty("mmt.kakao.email")?.takeIf { token!!.scopes!!.contains("account_email") }
                callback(User(id, Account(email)), null)
            }
        }
    }

    fun logout(callback: (Throwable?) -> Unit) {
        token = null
        onMain { callback(null) }
    }

    private fun signIn(scopes: List<String>, callback: (OAuthToken?, Throwable?) -> Unit) {
        onMain {
            if (System.getProperty("mmt.kakao.id").isNullOrEmpty()) {
                callback(null, IllegalStateException("no Kakao account is set (mmt.kakao.id)"))
            } else {
                token = OAuthToken("token-" + System.getProperty("mmt.kakao.id"), scopes)
                callback(token, null)
            }
        }
    }

    private fun onMain(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    companion object {
        val instance = UserApiClient()
    }
}
