/*
 * Robolectric tests of app start: sign-up through the Kakao login steps, automatic login with a
 * saved key, and the update and failure dialogs of the version check. signInToNickname takes the
 * login pager through its first two steps, terms and then gender and age, and stops on the
 * nickname step. enterNick then fills in that step, so tests call the two in that order. Besides
 * the screens shown, the tests check the accounts in the server store and the PrefUtil settings.
 */
package com.dalnolin.mmt._frame.entry

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt._frame._main.MainActivity
import com.dalnolin.mmt._frame.entry.login.LoginActivity
import com.dalnolin.mmt._frame.settings.ScaleActivity
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.dialogTexts
import com.dalnolin.mmt.launch
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.toastText
import com.dalnolin.mmt.waitFor
import app.util2.PrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val server = StandIn.reset()

    private fun signInToNickname(): LoginActivity {
        // The intro screen forwards to login as its next activity.
        val login = next(launch(IntroActivity::class.java)) as LoginActivity
        login.tap(R.id.btn_kakao)
        // Step views are read only after the pager becomes visible.
        waitFor { login.mPager.visibility == android.view.View.VISIBLE }
        val terms = login.mSteps[0].requireView()
        tap(terms.findViewById(R.id.layout_agree_all))
        tap(terms.findViewById(R.id.btn_next))
        val detail = login.mSteps[1].requireView()
        // Child 0 of the gender list and child 2 of the age list are chosen; the first test
        // expects them stored as gender 0 and age 2.
        tap(detail.findViewById<RecyclerView>(R.id.list_gender).getChildAt(0))
        tap(detail.findViewById<RecyclerView>(R.id.list_age).getChildAt(2))
        tap(detail.findViewById(R.id.btn_next))
        return login
    }

    private fun enterNick(login: LoginActivity, nick: String) {
        val step = login.mSteps[2].requireView()
        step.findViewById<EditText>(R.id.ed_nick).setText(nick)
        tap(step.findViewById(R.id.btn_next))
    }

    @Test
    fun newUserSignsUpWithKakaoChoosesTextSizeAndReachesTheMainScreen() {
        val login = signInToNickname()
        enterNick(login, "NewFan")
        // A free nickname moves the pager on to step 3.
        waitFor { login.mPager.currentItem == 3 }
        tap(login.mSteps[3].requireView().findViewById(R.id.btn_next))

        val scale = next(login) as ScaleActivity
        // btn_scale2 is saved as SETTING_SCALE 1, as asserted below.
        scale.tap(R.id.btn_scale2)
        scale.tap(R.id.btn_apply)

        assertTrue(next(scale) is MainActivity)
        val account = server.store.accountByNick("NewFan")!!
        // The new account gets uid 3300000001; the taken-nickname test checks that this uid is
        // never created.
        assertEquals("3300000001", account.uid)
        assertEquals(0, account.gender)
        assertEquals(2, account.age)
        assertEquals(1, PrefUtil.getInt("SETTING_SCALE"))
    }

    @Test
    fun takenNicknameShowsItsMessageAndMakesNoAccount() {
        val login = signInToNickname()
        enterNick(login, "Starlight")

        // Starlight is already an account in the store, so the server refuses the nickname and the
        // pager stays on step 2.
        waitFor { toastText() == login.getString(R.string.error_nick_duplicate) }
        assertNull(server.store.accountByUid("3300000001"))
        assertEquals(2, login.mPager.currentItem)
    }

    @Test
    fun returningUserLogsInByItselfAndReachesTheMainScreen() {
        // A saved account key plus a text size already set lead the intro straight to the main
        // screen.
        Keys.aKey = server.store.accountByNick("Starlight")!!.akey!!
        PrefUtil.write("SETTING_SCALE_SET", true)

        val intro = launch(IntroActivity::class.java)

        assertTrue(next(intro) is MainActivity)
        // The intro finishes itself after it starts the main screen.
        waitFor { intro.isFinishing }
    }

    @Test
    fun forcedUpdateShowsTheUpdateBox() {
        // With a forced version, the intro shows the update dialog instead of going on.
        server.store.version.force = true

        val intro = launch(IntroActivity::class.java)

        waitFor { dialogTexts().contains(intro.getString(R.string.msg_new_version)) }
    }

    @Test
    fun failedVersionCheckShowsTheServerMessageThenQuits() {
        // In maintenance the version check fails, and the dialog text must equal the
        // system_message.txt resource.
        server.store.maintenance = true
        val message = StandIn::class.java.getResource("/fs/documents/system_message.txt")!!.readText()

        val intro = launch(IntroActivity::class.java)
        waitFor { dialogTexts().contains(message) }
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok))

        // OK on that dialog ends the intro instead of continuing.
        assertTrue(intro.isFinishing)
    }
}
