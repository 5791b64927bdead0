package com.dalnolin.mmt._frame.board

import app.api.ApiCallback
import app.api.ApiClient
import app.loading.LoadingDialog
import com.dalnolin.mmt.network.model.DataValue
import com.dalnolin.mmt.network.model.RequestWriteReply

/**
 * Writes a reply to the post tid (contents/writeReply) and hands the result to callback: success,
 * and the server's DataValue (the post's id and its new reply count).
 */
object ReplyWriter {
    fun send(activity: BoardDetailActivity, tid: String, contents: String, callback: (Boolean, DataValue?) -> Unit) {
        LoadingDialog.show(activity)
        ApiClient.with()?.writeReply(RequestWriteReply(tid, contents))?.enqueue(object : ApiCallback<DataValue>(activity, true) {
            override fun onResponse(success: Boolean, body: DataValue?, msg: String?) {
                LoadingDialog.hide()
                callback(success, body)
            }
        })
    }
}
