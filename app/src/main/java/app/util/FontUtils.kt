package app.util

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalnolin.mmt.R

/**
 * The app's fonts (asset files named by the callers) and text emphasis. focusWord underlines and
 * colours a keyword of the text (the whole text when no keyword is given); the colour may be given
 * under any of the names the callers use, and so may the text size.
 */
object FontUtils {
    private val typefaces = HashMap<String, Typeface>()

    @JvmStatic
    fun font(textView: TextView, name: String) {
        val typeface = typefaces.getOrPut(name) { Typeface.createFromAsset(textView.context.assets, name) }
        textView.typeface = typeface
    }

    @JvmStatic
    fun setFont(textView: TextView, name: String, style: Int) {
        font(textView, name)
        textView.setTypeface(textView.typeface, style)
    }

    @JvmStatic
    fun setFontSize(textView: TextView, size: Int) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    /** Sets the font of every TextView inside view. */
    fun fontGroup(view: View, name: String) {
        if (view is TextView) font(view, name)
        if (view is ViewGroup) for (i in 0 until view.childCount) fontGroup(view.getChildAt(i), name)
    }

    /** Sets a size given for a 360dp wide screen, scaled to this screen's width. */
    fun setTextSizeScreenRatio(textView: TextView, size: Float) {
        val metrics = textView.resources.displayMetrics
        val widthDp = metrics.widthPixels / metrics.density
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size * widthDp / 360f)
    }

    /** Colours a level by its tier: every ten levels have their own colour. */
    fun toLevelColor(textView: TextView, level: Int) {
        val colors = intArrayOf(R.color.level_1, R.color.level_2, R.color.level_3, R.color.level_4)
        textView.setTextColor(ContextCompat.getColor(textView.context, colors[(level / 10).coerceIn(0, colors.size - 1)]))
    }

    fun setUnderlineText(text: String): CharSequence {
        return SpannableString(text).apply { setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    fun focusWord(
        textView: TextView, word: String? = null, colorRes: Int = R.color.underline_default, size: Int = 0,
        end: Int = 0, color: Int = colorRes, colorID: Int = colorRes, underLineColor: Int = colorRes,
        underlineColor: Int = colorRes, defaultColor: Int = colorRes, sizeSP: Int = size, fontSize: Int = size,
        maxLength: Int = 0
    ) {
        val chosenColor = listOf(color, colorID, underLineColor, underlineColor, defaultColor).firstOrNull { it != colorRes } ?: colorRes
        val chosenSize = listOf(sizeSP, fontSize).firstOrNull { it != size } ?: size
        var text = textView.text.toString()
        if (maxLength > 0 && text.length > maxLength) text = text.take(maxLength) + "…"
        val start = if (word.isNullOrEmpty()) 0 else text.indexOf(word)
        val stop = when {
            start < 0 -> -1
            !word.isNullOrEmpty() -> start + word.length
            end in 1..text.length -> end
            else -> text.length
        }
        textView.text = SpannableString(text).apply {
            if (start >= 0 && stop > start) emphasize(this, start, stop, ContextCompat.getColor(textView.context, chosenColor))
        }
        if (chosenSize > 0) setFontSize(textView, chosenSize)
    }

    fun focusWordList(textView: TextView, words: Array<String>, colors: Array<Int>, size: Float = 0f) {
        val text = textView.text.toString()
        textView.text = SpannableString(text).apply {
            words.forEachIndexed { i, word ->
                val start = text.indexOf(word)
                val colorRes = colors.getOrElse(i) { colors.lastOrNull() ?: R.color.underline_default }
                if (word.isNotEmpty() && start >= 0) emphasize(this, start, start + word.length, ContextCompat.getColor(textView.context, colorRes))
            }
        }
        if (size > 0f) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    private fun emphasize(text: SpannableString, start: Int, stop: Int, color: Int) {
        text.setSpan(ForegroundColorSpan(color), start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(UnderlineSpan(), start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/** The plain forms that some callers use. */
fun font(textView: TextView, name: String) = FontUtils.font(textView, name)

fun fontGroup(view: View, name: String) = FontUtils.fontGroup(view, name)

fun setTextSizeScreenRatio(textView: TextView, size: Float) = FontUtils.setTextSizeScreenRatio(textView, size)
