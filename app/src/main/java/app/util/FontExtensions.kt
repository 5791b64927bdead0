/*
 * Extension forms of the FontUtils text helpers, so that callers write textView.font(name) instead
 * of FontUtils.font(textView, name); each one passes its receiver on as the first argument.
 */
package app.util

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalnolin.mmt.R

fun TextView.font(name: String) = FontUtils.font(this, name)

fun View.fontGroup(name: String) = FontUtils.fontGroup(this, name)

fun TextView.setTextSizeScreenRatio(size: Float) = FontUtils.setTextSizeScreenRatio(this, size)

fun TextView.toLevelColor(level: Int) = FontUtils.toLevelColor(this, level)

fun TextView.textColor(colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

fun TextView.focusWordList(words: Array<String>, colors: Array<Int>, size: Float = 0f) =
    FontUtils.focusWordList(this, words, colors, size)

/**
 * Every colour name defaults to colorRes, and sizeSP and fontSize default to size. FontUtils uses
 * the first one that differs from these, so any single one of them may be given.
 */
fun TextView.focusWord(
    word: String? = null, colorRes: Int = R.color.underline_default, size: Int = 0,
    end: Int = 0, color: Int = colorRes, colorID: Int = colorRes, underLineColor: Int = colorRes,
    underlineColor: Int = colorRes, defaultColor: Int = colorRes, sizeSP: Int = size, fontSize: Int = size,
    maxLength: Int = 0
) = FontUtils.focusWord(this, word, colorRes, size, end, color, colorID, underLineColor, underlineColor, defaultColor, sizeSP, fontSize, maxLength)
