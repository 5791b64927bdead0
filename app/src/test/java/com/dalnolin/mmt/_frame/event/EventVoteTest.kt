/*
 * Robolectric tests of event voting: the event list, a vote in the running event, and the event's
 * detail page. openEventList opens the list from the vote lounge and waits for its two events.
 * openRunningEvent continues from there into the ranking of the first event. The vote test checks
 * that hearts spent in an event change the account balance and that event's total. It also checks
 * that the overall ranks, today's daily ranks and the record list keep their earlier values.
 */
package com.dalnolin.mmt._frame.event

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.lounge.list
import app.lounge.openVoteLounge
import app.lounge.press
import app.lounge.rows
import app.lounge.text
import app.lounge.voteRanks
import app.lounge.total
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class EventVoteTest {
    private val server = StandIn.reset()
    /**
     * Starlight is the account that votes, so its point2 balance is read after the vote.
     */
    private val starlight = server.store.accountByNick("Starlight")!!

    /** The event list, as the vote lounge's event section opens it. */
    private fun openEventList(): EventListActivity {
        val (main, lounge) = openVoteLounge()
        // The lounge row that holds tv_sub_event is the event section.
        tap(lounge.list().rows().first { it.text(R.id.tv_sub_event) != null })
        val events = next(main) as EventListActivity
        // The store has two events, one running and one finished.
        waitFor { events.findViewById<RecyclerView>(R.id.list).childCount == 2 }
        return events
    }

    /** The ranking of the running event, as its row in the event list opens it. */
    private fun openRunningEvent(): EventVoteRankActivity {
        val events = openEventList()
        // Row 0 is the running event, and its vote button opens that event's ranking.
        tap(events.findViewById<RecyclerView>(R.id.list).getChildAt(0).findViewById(R.id.btn_vote))
        val rank = next(events) as EventVoteRankActivity
        // Before any vote, Bora leads Haneul.
        waitFor { rank.rows().mapNotNull { it.text(R.id.tv_name) } == listOf("Bora", "Haneul") }
        return rank
    }

    private fun EventVoteRankActivity.rows() = findViewById<RecyclerView>(R.id.list).rows()

    @Test
    fun eventListShowsRunningAndFinishedEventsWithTheirCountdowns() {
        val events = openEventList()

        val (running, finished) = events.findViewById<RecyclerView>(R.id.list).rows()
        assertTrue(running.text(R.id.tv_date)!!.startsWith(events.getString(R.string.tv_end_date) + " "))
        assertEquals(View.GONE, running.findViewById<View>(R.id.layout_blind).visibility)
        assertEquals(View.VISIBLE, finished.findViewById<View>(R.id.layout_blind).visibility)
        assertEquals(events.getString(R.string.end_vote), finished.text(R.id.tv_end))
        assertEquals(View.GONE, finished.findViewById<View>(R.id.tv_date).visibility)
        // Only position 0, the running event, keeps a countdown timer; the finished event has
        // none.
        assertEquals(setOf(0), events.mAdapter.mTimerList.keys)
    }

    @Test
    fun votingInAnEventMovesTheBalanceAndThatEventsRankingOnly() {
        // The record count before the vote, used to check that an event vote adds no record.
        val records = server.store.records.size
        val rank = openRunningEvent()

        tap(rank.rows().first { it.text(R.id.tv_name) == "Haneul" }.findViewById(R.id.btn_vote))
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_title)?.text?.toString() == "Haneul" }
        val box = ShadowDialog.getLatestDialog()
        // Three presses set three hearts, so point2 falls from 1200 to 1197.
        repeat(3) { press(box.findViewById(R.id.btn_up)) }
        tap(box.findViewById(R.id.btn_ok))

        // The balance is read under the store's lock, because the server may still be writing to
        // it.
        waitFor { synchronized(server.store) { starlight.point2 == 1197L } }
        waitFor { box.findViewById<View>(R.id.tv_result).visibility == View.VISIBLE }
        // AT001's event total becomes 653, while its overall 5200 and today's daily 200 keep their
        // earlier values.
        assertEquals(653, server.store.vote.events[0].ranks.first { it.code == "AT001" }.total)
        assertEquals(5200, server.store.voteRanks().total("AT001"))
        assertEquals(200, server.store.vote.dailies.first { it.ago == 0 }.ranks.first { it.code == "AT001" }.total)
        assertEquals(records, server.store.records.size)
        tap(box.findViewById(R.id.btn_cancel))
        // After the box closes, the ranking reloads and shows Haneul's new event total.
        waitFor { rank.rows().firstOrNull { it.text(R.id.tv_name) == "Haneul" }?.text(R.id.tv_total) == "653" }
    }

    @Test
    fun eventDetailShowsItsText() {
        val rank = openRunningEvent()

        // The banner on the first row opens the event's detail page.
        tap(rank.rows()[0].findViewById(R.id.layout_banner))
        val detail = next(rank) as EventVoteRankDetailActivity

        waitFor { detail.findViewById<TextView>(R.id.tv_detail).text.contains("One vote is one heart.") }
        assertEquals("Winter stage contest", detail.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
