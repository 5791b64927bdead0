/*
 * Stand-in for html-textview's HtmlTextView (a text view that shows HTML; not served by any
 * registry): setHtml renders the HTML with android's Html and the given image getter and makes
 * the links clickable. A tapped link goes to the OnClickATagListener first; when there is none or
 * it returns false, the link opens as a plain link would.
 */
package org.sufficientlysecure.htmltextview

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

class HtmlTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var onClickATagListener: OnClickATagListener? = null

    fun setHtml(html: String, imageGetter: Html.ImageGetter?) {
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, null))
        for (link in text.getSpans(0, text.length, URLSpan::class.java)) {
            val start = text.getSpanStart(link)
            val end = text.getSpanEnd(link)
            val flags = text.getSpanFlags(link)
            text.removeSpan(link)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val tapped = text.subSequence(start, end).toString()
                    if (onClickATagListener?.onClick(widget, tapped, link.url) != true) link.onClick(widget)
                }
            }, start, end, flags)
        }
        setText(text)
        movementMethod = LinkMovementMethod.getInstance()
    }

    fun setOnClickATagListener(listener: OnClickATagListener?) {
        onClickATagListener = listener
    }
}

/** Told of a tapped link: the view, the link's text and its href; returns whether it handled it. */
fun interface OnClickATagListener {
    fun onClick(widget: View?, spannedText: String?, href: String?): Boolean
}
