/*
 * Keeps one full-screen, title-less dialog in a process-wide slot. show cancels whatever dialog
 * the slot holds and then, unless the activity is finishing, builds a DialogHolder, whose
 * constructor inflates the layout, styles the window and shows the dialog at once. The listener
 * hears onCreatedView when the dialog is shown and onDestroyedView when it is dismissed. close and
 * reset both cancel the held dialog and empty the slot, but only close swallows exceptions.
 */
package app.dialog

import android.app.Activity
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

object DialogManager {

	/**
	 * Stays set after the user dismisses the dialog, until close, reset or the next show replaces
	 * it.
	 */
	private var mDlg: DialogHolder? = null

	@JvmStatic
	fun close() {
		try {
			mDlg?.dlg?.cancel()
			mDlg = null
		} catch (e: Exception) {

		}
	}

	@JvmStatic
	fun reset() {
		// An exception from cancel propagates here, and the slot then keeps its old holder.
		mDlg?.dlg?.cancel()
		mDlg = null
	}

	/**
	 * Building an instance shows the dialog. If the dialog has no window, the view is inflated but
	 * nothing is styled, attached or shown.
	 */
	class DialogHolder(val context: Context, layout: Int, listener: DialogListener?) {
		var dlg: Dialog
		var view: View

		init {
			view = LayoutInflater.from(context).inflate(layout, null)
			dlg = Dialog(context, R.style.MyDialog)
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
			ViewHelper.setStatusBarTranslucent(dlg, true)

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
				// The copy is edited and then assigned back as a whole, so the window takes all
				// the changes in one attributes update.
				val copyLp = WindowManager.LayoutParams()
				copyLp.copyFrom(lp)

				val displayMetrics = context.resources.displayMetrics
				// In landscape the short side becomes the width. For example, with 2340x1080
				// metrics the dialog is 1080 pixels wide and centred.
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
				// A cancel also dismisses the dialog, so this one listener runs once
				// however the dialog closes.
				dlg.setOnDismissListener { listener?.onDestroyedView(dlg) }
				dlg.show()
			}
		}
	}

	interface DialogListener {
		fun onCreatedView(dialog: Dialog)
		fun onDestroyedView(dialog: Dialog)
	}

	@JvmStatic
	fun show(activity: Activity, res: Int, listener: DialogListener?) {
		if (mDlg != null) {
			close()
		}
		// A finishing activity gets no dialog, and the slot stays empty because close already
		// cleared it.
		if (!activity.isFinishing) {
			mDlg = DialogHolder(activity, res, listener)
		}
	}
}
