/*
 * Walks through Starlight's settings screen, opened from the my page tab, and checks what each row
 * does. It covers changing the nick (a taken one is refused), turning push off, logging out,
 * unregistering with a reason, changing the text size and opening the terms page. Each check looks
 * at both the app session and the account in the StandIn store. settings() also fills main and my,
 * which later steps of some tests rely on.
 */
package com.dalnolin.mmt._frame.settings

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.constants.RequestCodes
import app.session.UserSession
import app.util2.PrefUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt._frame._main.MainActivity
import com.dalnolin.mmt._frame.board.signIn
import com.dalnolin.mmt._frame.entry.IntroActivity
import com.dalnolin.mmt._frame.entry.login.LoginActivity
import com.dalnolin.mmt._frame.web.WebActivity
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.texts
import com.dalnolin.mmt.toastText
import com.dalnolin.mmt.waitFor
import mypage.MyPageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val server = StandIn.reset()
    private val starlight = server.store.accountByNick("Starlight")!!
    /**
     * Both are set only by settings(), so every test calls it before touching main or my.
     */
    private lateinit var main: MainActivity
    private lateinit var my: MyPageFragment

    /** Starlight's settings, opened from the my page tab. */
    private fun settings(): SettingsActivity {
        main = signIn()
        main.showTab(R.string.tab_my)
        my = main.mTabs.first { it.first == R.string.tab_my }.second as MyPageFragment
        tap(my.requireView().findViewById(R.id.btn_my_menu5))
        return next(main) as SettingsActivity
    }

    /**
     * Scrolls to the adapter entry with that title, waits until the title text is laid out, and
     * returns the first child view whose texts include it.
     */
    private fun row(settings: SettingsActivity, title: Int): View {
        val list = settings.findViewById<RecyclerView>(R.id.list)
        val text = settings.getString(title)
        list.scrollToPosition(settings.mAdapter.dataList.indexOfFirst { it.title == text })
        waitFor { texts(list).contains(text) }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }
    }

    private fun dialogView(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)

    /** Enters [nick] in the nick dialog and sends it; the dialog is returned. */
    private fun changeNick(settings: SettingsActivity, nick: String): android.app.Dialog {
        tap(row(settings, R.string.setting_nick))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.ed_msg).setText(nick)
        tap(dialog.findViewById(R.id.btn_ok))
        return dialog
    }

    @Test
    fun aNewNickShowsOnTheMyPage() {
        val settings = settings()

        changeNick(settings, "Starry")

        // The nick row updates after the server call, so the test waits on its text before
        // checking the account's nick.
        waitFor { texts(row(settings, R.string.setting_nick)).contains("Starry") }
        assertEquals("Starry", starlight.nick)
        // Back on the my page, it shows the new nick.
        settings.finish()
        // onResume is called directly so that the my page fragment reloads the profile and shows
        // the new nick.
        my.onResume()
        waitFor { my.requireView().findViewById<TextView>(R.id.tv_name).text.toString() == "Starry" }
    }

    @Test
    fun aTakenNickIsRefused() {
        val settings = settings()

        // Moonwalk is another account's nick, so the change is refused with error_nick_duplicate;
        // both the server and the session keep Starlight, and the dialog stays open.
        val dialog = changeNick(settings, "Moonwalk")

        waitFor { toastText() == settings.getString(R.string.error_nick_duplicate) }
        assertEquals("Starlight", starlight.nick)
        assertEquals("Starlight", UserSession.get().nick)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun thePushSwitchReachesTheServer() {
        val settings = settings()

        val sw = row(settings, R.string.setting_push).findViewById<Switch>(R.id.sw)
        // Push starts on. After the tap the test waits for the session to turn it off, then checks
        // that the server account also has it off.
        assertTrue(sw.isChecked)
        tap(sw)

        waitFor { !UserSession.get().push }
        assertFalse(starlight.push)
    }

    @Test
    fun logoutClearsTheKeyAndReturnsToIntroWhichAsksForALogin() {
        val settings = settings()

        tap(row(settings, R.string.logout))

        // The ?: "" makes a null key and an empty key count the same. next(next(...)) follows
        // settings to Intro and then Intro to Login.
        assertEquals("", Keys.aKey ?: "")
        assertTrue(settings.isFinishing)
        assertTrue(next(next(settings)) is LoginActivity)
    }

    @Test
    fun unregisterEndsTheAccount() {
        val settings = settings()

        tap(row(settings, R.string.unregister))
        // The first OK confirms the intent to unregister; the reason is typed into the dialog that
        // follows and sent with the second OK.
        tap(dialogView(R.id.btn_ok))
        (dialogView(R.id.ed_msg) as EditText).setText("Too busy")
        tap(dialogView(R.id.btn_ok))

        waitFor { starlight.unregister_date != null }
        assertEquals("Too busy", starlight.unregister_reason)
        waitFor { texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(settings.getString(R.string.msg_request_unregister_complete)) }
        tap(dialogView(R.id.btn_ok))
        // After the completion dialog is closed, the key must be null or empty, and settings must
        // have started Intro.
        assertNull(Keys.aKey?.takeIf { it.isNotEmpty() })
        assertTrue(next(settings) is IntroActivity)
    }

    @Test
    fun aNewTextSizeRestartsTheAppAtIntro() {
        val settings = settings()
        tap(row(settings, R.string.setting_scale))
        val scale = next(settings) as ScaleActivity

        scale.tap(R.id.btn_scale3)
        scale.tap(R.id.btn_apply)
        // The result of each screen is handed back by hand through receiveResult: the scale's
        // result goes to settings, then settings' result goes to main. Tapping btn_scale3 stores 2
        // under SETTING_SCALE, and main reacts to APP_RESTART by starting Intro.
        shadowOf(settings).receiveResult(Intent(settings, ScaleActivity::class.java), shadowOf(scale).resultCode, null)
        shadowOf(main).receiveResult(Intent(main, SettingsActivity::class.java), shadowOf(settings).resultCode, null)

        assertEquals(2, PrefUtil.getInt("SETTING_SCALE"))
        assertEquals(RequestCodes.ResultCodes.APP_RESTART, shadowOf(settings).resultCode)
        assertTrue(next(main) is IntroActivity)
    }

    @Test
    fun theTermsPageComesFromTheWebServer() {
        val settings = settings()

        tap(row(settings, R.string.setting_policy_1))
        val web = next(settings) as WebActivity

        // The WebView is the first child of container. Its last loaded URL is WEB_SERVER plus
        // url_terms_of_service, and fetching that URL must return a page that contains "Terms of
        // service".
        val page = web.findViewById<LinearLayout>(R.id.container).getChildAt(0) as WebView
        val url = shadowOf(page).lastLoadedUrl
        assertEquals(ApiClient.WEB_SERVER + web.getString(R.string.url_terms_of_service), url)
        assertTrue(URL(url).readText().contains("Terms of service"))
    }
}
