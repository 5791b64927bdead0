/*
 * Does the same binding as the fragment handler, but implements DialogManager.DialogListener,
 * whose callbacks carry no tag. It sets cancelability, message text, fonts and optional labels,
 * and drops the second button and divider when twoButton is false. A click notifies the listener
 * and then cancels the dialog. Dismissal without a click reports nothing, because onDestroyedView
 * is empty.
 */
package app.dialog2

import android.app.Dialog
import android.text.Spannable
import android.view.View
import android.widget.Button
import android.widget.TextView

import app.dialog.DialogManager

import app.util.font

import com.dalnolin.mmt.R

class MessageBoxViewHandler(val bDialogCancel: Boolean,
                            val msg: Spannable,
                            val yes:String?,
                            val no:String?,
                            val twoButton:Boolean,
                            val listener: MessageBox.YesNoListener?): DialogManager.DialogListener{
    /**
     * The yes path calls OnYes before closing. With YesListenerAdapter, this forwards to the
     * wrapped YesListener, if there is one.
     */
    private fun onYesClicked(listener: MessageBox.YesNoListener?, dlg: Dialog, view: View) {
        listener?.OnYes()
        dlg.cancel()
    }

    private fun onNoClicked(listener: MessageBox.YesNoListener?, dlg: Dialog, view : View) {
        listener?.OnNo()
        dlg.cancel()
    }

    override fun onCreatedView(dlg: Dialog){
        dlg.setCancelable(bDialogCancel)

        val layout_root = dlg.findViewById<View?>(R.id.layout_root)
        val msgText = dlg.findViewById<TextView?>(R.id.tv_msg)
        val btn1 = layout_root.findViewById<Button?>(R.id.btn_ok)
        val btnLine = layout_root.findViewById<View?>(R.id.btn_line)
        val btn2 = layout_root.findViewById<Button?>(R.id.btn_cancel)

        msgText.text = msg

        btn1.font("NotoSansKR-Medium-Hestia.otf")
        btn2.font("NotoSansKR-Medium-Hestia.otf")
        msgText.font("NotoSansKR-Regular-Hestia.otf")

        // Labels apply only when they are non-null and non-empty. Otherwise the layout text stays.
        if( (yes != null)  && yes.length > 0)
            btn1.text = yes
        if( (no != null)  && no.length > 0)
            btn2.text = no

        if(!twoButton) {
            btnLine.visibility = View.GONE
            btn2.visibility = View.GONE
        }

        btn1.setOnClickListener { onYesClicked(listener, dlg, it) }
        btn2.setOnClickListener { onNoClicked(listener, dlg, it) }
    }

    /**
     * Intentionally does nothing on teardown.
     */
    override fun onDestroyedView(dlg: Dialog) {
    }
}
