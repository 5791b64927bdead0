/*
 * Stand-in for html-textview's HtmlHttpImageGetter (see HtmlTextView): gives each <img src> an
 * empty drawable at once, loads the picture over HTTP on a background thread (src taken relative
 * to baseUrl when one is given) and, on the main thread, sizes the drawable to it (to the text
 * view's width when matchParentWidth) and lays the text out again.
 */
package org.sufficientlysecure.htmltextview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.widget.TextView
import java.net.URL
import java.util.concurrent.Executors

class HtmlHttpImageGetter(
    private val textView: TextView,
    private val baseUrl: String?,
    private val matchParentWidth: Boolean
) : Html.ImageGetter {

    override fun getDrawable(source: String): Drawable {
        val drawable = UrlDrawable()
        loader.execute {
            val bitmap = try {
                val url = if (baseUrl == null) URL(source) else URL(URL(baseUrl), source)
                val connection = url.openConnection().apply { connectTimeout = 10_000; readTimeout = 10_000 }
                connection.getInputStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            if (bitmap != null) Handler(Looper.getMainLooper()).post { show(drawable, bitmap) }
        }
        return drawable
    }

    private fun show(drawable: UrlDrawable, bitmap: Bitmap) {
        val picture = BitmapDrawable(textView.resources, bitmap)
        var width = picture.intrinsicWidth
        var height = picture.intrinsicHeight
        val room = textView.width - textView.paddingLeft - textView.paddingRight
        if (matchParentWidth && room > 0 && width > 0) {
            height = height * room / width
            width = room
        }
        picture.setBounds(0, 0, width, height)
        drawable.picture = picture
        drawable.setBounds(0, 0, width, height)
        textView.text = textView.text
    }

    /** Draws the picture once it has come; empty until then. */
    private class UrlDrawable : Drawable() {
        var picture: Drawable? = null

        override fun draw(canvas: Canvas) {
            picture?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }

    private companion object {
        val loader = Executors.newFixedThreadPool(2) { Thread(it, "html-image").apply { isDaemon = true } }
    }
}
