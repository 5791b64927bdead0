/*
 * Shows a report dialog where the user types a reason and sends it with the report's type, tid and
 * seq. ReportDialogCallback wires the buttons when the view is created. Submitting checks the
 * text, shows a loading dialog and enqueues the API call, and ReportResponseCallback closes the
 * dialog and shows a confirmation on success. The mIsRequestRunning flag on the callback instance
 * is set on submit and cleared by the response, and it blocks duplicate submissions while a
 * request is in flight.
 */
package app.dialog2

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.api.ApiCallback
import app.api.ApiClient
import app.dialog.DialogManager
import app.loading.LoadingDialog
import okhttp3.ResponseBody as ApiResponse
import app.util.FontUtils
import app.util2.AnimationHelper
import app.util2.KeyboardUtils
import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.ReportData

/**
 * 신고창
 */
object ReportDialog {
    /**
     * tid and seq default to null and -1 and pass unchanged into ReportData.
     */
    fun open(context: Activity, type: Int, tid: String? = null, seq: Long = -1) {
        DialogManager.show(context, R.layout.dialog_report, ReportDialogCallback(context,type,tid, seq))
    }

    class ReportDialogCallback(private val context: Activity, private val type: Int, private val tid: String?,
                               private val seq: Long) : DialogManager.DialogListener {
        override fun onCreatedView(dlg: Dialog) {
            dlg.setCancelable(true)
            val root = dlg.findViewById<LinearLayout>(R.id.layout_frame)
            val mainFrame = dlg.findViewById<LinearLayout>(R.id.layout_root)
            val bOk = root.findViewById<Button>(R.id.btn_ok)
            val bCancel = root.findViewById<Button>(R.id.btn_cancel)
            val edRounded = root.findViewById<EditText>(R.id.ed_msg)

            // The buttons get the medium weight and the input gets the regular weight of the same
            // font family.
            FontUtils.font(bOk, "NotoSansKR-Medium-Hestia.otf")
            FontUtils.font(bCancel, "NotoSansKR-Medium-Hestia.otf")
            FontUtils.font(edRounded, "NotoSansKR-Regular-Hestia.otf")
            edRounded.requestFocus()

            bCancel.setOnClickListener { view-> onCancelClick(context, edRounded, dlg, view) }
            bOk.setOnClickListener { view-> onSubmitClick(edRounded, mainFrame, context, type, tid, seq, dlg, view) }
        }

        override fun onDestroyedView(dlg: Dialog) {
        }

        /**
         * True from the moment a report is enqueued until its response arrives, and
         * ReportResponseCallback clears it whether or not the call succeeded.
         */
        var mIsRequestRunning = false

        private fun onCancelClick(context: Activity, text: EditText, dlg: Dialog, view: View) {
            KeyboardUtils.hideSoftKeyboard(context, text)
            dlg.cancel()
        }

        private fun onSubmitClick(text: EditText, layout: LinearLayout, context: Activity, type: Int, tid: String?
                                  , seq: Long, dlg: Dialog, view: View) {
            if (mIsRequestRunning)
                return

            // Whitespace is trimmed first, so a blank or space-only message shakes the dialog
            // frame and sends nothing.
            val msg = text.text.toString().trim()
            if (msg.length < 1) {
                AnimationHelper.makeShake(layout)
            } else {
                mIsRequestRunning = true
                KeyboardUtils.hideSoftKeyboard(context, text)
                LoadingDialog.show(context, 0L)
                ApiClient.with()?.report(ReportData(type, tid, seq, msg))
                        ?.enqueue(ReportResponseCallback(context, this, dlg))
            }
        }

        class ReportResponseCallback(private val activity: Activity, private val callback: ReportDialogCallback
        , private val dlg: Dialog)
            : ApiCallback<ApiResponse>(activity, true) {
            override fun onResponse(success: Boolean, response: ApiResponse?, message: String?) {
                LoadingDialog.hide()
                // The flag is cleared before success is checked, so after a failed call the dialog
                // stays open and the user can submit again.
                callback.mIsRequestRunning = false
                if (success) {
                    dlg.cancel()
                    MessageBox.openSingle(activity, activity.getString(R.string.msg_reported))
                }
            }
        }
    }
}
