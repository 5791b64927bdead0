/*
 * Signs a user in with Kakao and reports the Kakao user id and email through mListener. It tries
 * the KakaoTalk app first and falls back to a Kakao account login. startLogin picks which callback
 * starts the chain, and both callbacks then follow the same steps: fetch the user, request extra
 * consent for the email scope, fetch the user again, read the email, then log out of the SDK
 * session before hiding the loading dialog and calling the listener. A failure at any of these
 * steps hides the dialog and shows a numbered message box, and the listener is not called.
 */
package app.login

import app.base.AnimatedActivity
import app.loading.LoadingDialog
import app.dialog2.MessageBox
import app.util2.StringUtil
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.user.UserApiClient

/**
 * mListener gets the user id as a string and the email, which is null when neither the account nor
 * the properties hold one.
 */
class KakaoLoginManager (val context: AnimatedActivity
                         , val mListener: (String?, String?) -> Unit)
{
    // 로직
    // - 카카오톡 앱이 설치되어 있으면 - 카카오톡 앱으로 로그인 시도
    // - 카카오톡 앱이 비설치
    //  - 비설치 되었거나 기기에서 지원하지 않는 경우 : 카카오 계정으로 로그인 시도
    //  - 카카오 계정으로 로그인 성공시
    //      - 사용자 정보 확인 : 로그인 성공하였을 때 앱에서 이메일 추가 동의 요청

    val callbackKakaoTalk: (OAuthToken?, Throwable?) -> Unit = { t, e ->
        if (e != null) {
            // Any KakaoTalk failure falls through to account login instead of showing an error;
            // callbackKakaoAccount is only read when this lambda runs, after construction has set
            // it.
            LoadingDialog.hide()

            // 카카오톡 으로 로그인 실패 시 카카오 계정으로 로그인 시도
            UserApiClient.instance.loginWithKakaoAccount(context, callback = callbackKakaoAccount)
        }else if (t != null) {
            // 카카오톡으로 로그인 성공
            UserApiClient.instance.me { user, e ->
                if(e != null)
                {
                    LoadingDialog.hide()
                    MessageBox.openSingle(context, "카카오 로그인 실패 2 : " + e.localizedMessage)
                }
                else if(user != null)
                {
                    // 추가 동의를 요청할 범위
                    val scopeList: MutableList<String> = mutableListOf()

                    // Only the email scope is added, so the size check below is met whenever this
                    // line runs.
                    scopeList.add("account_email")

                    if (scopeList.size > 0)
                    {
                        // 추가 동의가 필요
                        UserApiClient.instance.loginWithNewScopes(context, scopeList) { token, error ->
                            if (error != null)
                            {
                                LoadingDialog.hide()

                                MessageBox.openSingle(context, "카카오 로그인 실패 3 : " + error.localizedMessage)
                            }
                            else
                            {
                                // The user is fetched again after loginWithNewScopes so the newly
                                // consented email can be read; the first me result only gates
                                // entry to this step.
                                UserApiClient.instance.me {userTmp, meError ->
                                    if (meError != null) {
                                        LoadingDialog.hide()
                                        MessageBox.openSingle(context, "카카오 로그인 실패 4 : " + meError.localizedMessage)
                                    }
                                    else if(userTmp != null){
                                        var email = userTmp.kakaoAccount?.email

                                        // If the account email is empty, the "email" entry in the
                                        // user's properties is tried; email stays null if both are
                                        // absent.
                                        if(StringUtil.isEmpty(email))
                                            email = userTmp.properties?.get("email")

                                        // The SDK session is logged out before reporting, and the
                                        // listener runs inside the logout callback whatever error
                                        // that callback is given.
                                        UserApiClient.instance.logout{
                                            LoadingDialog.hide()
                                            mListener(userTmp.id.toString(), email)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    LoadingDialog.hide()
                    MessageBox.openSingle(context, "카카오 로그인 실패 3 ")
                }
            }
        }
    }

    /**
     * 카카오 계정으로 로그인
     */
    val callbackKakaoAccount: (OAuthToken?, Throwable?) -> Unit = { t, e ->
        if (e != null) {
            // An account login failure ends the flow here, since there is no further fallback.
            LoadingDialog.hide()

            MessageBox.openSingle(context, "카카오 계정 로그인 실패 1 : " + e.localizedMessage)

        } else if (t != null) {
            // From here the steps match the KakaoTalk callback, so any change to scope, email
            // fallback or logout has to be made in both.
            UserApiClient.instance.me { user, e ->
                if(e != null)
                {
                    LoadingDialog.hide()
                    MessageBox.openSingle(context, "카카오 로그인 실패 2 : " + e.localizedMessage)
                }
                else if(user != null)
                {
                    // 추가 동의를 요청할 범위
                    val scopeList: MutableList<String> = mutableListOf()

                    scopeList.add("account_email")

                    if (scopeList.size > 0)
                    {
                        // 추가 동의가 필요
                        UserApiClient.instance.loginWithNewScopes(context, scopeList) { token, error ->
                            if (error != null)
                            {
                                LoadingDialog.hide()

                                MessageBox.openSingle(context, "카카오 로그인 실패 3 : " + error.localizedMessage)
                            }
                            else
                            {
                                UserApiClient.instance.me {newUser, meError ->
                                    if (meError != null) {
                                        LoadingDialog.hide()
                                        MessageBox.openSingle(context, "카카오 로그인 실패 4 : " + meError.localizedMessage)
                                    }
                                    else if(newUser != null){
                                        var email = newUser.kakaoAccount?.email

                                        if(StringUtil.isEmpty(email))
                                            email = newUser.properties?.get("email")

                                        UserApiClient.instance.logout{
                                            LoadingDialog.hide()
                                            mListener(newUser.id.toString(),email)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    LoadingDialog.hide()
                    MessageBox.openSingle(context, "카카오 로그인 실패 3 ")
                }
            }
        }
    }

    /**
     * Logs out of the Kakao SDK with an empty handler, so the logout result is not reported.
     */
    fun remove()
    {
        UserApiClient.instance.logout {

        }
    }
    /**
     * 로그인 시작
     */
    fun startLogin()
    {
        // The KakaoTalk app is used only when the SDK reports it can log in on this device;
        // otherwise account login starts directly.
        if (UserApiClient.instance.isKakaoTalkLoginAvailable(context)) {
            UserApiClient.instance.loginWithKakaoTalk(context, callback = callbackKakaoTalk)
        } else {
            UserApiClient.instance.loginWithKakaoAccount(context, callback = callbackKakaoAccount)
        }
    }
}
