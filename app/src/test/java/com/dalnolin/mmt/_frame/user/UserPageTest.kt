/*
 * Opens another user's record page by seq and checks three things: the header and artist rows, the
 * artist ranking that the vote row leads to, and reporting a user. Users sign in by setting the
 * key and session directly, with no login screen. The records and the artist date are set in the
 * StandIn store before the page opens, and the page's asynchronous load is awaited through its
 * adapter count.
 */
package com.dalnolin.mmt._frame.user

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.constants.ExtraKeys
import app.session.UserSession
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.dialogTexts
import com.dalnolin.mmt.launch
import com.dalnolin.mmt.network.model.CustomerData
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.texts
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.server.Record
import stubs.server.Store

@RunWith(RobolectricTestRunner::class)
class UserPageTest {
    private val server = StandIn.reset()

    /** Signs in as [nick], as a login leaves the key and the session. */
    private fun signIn(nick: String) {
        val account = server.store.accountByNick(nick)!!
        Keys.aKey = account.akey!!
        UserSession.set(CustomerData(account.akey, account._id, nick, null, true, 0, 0, account.lv, 0, 0, 0, account.seq, artist_pic = null))
    }

    private fun openUser(seq: Long): UserActivity {
        val page = launch(UserActivity::class.java, Intent().putExtra(ExtraKeys.SEQ, seq))
        // Waits for all five adapter items and at least one laid-out child before a test reads
        // rows.
        waitFor { page.mAdapter.itemCount == 5 && page.findViewById<RecyclerView>(R.id.list).childCount > 0 }
        return page
    }

    @Test
    fun userPageShowsThatUsersArtistsAndItsRowsOpenTheUsersArtistRanking() {
        signIn("Moonwalk")
        // Records are cleared, then account 1 gives 900 votes and account 2 gives 100 to AT001,
        // whose name shows as Haneul. Account 1 is Starlight, as the title shows.
        server.store.records.clear()
        server.store.record(Record.VOTE, 1, "AT001", 900)
        server.store.record(Record.VOTE, 2, "AT001", 100)
        server.store.accountBySeq(1)!!.artist_date = Store.today()
        val page = openUser(1)
        val list = page.findViewById<RecyclerView>(R.id.list)

        assertEquals("Starlight records", texts(page.findViewById(R.id.tv_title)).single())
        val header = texts(list.getChildAt(0))
        assertTrue(header.containsAll(listOf("Starlight", "Haneul")))
        // Adapter position 3 is the vote row; it is scrolled into view first so that its view
        // holder exists.
        list.scrollToPosition(3)
        waitFor { list.findViewHolderForAdapterPosition(3) != null }
        val votes = list.findViewHolderForAdapterPosition(3)!!.itemView
        assertTrue(texts(votes).containsAll(listOf("Votes of all time", "Haneul", "900")))

        tap(votes)
        val ranking = next(page) as UserArtistRankActivity
        waitFor { ranking.mAdapter.itemCount == 1 }
        assertEquals(UserArtistRankActivity.RankType.VOTE, ranking.mType)
        assertEquals(1L, ranking.mSEQ)
        assertEquals("Votes of all time", texts(ranking.findViewById(R.id.tv_title)).single())
        // The ranking lists one row: Haneul at #1 with 900 votes, and 900 of the 1000 votes in
        // total gives 90.0%.
        waitFor { ranking.findViewById<RecyclerView>(R.id.list).childCount == 1 }
        // picked today: its first day, as the clap lounge counts it
        assertTrue(texts(ranking.findViewById(R.id.list)).containsAll(listOf("Haneul", "#1", "900", "90.0%", "1d")))
    }

    @Test
    fun reportingAUserReachesTheServerWithType3() {
        // Starlight, seq 1, reports account 2. The report is stored with type 3, the typed message
        // and by = 1.
        signIn("Starlight")
        val page = openUser(2)

        page.tap(R.id.btn_help)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.ed_msg).setText("Spam in the cheer board")
        tap(dialog.findViewById(R.id.btn_ok))

        waitFor { dialogTexts().contains(page.getString(R.string.msg_reported)) }
        assertEquals(listOf(3 to 2L), server.store.reports.map { it.type to it.seq })
        assertEquals("Spam in the cheer board", server.store.reports.single().msg)
        assertEquals(1L, server.store.reports.single().by)
    }

    @Test
    fun onesOwnPageShowsNoReportButton() {
        signIn("Moonwalk")
        // Moonwalk is account 2, so this is the user's own page, and the report button btn_help is
        // GONE.
        val page = openUser(2)

        assertEquals("Moonwalk records", texts(page.findViewById(R.id.tv_title)).single())
        assertEquals(View.GONE, page.findViewById<View>(R.id.btn_help).visibility)
    }
}
