/*
 * Provides static entry points for a message dialog with one or two buttons. Most overloads wrap a
 * String in a SpannableString and end in the full open(). That call shows dialog_messagebox_base
 * through DialogManager with a MessageBoxViewHandler. openFragment instead goes through
 * DialogHelper with a caller tag and a MessageBoxFragmentHandler. Single-button forms pass
 * twoButton = false and wrap an optional YesListener in YesListenerAdapter through getListener, so
 * the No path is a no-op.
 */
package app.dialog2

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableString

import app.dialog.DialogHelper
import app.dialog.DialogManager

import com.dalnolin.mmt.R

class MessageBox {
    interface YesListener{ fun OnYes():Unit }
    /**
     * YesNoListener extends YesListener, so a YesNoListener can go anywhere a YesListener is
     * expected.
     */
    interface YesNoListener : YesListener { fun OnNo():Unit; override fun OnYes():Unit }

    companion object {
        /**
         * Null yes and no labels keep the layout's own texts. The dialog has two buttons and is
         * cancelable.
         */
        fun open(context: Activity, msg: String, listener: MessageBox.YesNoListener){
            MessageBox.open(context, SpannableString(msg), null, null, true, true, listener)
        }

        fun openFragment(context: Context, tag: String, msg: Spannable, yes: String?, no: String?, twoButton: Boolean,
                         bDialogCancel:Boolean, listener: MessageBox.YesNoListener?){
            DialogHelper.show(
                context, R.layout.dialog_messagebox_base, tag,
                MessageBoxFragmentHandler(
                    bDialogCancel, msg, yes, no, twoButton, listener
                ))
        }

        /**
         * Passes a null inner listener, so the button only closes the dialog.
         */
        fun openSingle(context: Activity, msg: String){
            MessageBox.open(context, SpannableString(msg), context.getString(R.string.ok), null, false, true,
                MessageBox().getListener(null))
        }

        fun openSingleFragment(context: Context, tag: String, msg: String, listener: MessageBox.YesListener){
            MessageBox.openFragment(context, tag, SpannableString(msg), context.getString(R.string.ok), null, false, true,
                MessageBox().getListener(listener))
        }

        fun open(context: Activity, msg: String, yes: String, no: String, listener: MessageBox.YesNoListener){
            MessageBox.open(context, SpannableString(msg), yes, no, true, true, listener)
        }

        fun openSingle(context: Activity, msg: String, btn_name: String, listener: MessageBox.YesListener){
            MessageBox.open(context, SpannableString(msg), btn_name, null, false, true,
                MessageBox().getListener(listener))
        }

        fun open(context: Activity, msg: Spannable, yes: String, no: String, listener: MessageBox.YesNoListener){
            MessageBox.open(context, msg, yes, no, true, true, listener)
        }

        fun openSingle(context: Activity, msg: String, listener: MessageBox.YesListener){
            MessageBox.open(context, SpannableString(msg), context.getString(R.string.ok), null, false, true,
                MessageBox().getListener(listener))
        }

        /**
         * This is the only String overload that lets the caller choose whether back or cancel can
         * dismiss the dialog.
         */
        fun open(context: Activity, msg: String, yes: String, no: String, bDialogCancel:Boolean, listener: MessageBox.YesNoListener){
            MessageBox.open(context, SpannableString(msg), yes, no, true, bDialogCancel, listener)
        }

        /**
         * All Activity-based overloads end here. bDialogCancel controls cancelability, and
         * twoButton = false hides the no button and its divider.
         */
        fun open(context: Activity, msg:Spannable, yes: String?, no: String?, twoButton: Boolean, bDialogCancel:Boolean, listener: MessageBox.YesNoListener?){
            DialogManager.show(context, R.layout.dialog_messagebox_base,
                                MessageBoxViewHandler(bDialogCancel, msg, yes, no, twoButton, listener))
        }
    }

    /**
     * This is an instance method, so callers create a MessageBox just to obtain the adapter.
     */
    fun getListener(listener: MessageBox.YesListener?) : YesNoListener{
        return YesListenerAdapter(listener)
    }
}
