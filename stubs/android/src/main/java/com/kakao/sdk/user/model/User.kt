/* Stand-in for the Kakao SDK (see KakaoSdk): the signed-in Kakao user. */
package com.kakao.sdk.user.model

data class User(val id: Long?, val kakaoAccount: Account?, val properties: Map<String, String>? = null)

data class Account(val email: String?)
