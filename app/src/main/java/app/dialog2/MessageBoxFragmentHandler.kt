/*
 * Binds the message box layout for dialogs shown through DialogHelper. It sets cancelability from
 * bDialogCancel, fills the message and fonts, and applies non-empty button labels. In
 * single-button mode it hides the second button and the divider. Each button calls the listener
 * first and then cancels the dialog. onDestroyedView is empty, so a dialog closed by the back key
 * gives the listener no callback.
 */
package app.dialog2

import android.app.Dialog
import android.text.Spannable
import android.view.View
import android.widget.Button
import android.widget.TextView

import app.dialog.DialogHelper

import app.util.font

import com.dalnolin.mmt.R

class MessageBoxFragmentHandler (val bDialogCancel: Boolean,
                                 val msg: Spannable, val yes:String?, val no:String?, val twoButton:Boolean, val listener: MessageBox.YesNoListener?):DialogHelper.DialogListener{

    /**
     * The listener runs before cancel(), while the dialog is still showing.
     */
    private fun onYesClicked(listener: MessageBox.YesNoListener?, dlg: Dialog, view: View) {
        listener?.OnYes()
        dlg.cancel()
    }

    private fun onNoClicked(listener: MessageBox.YesNoListener?, dlg: Dialog, view: View) {
        listener?.OnNo()
        dlg.cancel()
    }

    override fun onCreatedView(dlg: Dialog, tag: String) {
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
        // Null or empty labels leave the layout's default button text in place.
        if( (yes != null)  && yes.length > 0)
            btn1.text = yes
        if( (no != null)  && no.length > 0)
            btn2.text = no

        // Only hides the views. The no click listener is still attached to btn2, but btn2 is GONE.
        if(!twoButton) {
            btnLine.visibility = View.GONE
            btn2.visibility = View.GONE
        }

        btn1.setOnClickListener { onYesClicked(listener, dlg, it) }
        btn2.setOnClickListener { onNoClicked(listener, dlg, it) }
    }

    override fun onDestroyedView(dlg: Dialog, tag: String) {
    }
}
