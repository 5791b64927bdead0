package app.util2

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import java.text.DecimalFormat

object StringUtil {
    fun IsNotEmpty(strString: String?): Boolean {
        return strString != null && !strString.isEmpty()
    }

    /**
     * Strips existing commas, then regroups by thousands. "1234567" or "1,234,567" both give
     * "1,234,567", and "-1234" gives "-1,234". Non-numeric text throws NumberFormatException.
     */
    fun addCommas(sourceNumber: String?): String {
        if (sourceNumber == null || sourceNumber.isEmpty()) return ""
        val textReplacer = Regex(",")
        val replacedStr = textReplacer.replace(sourceNumber, "")
        if (replacedStr.isEmpty()) {
            return ""
        }
        val numberValue = java.lang.Long.parseLong(replacedStr)
        // Separators follow the default locale.
        val format = DecimalFormat("###,###")
        return format.format(numberValue)
    }

    fun getNotEmpty(strString: String?): String {
        val str: String
        str = if (strString == null || strString.isEmpty()) {
            ""
        } else {
            strString
        }
        return str
    }

    fun getResText(context: Context, resid: Int): String {
        return context.resources.getString(resid)
    }

    /**
     * Returns the full bounds height, the same value as getTextHeight.
     */
    fun getTextCenterVerticalPos(pnt: Paint, str: String): Int {
        val bounds = Rect()
        pnt.getTextBounds(str, 0, str.length, bounds)
        return bounds.height()
    }

    fun getTextHeight(pnt: Paint, str: String): Int {
        val result: Int
        val bounds = Rect()
        pnt.getTextBounds(str, 0, str.length, bounds)
        // top is negative above the baseline, e.g. top -20 and bottom 5 give 25.
        result = bounds.bottom - bounds.top
        return result
    }

    fun getTextWidth(pnt: Paint, string: String?): Int {
        // Rounds up to whole pixels, e.g. 10.2 becomes 11.
        return Math.ceil(pnt.measureText(string).toDouble()).toInt()
    }

    fun isEmpty(strString: String?): Boolean {
        return if (strString == null || strString.isEmpty()) {
            true
        } else {
            false
        }
    }

    fun isEmptyObjectId(strString: String?): Boolean {
        if (strString == null || strString.isEmpty()) {
            return true
        }
        if (strString == "000000000000000000000000") {
            return true
        }
        return false
    }

    fun isNotEmpty(strString: String?): Boolean {
        return strString != null && !strString.isEmpty()
    }

    fun makeComma(number: Int): String {
        return addCommas(number.toString())
    }

    fun makeComma(number: Long): String {
        return addCommas(number.toString())
    }
}
