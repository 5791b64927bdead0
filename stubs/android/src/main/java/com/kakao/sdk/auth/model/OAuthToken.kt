/* Stand-in for the Kakao SDK (see KakaoSdk): the token of a sign-in. */
package com.kakao.sdk.auth.model

data class OAuthToken(val accessToken: String, val scopes: List<String>? = null)
