/*
 * Exercises FCMListenerService by calling onNewToken and onMessageReceived directly on a service
 * that Robolectric has created. Each result is then read from the StandIn store, from the
 * notifications posted to the shadowed NotificationManager, or from the screens that open. The
 * tests cover: sending a token, a token that another account already holds, a notice push opening
 * its post, refreshing an open inquiry chat instead of notifying, paging after an answer arrives,
 * and no notification while push is off.
 */
package com.dalnolin.mmt.fcm

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import app.constants.ExtraKeys
import app.session.UserSession
import app.util2.PrefUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt._frame._main.MainActivity
import com.dalnolin.mmt._frame.board.BoardDetailNoticeActivity
import com.dalnolin.mmt._frame.board.signIn
import com.dalnolin.mmt._frame.entry.IntroActivity
import com.dalnolin.mmt._frame.inquiry.InquiryActivity
import com.dalnolin.mmt._frame.settings.SettingsActivity
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.launch
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.texts
import com.dalnolin.mmt.toastText
import com.dalnolin.mmt.waitFor
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Inquiry
import stubs.server.Store

/** The push host's part is played here: it calls onNewToken and onMessageReceived as it would. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val server = StandIn.reset()
    private val starlight = server.store.accountByNick("Starlight")!!
    private val service = Robolectric.buildService(FCMListenerService::class.java).create().get()
    private val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications = shadowOf(manager)

    /**
     * Builds a RemoteMessage whose data map holds the given pairs; the service reads fields such
     * as type, tid, title and body from it.
     */
    private fun message(vararg data: Pair<String, String>) = RemoteMessage.Builder("app").setData(mapOf(*data)).build()

    @Test
    fun aNewTokenReachesTheServerForTheSignedInAccount() {
        // The key alone marks which account the token is sent for.
        Keys.aKey = starlight.akey!!

        service.onNewToken("token-1")

        waitFor { starlight.token == "token-1" }
    }

    @Test
    fun aTokenThatAnotherAccountHoldsShowsTheDuplicateAccountMessage() {
        Keys.aKey = starlight.akey!!
        // Moonwalk already holds token-1, so Starlight's token stays null and the duplicate
        // account toast is shown.
        server.store.accountByNick("Moonwalk")!!.token = "token-1"

        service.onNewToken("token-1")

        waitFor { toastText() == service.getString(R.string.error_duplicate_account_local) }
        assertEquals(null, starlight.token)
    }

    @Test
    fun aNoticeMessageOpensIntroWithItsTypeAndTidAndLandsOnTheNoticePost() {
        Keys.aKey = starlight.akey!!
        PrefUtil.write("SETTING_SCALE_SET", true)

        service.onMessageReceived(message("type" to "7", "tid" to "65a1b0c0d0e0f00000000d01", "title" to "News", "body" to "Read it"))

        // single() fails unless exactly one notification was posted. Its content intent must
        // target IntroActivity, carry type 7 and the tid, and set FLAG_ACTIVITY_NEW_TASK.
        val notification = notifications.allNotifications.single()
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(IntroActivity::class.java.name, intent.component!!.className)
        assertEquals(7, intent.getIntExtra(ExtraKeys.TYPE, 0))
        assertEquals("65a1b0c0d0e0f00000000d01", intent.getStringExtra(ExtraKeys.TID))
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // Launching Intro with that same intent leads to Main, which opens the notice post with
        // the tid from the message.
        val main = next(launch(IntroActivity::class.java, intent)) as MainActivity
        val notice = next(main) as BoardDetailNoticeActivity
        assertEquals("65a1b0c0d0e0f00000000d01", notice.mTID)
    }

    @Test
    fun anInquiryAnswerWhileTheChatIsOpenRefreshesItAndPostsNoNotification() {
        signIn()
        val inquiry = launch(InquiryActivity::class.java)
        waitFor { inquiry.mAdapter.dataCount == 2 }
        // The chat starts with two items. The answer is stored first, so that a type 2 message
        // refreshes the open chat to three items and posts no notification.
        server.store.inquiries += Inquiry(Store.newId(), starlight.seq, "We sent it again.", Store.now(), true)

        service.onMessageReceived(message("type" to "2", "title" to "Ask us", "body" to "We answered"))

        waitFor { texts(inquiry.findViewById<RecyclerView>(R.id.list)).contains("We sent it again.") }
        assertEquals(3, inquiry.mAdapter.dataCount)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun olderMessagesStillPageAfterAnAnswerArrives() {
        // 45 older questions, each with a distinct second, so that the first page shows 40 of
        // them. The stored answer plus the type 2 message then raises the count to 41, with no
        // load-more running.
        repeat(45) { server.store.inquiries += Inquiry(Store.newId(), starlight.seq, "Question $it", "2026-01-01T00:00:%02d.000Z".format(it), false) }
        signIn()
        val inquiry = launch(InquiryActivity::class.java)
        waitFor { inquiry.mAdapter.dataCount == 40 }
        server.store.inquiries += Inquiry(Store.newId(), starlight.seq, "An answer", Store.now(), true)

        service.onMessageReceived(message("type" to "2", "title" to "Ask us", "body" to "We answered"))

        waitFor { inquiry.mAdapter.dataCount == 41 }
        assertFalse(inquiry.mAdapter.isLoadMoreLoading)

        // scrolling up to the oldest message shown loads the older ones, a page at a time
        val list = inquiry.findViewById<RecyclerView>(R.id.list)
        val stored = server.store.inquiries.filter { it.seq == starlight.seq }.map { it.msg }
        // Scrolls up again on each check until every stored message for Starlight is loaded. Both
        // lists are sorted before comparing, so the order does not matter.
        waitFor { list.scrollBy(0, -100000); inquiry.mAdapter.dataCount == stored.size }
        assertEquals(stored.sorted(), inquiry.mAdapter.dataList.map { it.msg }.sorted())
    }

    @Test
    fun withPushTurnedOffInTheSettingsNoNotificationIsPosted() {
        val main = signIn()
        val news = message("type" to "1", "title" to "News", "body" to "Read it")
        // With push on, a type 1 message posts one notification. cancelAll clears it, so the final
        // check sees only what is posted after push is turned off.
        service.onMessageReceived(news)
        assertEquals(1, notifications.allNotifications.size)
        manager.cancelAll()

        main.showTab(R.string.tab_my)
        val my = main.mTabs.first { it.first == R.string.tab_my }.second
        tap(my.requireView().findViewById(R.id.btn_my_menu5))
        val settings = next(main) as SettingsActivity
        val list = settings.findViewById<RecyclerView>(R.id.list)
        waitFor { texts(list).contains(settings.getString(R.string.setting_push)) }
        tap((0 until list.childCount).map { list.getChildAt(it) }
            .first { texts(it).contains(settings.getString(R.string.setting_push)) }.findViewById<Switch>(R.id.sw))
        waitFor { !UserSession.get().push }

        service.onMessageReceived(news)

        assertTrue(notifications.allNotifications.isEmpty())
    }
}
