/*
 * Tests the vote lounge tab against seeded server data. It covers the monthly ranking's top four
 * with totals, ranks, goal share and end-time label, and a three-point vote that moves the
 * balance, the total and the order. It also covers refusal when hearts run short (before the box
 * opens or by the server), the daily tab and its saved preference, the review prompt, banner
 * routing by type with click counting, and a lounge with only finished events. Each test starts
 * from StandIn.reset() and opens the lounge through openVoteLounge. The h2000dp height lets the
 * list's rows fit on screen and be laid out.
 */
package app.lounge

import android.app.Dialog
import android.view.View
import android.widget.TextView
import app.util2.PrefUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.asksira.loopingviewpager.LoopingViewPager
import com.dalnolin.mmt._frame.event.EventListActivity
import com.dalnolin.mmt._frame.event.EventVoteRankActivity
import com.dalnolin.mmt._frame.vote.VoteRankActivity
import com.dalnolin.mmt.dialogTexts
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.waitFor
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.server.Artist
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class VoteLoungeTest {
    private val server = StandIn.reset()
    /**
     * The seeded account the lounge signs in as; its point2 is the heart balance that votes spend
     * and the tests set or read.
     */
    private val starlight = server.store.accountByNick("Starlight")!!

    /** "[prefix] D-n, hh:mm:ss" (no "D-" on the last day), as the lounge's end-time label reads. */
    private fun endLabel(prefix: String, daysLeft: Int) =
        Regex(Regex.escape(prefix + " " + (if (daysLeft > 0) "D-$daysLeft, " else "")) + "\\d\\d:\\d\\d:\\d\\d")

    /** The vote box that a vote button opened, once it shows the artist [name]. */
    private fun voteBox(name: String): Dialog {
        // Matching the title ties the wait to this artist's box rather than whichever dialog
        // happens to be on top.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_title)?.text?.toString() == name }
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun voteTabShowsTheRunningVoteAndItsTopFourFromTheServer() {
        server.store.artists += Artist("AT004", "Eunji", "65a1b0c0d0e0f00000000a01")
        // A fourth artist with total 400 fills the fourth row and makes the artist count 4.
        server.store.voteRanks().setTotal("AT004", 400)

        val (main, lounge) = openVoteLounge()

        val list = lounge.list()
        // Rows follow totals in descending order: 5,200, 3,100, 800, then the added 400.
        assertEquals(listOf("Haneul", "Bora", "Doyun", "Eunji"), listOf(R.id.tv_name1, R.id.tv_name2, R.id.tv_name3, R.id.tv_name4).map { list.text(it) })
        assertEquals(listOf("5,200", "3,100", "800", "400"), listOf(R.id.tv_total1, R.id.tv_total2, R.id.tv_total3, R.id.tv_total4).map { list.text(it) })
        assertEquals(listOf("1", "2", "3", "4"), listOf(R.id.tv_rank1, R.id.tv_rank2, R.id.tv_rank3, R.id.tv_rank4).map { list.text(it) })
        assertEquals("4 artists in this vote", list.text(R.id.tv_aritst_count))
        // this month's vote: the days left in it
        val today = LocalDate.now(ZoneId.of("Asia/Seoul"))
        // Today is taken in Asia/Seoul; on day 12 of a 30-day month, daysLeft is 30 - 12 = 18, so
        // the label must read the month prefix, "D-18, ", then a time.
        val monthly = endLabel(main.getString(R.string.tv_end_date_vote, today.monthValue), today.lengthOfMonth() - today.dayOfMonth)
        val label = list.text(R.id.tv_end_date)
        assertTrue(label, label!!.matches(monthly))
        // my artist, its rank and its share of the goal (5,200 of 100,000)
        assertEquals("Haneul", list.text(R.id.tv_name))
        assertEquals("1", list.text(R.id.tv_rank))
        // 5,200 of 100,000 is 0.052, shown as 5.2%.
        assertEquals("5.2% of the goal", list.text(R.id.tv_aritst_percent))
        // yesterday's top, the last vote's winner and the running events
        assertEquals("Bora", list.text(R.id.tv_y_top1))
        assertEquals("Bora", list.text(R.id.tv_sub_prev2))
        assertEquals("1 events running", list.text(R.id.tv_sub_event))
    }

    @Test
    fun votingThreePointsMovesTheBalanceTheTotalAndTheRank() {
        // 5,198 + 3 = 5,201 lifts AT002 one above AT001's 5,200, so the vote changes the order.
        server.store.voteRanks().setTotal("AT002", 5198)
        val (_, lounge) = openVoteLounge()
        assertEquals("Bora", lounge.list().text(R.id.tv_name2))

        tap(lounge.list().findViewById(R.id.btn_vote2))
        val box = voteBox("Bora")
        // The up button repeats while held, so press sends one down/up pair, giving exactly one
        // step per call; three steps give 3.
        repeat(3) { press(box.findViewById(R.id.btn_up)) }
        assertEquals("3", box.text(R.id.ed_point))
        // 1,197 is the balance left after 3 points, so the seeded balance is 1,200.
        assertEquals("1,197", box.text(R.id.tv_top_point2))
        tap(box.findViewById(R.id.btn_ok))

        // The server answers on its own thread, so the account is read while holding the store's
        // monitor.
        waitFor { synchronized(server.store) { starlight.point2 == 1197L } }
        waitFor { box.findViewById<View>(R.id.tv_result).visibility == View.VISIBLE }
        assertEquals(5201, server.store.voteRanks().total("AT002"))
        tap(box.findViewById(R.id.btn_cancel))
        // After the box closes, the lounge shows AT002 with 5,201 in the first row, and AT001
        // drops to rank 2.
        waitFor { lounge.list().text(R.id.tv_name1) == "Bora" }
        assertEquals("5,201", lounge.list().text(R.id.tv_total1))
        assertEquals("2", lounge.list().text(R.id.tv_rank2))
    }

    @Test
    fun votingMoreThanTheBalanceIsRefused() {
        // no hearts at all: the box doesn't open, the shortage prompt does
        starlight.point2 = 0
        val (main, lounge) = openVoteLounge()
        tap(lounge.list().findViewById(R.id.btn_vote1))
        val hearts = main.getString(R.string.point2)
        waitFor { dialogTexts().contains(main.getString(R.string.msg_not_enough_point, hearts, hearts)) }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel))

        // hearts spent elsewhere since the lounge loaded: the server refuses the vote
        starlight.point2 = 5
        // Reloading with a balance of 5 makes the client think 3 points are affordable; the
        // balance is then cut to 2 on the server only, so the refusal must come from the server.
        lounge.getLounge(true)
        waitFor { !lounge.mIsLoading }
        starlight.point2 = 2
        tap(lounge.list().findViewById(R.id.btn_vote1))
        val box = voteBox("Haneul")
        repeat(3) { press(box.findViewById(R.id.btn_up)) }
        tap(box.findViewById(R.id.btn_ok))

        waitFor { dialogTexts().contains(main.getString(R.string.error_vote_not_enough_point)) }
        // The balance and AT001's total are unchanged, so the refused vote spent nothing.
        assertEquals(2, starlight.point2)
        assertEquals(5200, server.store.voteRanks().total("AT001"))
    }

    @Test
    fun dailyTabShowsTodaysTotalsAndIsRemembered() {
        val (main, lounge) = openVoteLounge()

        // Tab 0 is the daily view; selecting it shows today's totals of 200 and 50 and stores the
        // choice under VOTE_TYPE_RANGE_DAILY.
        lounge.list().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()

        waitFor { lounge.list().text(R.id.tv_total1) == "200" }
        // today's vote ends tonight: hours left, no days
        val label = lounge.list().text(R.id.tv_end_date)
        // daysLeft 0 makes the expected label the daily prefix and a time, with no "D-".
        assertTrue(label, label!!.matches(endLabel(main.getString(R.string.tv_end_date_daily), 0)))
        assertEquals("Haneul", lounge.list().text(R.id.tv_name1))
        assertEquals("50", lounge.list().text(R.id.tv_total2))
        // today's two artists only: the monthly view's third row is gone
        assertEquals(View.GONE, lounge.list().findViewById<View>(R.id.layout_rank3).visibility)
        assertTrue(PrefUtil.getBoolean("VOTE_TYPE_RANGE_DAILY"))
    }

    @Test
    fun reviewPromptIsAskedOnceAndItsAnswerReported() {
        // Putting the account's seq in the review list makes the lounge ask; the answer is
        // reported, which empties that list on the server.
        server.store.vote.review += starlight.seq
        val (main, _) = openVoteLounge()

        waitFor { dialogTexts().contains(main.getString(R.string.msg_rv)) }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel))

        waitFor { server.store.vote.review.isEmpty() }
    }

    @Test
    fun bannersOpenTheScreenOfTheirTypeAndCountTheTaps() {
        val (main, lounge) = openVoteLounge()
        val targets = listOf(
            Triple(2, "65a1b0c0d0e0f00000000f01", VoteRankActivity::class.java),
            Triple(10, "65a1b0c0d0e0f00000000e11", EventVoteRankActivity::class.java),
            Triple(11, null, EventListActivity::class.java)
        )
        for ((type, vid, screen) in targets) {
            val banner = JsonObject().apply {
                addProperty("_id", "65a1b0c0d0e0f000000b010$type"); addProperty("pic", "65a1b0c0d0e0f00000000b01")
                addProperty("vid", vid); addProperty("title", "Banner $type"); addProperty("type", type)
            }
            server.store.banners = JsonArray().apply { add(banner) }
            // getLounge(true) refetches, so the replaced one-banner list is used.
            lounge.getLounge(true)

            val pager = { lounge.list().findViewById<LoopingViewPager>(R.id.pager_section) }
            // The wait needs both this loop's banner type in the adapter and a page in the pager,
            // so the tap can't hit the previous banner.
            waitFor { lounge.mAdapter?.mBanner?.mAdapter?.list?.singleOrNull()?.type == type && (pager()?.childCount ?: 0) > 0 }
            tap(pager().getChildAt(0))
            // Type 2 opens VoteRankActivity, 10 EventVoteRankActivity, and 11, with no vid,
            // EventListActivity.
            assertEquals(screen, next(main).javaClass)
            // The check passes when the store's click count for this _id plus any clicks property
            // on the banner object totals 1.
            waitFor { (server.store.point.clicks[banner.get("_id").asString] ?: 0) + (banner.get("clicks")?.asInt ?: 0) == 1 }
        }
    }

    @Test
    fun loungeWithOnlyFinishedEventsShowsTheEventSectionAlone() {
        server.store.votes = JsonArray()
        server.store.banners = JsonArray()
        server.store.vote.dailies.clear()
        // With votes, banners and dailies emptied and every event set to status 2, the only row
        // left is the event section showing its empty text.
        server.store.vote.events.forEach { it.status = 2 }

        val (main, lounge) = openVoteLounge()

        val rows = lounge.list().rows()
        assertEquals(1, rows.size)
        assertEquals(main.getString(R.string.tv_sub_event_empty), rows[0].text(R.id.tv_sub_event))
        tap(rows[0])
        assertTrue(next(main) is EventListActivity)
    }
}
