/*
 * Builds the three views that FabMenu uses in its host and opens the menu with the fab button. It
 * then checks that tapping an item reports the item's index and closes the menu, its background
 * and its items.
 */
package ads

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalnolin.mmt.R
import com.dalnolin.mmt.launch
import com.dalnolin.mmt.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FabMenuTest {
    @Test
    fun theFabOpensTheMenuAndATappedItemClosesItAndIsReported() {
        // A bare Activity is enough because the test sets the host as its content.
        val activity = launch(Activity::class.java)
        // The host views that a caller's layout carries.
        val host = FrameLayout(activity).apply {
            addView(FrameLayout(activity).apply { id = R.id.layout_background })
            addView(LinearLayout(activity).apply { id = R.id.layout_fab_list; orientation = LinearLayout.VERTICAL })
            addView(ImageView(activity).apply { id = R.id.btn_fab_menu })
        }
        activity.setContentView(host)
        // Two icons and two text ids give two items, whose labels are the resolved strings.
        val menu = FabMenu(activity, host, intArrayOf(R.mipmap.img_help, R.mipmap.img_send), intArrayOf(R.string.ok, R.string.cancel))
        var clicked = -1
        menu.setOnClickMenuListener { clicked = it }

        tap(host.findViewById(R.id.btn_fab_menu))
        assertTrue(menu.isVisible)
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.layout_background).visibility)
        assertTrue(menu.ARRAY_LAYOUT.all { it.visibility == View.VISIBLE })
        assertEquals(listOf("OK", "Cancel"), menu.textArray.map { it.text.toString() })

        // Item indexes start at 0, so the second item reports 1. The same tap hides the menu, its
        // background and every item.
        tap(menu.ARRAY_LAYOUT[1])
        assertEquals(1, clicked)
        assertFalse(menu.isVisible)
        assertEquals(View.GONE, host.findViewById<View>(R.id.layout_background).visibility)
        assertTrue(menu.ARRAY_LAYOUT.all { it.visibility == View.GONE })
    }
}
