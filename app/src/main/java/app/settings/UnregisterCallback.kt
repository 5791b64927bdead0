/*
 * Handles the reply to an account-deletion request from the reason dialog. Loading and the
 * adapter's in-flight flag are cleared on every reply; on failure the dialog simply stays open.
 */
package app.settings

import android.app.Dialog

import com.dalnolin.mmt.R

import app.api.ApiCallback
import app.base.AnimatedActivity
import app.dialog2.MessageBox

import app.loading.LoadingDialog

import okhttp3.ResponseBody

class UnregisterCallback(private val adapter: SettingsAdapter, private val dlg: Dialog, context: AnimatedActivity) : ApiCallback<ResponseBody>(context, true) {

    //동기화
    override fun onResponse(isSuccess: Boolean, result: ResponseBody?, msg: String?) {
        LoadingDialog.hide()
        adapter.mIsRequestRunning = false
        if(isSuccess){
            // On success, the message box's close button runs UnregisterCompleteListener, which
            // ends the session.
            dlg.cancel()
            //메세지 박스 출력
            MessageBox.openSingle(adapter.mContext, adapter.mContext.getString(R.string.msg_request_unregister_complete),adapter.mContext.getString(R.string.app_close), UnregisterCompleteListener(adapter))


        }

    }
}
