/*
 * Applies the server's reply to a push-notification toggle, then aligns Firebase topic
 * subscriptions with the stored push setting; orgCheck holds the state the user's tap requested.
 */
package app.settings

import android.widget.CompoundButton

import com.google.firebase.messaging.FirebaseMessaging

import app.api.ApiCallback
import app.base.AnimatedActivity

import app.loading.LoadingDialog

import okhttp3.ResponseBody

import app.util2.StringUtil

import app.session.UserSession

class PushStatusCallback(private val sw: CompoundButton, private val orgCheck: Boolean, context:AnimatedActivity) : ApiCallback<ResponseBody>(context, true) {

    //동기화
    override fun onResponse(isSuccess: Boolean, result: ResponseBody?, msg: String?) {
        LoadingDialog.hide()
        val app = UserSession.get()
        // On failure the switch goes back to its pre-tap state and the session keeps its old push
        // value.
        if(!isSuccess) sw.isChecked = !orgCheck//복구
        else{
            app.push = orgCheck
            UserSession.set(app)
        }
        // This runs on both outcomes, so subscriptions follow the session value: the requested one
        // on success, the unchanged one on failure.
        if(app.push){
            FirebaseMessaging.getInstance().subscribeToTopic("notice")
            if(StringUtil.isNotEmpty(app.artist)){
                FirebaseMessaging.getInstance().subscribeToTopic(app.code)
            }
        }else{
            FirebaseMessaging.getInstance().unsubscribeFromTopic("notice")
            if(StringUtil.isNotEmpty(app.artist)){
                FirebaseMessaging.getInstance().unsubscribeFromTopic(app.code)
            }

        }
    }
}
