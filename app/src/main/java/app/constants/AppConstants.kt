/*
 * Shared list limits, input lengths, image widths and a page-load delay, plus two helpers:
 * Version.set writes the newest version's code and name under two keys, and changeTabsFont gives
 * the app font to every TextView directly inside each tab.
 */
package app.constants

import android.content.Context
import android.widget.TextView
import app.util.font
import app.util.write
import com.dalnolin.mmt.R
import com.google.android.material.tabs.TabLayout

object AppConstants {
    const val SIZE_DEFAULT_LIST_LIMIT = 20
    const val SIZE_DOUBLE_LIST_LIMIT = 40
    const val SIZE_LARGE_LIST_LIMIT = 100

    const val SIZE_MIN_TITLE = 2
    const val SIZE_MIN_CONTENTS = 2
    const val SIZE_MIN_NICK = 2
    const val SIZE_MAX_NICK = 10

    const val SIZE_MAX_PROFILE_IMAGE_WIDTH = 512
    const val SIZE_MAX_BOARD_THUMBNAIL_WIDTH = 256
    const val SIZE_MAX_ARTIST_IMAGE_WIDTH = 1024
    const val SIZE_MAX_ARTIST_BANNER_WIDTH = 1024

    // Wait before a screen loads its page, so that its opening transition runs first.
    const val TIME_PENDDING_PAGE_LOADING = 300L

    object PLACEHOLDER {
        val PROFILE_CIRCLE = R.mipmap.img_profile_circle
    }

    /** The newest version that the server reported. */
    object Version {
        fun set(context: Context, code: Int, name: String) {
            // Code and name go under separate keys, so whatever reads them must use these same two
            // key strings.
            context.write("LATEST_VERSION_CODE", code)
            context.write("LATEST_VERSION_NAME", name)
        }
    }

    /** Gives each tab's text the app font. */
    fun changeTabsFont(tabLayout: TabLayout) {
        // Tabs whose getTabAt or view is null are skipped, and TextViews nested deeper than a tab
        // view's direct children keep their font.
        for (i in 0 until tabLayout.tabCount) {
            tabLayout.getTabAt(i)?.view?.let { tab ->
                for (j in 0 until tab.childCount) {
                    (tab.getChildAt(j) as? TextView)?.font("NotoSansKR-Medium-Hestia.otf")
                }
            }
        }
    }
}
