/*
 * Builds the same style of full-screen, title-less dialog, but each InstanceDialogManager owns its
 * own slot, so separate owners can each keep a dialog. show cancels the held dialog, then builds a
 * DialogHolder around a wrapping listener. That wrapper forwards both callbacks to the caller and
 * clears the slot once the held dialog is dismissed. Any Context is accepted, and no finishing
 * check is made.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import app.util2.ViewHelper
import com.dalnolin.mmt.R

class InstanceDialogManager {

	/**
	 * Cleared by close, or by the wrapper when this dialog is dismissed.
	 */
	private var mDlg: DialogHolder? = null

	fun close() {
		try {
			// The dismiss callback that cancel triggers is delivered through the dialog's handler,
			// so it may run after this method returns.
			mDlg?.dlg?.cancel()
			mDlg = null
		} catch (e: Exception) {

		}
	}

	class DialogHolder(val context: Context, layout: Int, listener: DialogListener?) {
		var dlg: Dialog
		var view: View

		init {
			view = LayoutInflater.from(context).inflate(layout, null)
			dlg = Dialog(context, R.style.MyDialog)
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
			ViewHelper.setStatusBarTranslucent(dlg, true)

			// Without a window the dialog is never shown, so neither listener callback runs.
			val window = dlg.window
			if (window != null) {
				window.setBackgroundDrawable(ColorDrawable(0))   // 배경투명
				window.setDimAmount(0.8f)
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
				window.statusBarColor = Color.TRANSPARENT
				window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

				dlg.setContentView(view)
				var lp = window.attributes
				val copyLp = WindowManager.LayoutParams()
				copyLp.copyFrom(lp)

				val displayMetrics = context.resources.displayMetrics
				// In landscape the width is the screen height, so with 2340x1080 metrics the
				// dialog is 1080 pixels wide.
				if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					copyLp.width = displayMetrics.heightPixels
				} else {
					copyLp.width = ViewGroup.LayoutParams.MATCH_PARENT
				}
				copyLp.gravity = Gravity.CENTER
				copyLp.height = ViewGroup.LayoutParams.MATCH_PARENT
				copyLp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN

				window.attributes = copyLp
				dlg.setOnShowListener { listener?.onCreatedView(dlg) }
				dlg.setOnDismissListener { listener?.onDestroyedView(dlg) }
				dlg.show()
			}
		}
	}

	interface DialogListener {
		fun onCreatedView(dialog: Dialog)
		fun onDestroyedView(dialog: Dialog)
	}

	fun show(context: Context, res: Int, listener: DialogListener?) {
		if (mDlg != null) {
			close()
		}
		// Wraps the caller's listener so the held dialog is released once it is destroyed
		mDlg = DialogHolder(context, res, object : DialogListener {
			override fun onCreatedView(dlg: Dialog) {
				listener?.onCreatedView(dlg)
			}

			override fun onDestroyedView(dlg: Dialog) {
				listener?.onDestroyedView(dlg)
				// This identity check keeps a late dismiss from clearing a newer dialog. For
				// example, show cancels dialog A and stores holder B; when A's dismiss callback
				// arrives, mDlg.dlg is B, so the slot is kept.
				if (mDlg?.dlg === dlg) {
					mDlg = null
				}
			}
		})
	}
}
