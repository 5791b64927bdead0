/*
 * Shows a two-line custom toast at the top centre for the long duration, with a bold title over a
 * regular body. The last toast is kept in a shared field, so each call cancels the previous one
 * first, and touching the toast cancels it early. The toast just shown is returned.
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
import com.dalnolin.mmt.R.id as ViewIds

object SystemToastManager {

	var toast: Toast? = null

	@SuppressLint("ClickableViewAccessibility")
	fun show(context: Context, text1: String?, text2: String?): Toast? {

		if (toast != null) {
			toast?.cancel()
			toast = null
		}

		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val layout = inflater.inflate(R.layout.layout_toast_system, null, false)
		// A null text1 or text2 leaves that line empty.
		layout.findViewById<TextView>(ViewIds.tv_text1).text = text1
		layout.findViewById<TextView>(ViewIds.tv_text2).text = text2
		font(layout.findViewById<TextView>(ViewIds.tv_text1), "NotoSansKR-Bold-Hestia.otf")
		font(layout.findViewById<TextView>(ViewIds.tv_text2), "NotoSansKR-Regular-Hestia.otf")
		FontUtils.setFontSize(layout.findViewById<TextView>(ViewIds.tv_text1), 17)
		FontUtils.setFontSize(layout.findViewById<TextView>(ViewIds.tv_text2), 15)

		val toast = Toast(context)
		toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
		toast.duration = Toast.LENGTH_LONG
		toast.view = layout
		toast.show()
		this.toast = toast
		// Returning false leaves the touch unconsumed. The field is read at touch time, so the
		// listener cancels whichever toast is current then.
		layout.setOnTouchListener { _, _ ->
			this.toast?.cancel()
			false
		}
		return this.toast
	}
}
