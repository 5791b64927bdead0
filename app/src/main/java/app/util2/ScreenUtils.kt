/*
 * Looks up the platform's status_bar_height dimen by name and returns it in pixels, or 0 when it
 * is absent.
 */
package app.util2

import android.content.Context

object ScreenUtils {
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
