/*
 * Serves as the callback for IntroActivity's system-message fetch. A null message falls back to
 * the server-connection error text, which is logged and then shown on the UI thread in a
 * one-button dialog that ends the whole task.
 */
package com.dalnolin.mmt._frame.entry

import com.dalnolin.mmt.R
import app.dialog2.MessageBox
import app.util2.DebugLog

/**
 * 서버 에러시 처리 (시스템 메시지 처리)
 */
internal class ServerErrorHandler(private val activity: IntroActivity) : (String?) -> Unit {

    override fun invoke(message: String?) {
        val msg = message ?: activity.getString(R.string.error_server_connection)
        DebugLog(msg)
        activity.runOnUiThread { showErrorDialog(activity, msg) }
    }

    private fun showErrorDialog(
        activity: IntroActivity,
        message: String
    ) {
        MessageBox.openSingle(
            activity.mContext, message, activity.getString(R.string.app_finish), object : MessageBox.YesListener {
                override fun OnYes() {
                    activity.finishAndRemoveTask()
                }
            })
    }
}
