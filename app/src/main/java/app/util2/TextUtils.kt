package app.util2

import android.view.ViewGroup
import android.widget.TextView
import app.util.FontUtils

/** The plain text helpers that some callers use (see FontUtils). */
fun setFontSize(textView: TextView, size: Int) = FontUtils.setFontSize(textView, size)

fun setUnderlineText(text: String): CharSequence = FontUtils.setUnderlineText(text)

fun TextView.setLinearGradientText(colors: IntArray, positions: FloatArray) =
    ViewHelper.setLinearGradientText(this, colors, positions)

/** Sets the font (when named) and the size (sp) of every view of the given class inside group. */
fun setViewGroupFont(group: ViewGroup, name: String?, size: Int, type: Class<out TextView>) {
    for (i in 0 until group.childCount) {
        val child = group.getChildAt(i)
        if (type.isInstance(child)) {
            name?.let { FontUtils.font(child as TextView, it) }
            FontUtils.setFontSize(child as TextView, size)
        } else if (child is ViewGroup) setViewGroupFont(child, name, size, type)
    }
}
