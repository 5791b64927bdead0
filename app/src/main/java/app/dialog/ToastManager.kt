/*
 * Shows a one-line custom toast with centred text. The short overloads supply the default layout,
 * centred placement, short duration and default size, and all of them call the six-argument show.
 * The last toast sits in a shared field, so every call cancels the one before it, and touching the
 * toast cancels it early.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import app.util.font
import app.util.FontUtils
import com.dalnolin.mmt.R

object ToastManager {

	var toast: Toast? = null

	fun show(context: Context, strId: Int): Toast {
		// The resource id is resolved here, so an unknown id throws from getString before any
		// toast is built.
		return show(context, R.layout.layout_toast_dafault, Gravity.CENTER, context.getString(strId), Toast.LENGTH_SHORT, 0)
	}

	fun show(context: Context, str: String?): Toast {
		return show(context, R.layout.layout_toast_dafault, Gravity.CENTER, str, Toast.LENGTH_SHORT, 0)
	}

	fun show(context: Context, strId: Int, gravity: Int): Toast {
		return show(context, R.layout.layout_toast_dafault, gravity, context.getString(strId), Toast.LENGTH_SHORT, 0)
	}

	fun show(context: Context, str: String?, gravity: Int): Toast {
		return show(context, R.layout.layout_toast_dafault, gravity, str, Toast.LENGTH_SHORT, 0)
	}

	fun show(context: Context, str: String?, gravity: Int, duration: Int): Toast {
		return show(context, R.layout.layout_toast_dafault, gravity, str, duration, 0)
	}

	@SuppressLint("ClickableViewAccessibility")
	fun show(context: Context, layoutId: Int, gravity: Int, str: String?, duration: Int, textSize: Int): Toast {
		toast?.cancel()

		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val layout = inflater.inflate(layoutId, null, false)
		val text = layout.findViewById<TextView>(R.id.tv_text)
		text.gravity = Gravity.CENTER

		// A textSize of zero or below falls back to 18, so 0 gives 18 while 14 stays 14.
		if (textSize > 0) {
			FontUtils.setFontSize(text, textSize)
		} else {
			FontUtils.setFontSize(text, 18)
		}
		text.text = str
		font(text, "NotoSansKR-Medium-Hestia.otf")

		toast = Toast(context)
		toast!!.setGravity(gravity, 0, 0)
		toast!!.duration = duration
		toast!!.view = layout
		toast!!.show()
		// Returning false leaves the touch unconsumed. The field is read when touched, so the
		// listener cancels whichever toast is current at that moment.
		layout.setOnTouchListener { _, _ ->
			toast?.cancel()
			false
		}
		return toast!!
	}
}
