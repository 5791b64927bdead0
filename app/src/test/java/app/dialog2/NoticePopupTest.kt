/*
 * Tests the notice popups shown after sign-in. A helper waits for the next dialog that has a never
 * button and can skip one already seen. One test marks the first of two notices never, then checks
 * that only the second shows on the next sign-in and that its image opens its link. The other test
 * stores an ignore list in prefs so the login popup is suppressed, then taps a notice banner on
 * the board tab and checks that the popup shows and the server counts one click.
 */
package app.dialog2

import android.app.Dialog
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.board.BoardFragment
import com.dalnolin.mmt._frame.board.row
import com.dalnolin.mmt._frame.board.signIn
import com.google.gson.JsonArray
import app.api.ApiClient
import app.util2.PrefUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt._frame.web.WebActivity
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.server.Notice

@RunWith(RobolectricTestRunner::class)
class NoticePopupTest {
    private val server = StandIn.reset()

    /** The notice popup that shows next. */
    private fun popup(after: Dialog? = null): Dialog {
        // The dialog must differ from after, still be showing and have btn_never, so a stale or
        // unrelated dialog isn't taken; passing first makes this wait for the second popup.
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it !== after && it.isShowing && it.findViewById<View>(R.id.btn_never) != null } != null }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun aNoticeMarkedNeverDoesNotShowAgain() {
        val seeded = server.store.notices.single()
        // The second notice reuses the seeded notice's picture and links to terms.html on the web
        // server.
        server.store.notices += Notice(2, "65a1b0c0d0e0f00000000e02", seeded.pic, "", null, ApiClient.WEB_SERVER + "/terms.html")

        // At the first start both show, one after the other; the first is marked "never".
        signIn()
        val first = popup()
        tap(first.findViewById(R.id.btn_never))
        tap(popup(first).findViewById(R.id.btn_close))

        // At the next start only the second shows: its image opens its page.
        val main = signIn()
        tap(popup().findViewById(R.id.iv_image))
        val web = next(main) as WebActivity
        // The WebActivity gets the notice's link with seq=1 appended as a query.
        assertEquals(ApiClient.WEB_SERVER + "/terms.html?seq=1", web.mURL)
    }

    @Test
    fun aNoticeBannerOpensItsPopupAndTheTapIsCounted() {
        val banner = server.store.banners[0].asJsonObject
        // Type 0 with vid set to the notice's id makes the banner point at that notice.
        banner.addProperty("type", 0)
        banner.addProperty("vid", server.store.notices.single()._id)
        server.store.banners = JsonArray().apply { add(banner) }
        // The login's popup of that notice was marked "never" before.
        PrefUtil.write("IGNORE_NOTICE_POPUP", "{\"ignore_list\":[1]}")

        val main = signIn()
        main.showTab(R.string.tab_board)
        val board = main.mTabs.first { it.first == R.string.tab_board }.second as BoardFragment
        waitFor { board.mAdapter.itemCount > 0 }
        val pager = row(board.requireView().findViewById(R.id.list), 0).findViewById<ViewPager>(R.id.pager_section)
        tap(pager.getChildAt(0))

        popup()
        waitFor { server.store.point.clicks[banner.get("_id").asString] == 1 }
    }
}
