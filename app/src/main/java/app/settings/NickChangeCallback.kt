/*
 * Applies the server's reply to a nickname change from the settings nickname dialog. Loading is
 * hidden and the adapter's in-flight flag is cleared on every reply, so OK can be tapped again. A
 * failure only shakes the dialog frame and leaves the dialog open.
 */
package app.settings

import android.app.Dialog
import android.widget.LinearLayout

import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.settings.model.SectionSettings
import com.dalnolin.mmt.network.model.CustomerData

import app.api.ApiCallback
import app.base.AnimatedActivity
import app.dialog2.MessageBox

import app.loading.LoadingDialog

import okhttp3.ResponseBody

import app.util2.AnimationHelper

import app.session.UserSession

class NickChangeCallback(val adapter:SettingsAdapter, private val app:CustomerData, val text:String, val dlg:Dialog, val item:SectionSettings, val layoutFrame:LinearLayout, context:AnimatedActivity) : ApiCallback<ResponseBody>(context, true) {

    //동기화
    override fun onResponse(isSuccess: Boolean, result: ResponseBody?, msg: String?) {
        LoadingDialog.hide()
        adapter.mIsRequestRunning = false
        if(isSuccess){
            app.nick = text
            UserSession.set(app)
            dlg.cancel()
            //메세지 박스 출력
            MessageBox.openSingle(adapter.mContext, adapter.mContext.getString(R.string.msg_change_nick_complete))
            // The row's subtitle shows the nickname, so setting it before notifyDataSetChanged
            // makes the list show the new value.
            item.sub = text
            adapter.notifyDataSetChanged()//아답터 갱신!!!

        }else{
            AnimationHelper.makeShake(layoutFrame)
        }
    }
}
