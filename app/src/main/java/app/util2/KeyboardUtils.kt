/*
 * Shows and hides the soft keyboard through the InputMethodManager system service. hideKeyboard
 * picks a view of the activity to hide the keyboard from, and the top-level hideSoftKeyboard
 * forwards to the object.
 */
package app.util2

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    fun hideSoftKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showSoftKeyboard(context: Context, view: View) {
        view.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Hides the keyboard of whatever has the focus on the screen. */
    fun hideKeyboard(context: Context) {
        // A context that is not an Activity hides nothing.
        val activity = context as? Activity ?: return
        // With nothing focused, the decor view's window token is used instead.
        hideSoftKeyboard(context, activity.currentFocus ?: activity.window.decorView)
    }
}

fun hideSoftKeyboard(context: Context, view: View) = KeyboardUtils.hideSoftKeyboard(context, view)
