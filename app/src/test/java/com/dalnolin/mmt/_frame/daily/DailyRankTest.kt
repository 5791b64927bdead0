/*
 * Robolectric tests of the daily vote ranking screens. One test opens a single day's ranking from
 * the vote lounge, and two tests page through the daily history list. Each test first edits the
 * daily ranks in the server store, then opens the screens, then reads views through waitFor,
 * because loading is asynchronous. The class-wide h2000dp screen is tall enough to fit the few
 * rows. The h640dp tests shorten it, so rows are reused and the list must scroll to the bottom
 * before the next page is requested. Days are counted back from today in the Asia/Seoul zone, so
 * titles are built with day().
 */
package com.dalnolin.mmt._frame.daily

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.lounge.list
import app.lounge.openVoteLounge
import app.lounge.rows
import app.lounge.text
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.Day
import stubs.server.Total
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DailyRankTest {
    /**
     * JUnit builds a new instance for each test method, so each test starts from a freshly reset
     * store before it makes its own edits.
     */
    private val server = StandIn.reset()

    /** The day [ago] days back, as the daily rank's title shows it (days are Seoul's). */
    private fun day(ago: Long) = LocalDate.now(ZoneId.of("Asia/Seoul")).minusDays(ago).format(DateTimeFormatter.ofPattern("yyyy.MM.dd"))

    /**
     * Reads one TextView id from each laid-out row, in row order; a row without that view gives
     * null.
     */
    private fun RecyclerView.column(id: Int) = rows().map { it.text(id) }

    @Test
    fun dailyRankShowsADaysRankingWithSharedRanksForEqualTotals() {
        // Yesterday's three totals, with the first two equal; AT001 to AT003 show as Haneul, Bora
        // and Doyun.
        server.store.vote.dailies.first { it.ago == 1 }.ranks = mutableListOf(Total("AT001", 500), Total("AT002", 500), Total("AT003", 100))
        val (main, lounge) = openVoteLounge()

        // The lounge row that carries tv_y_top1 is the daily section, and tapping it opens
        // yesterday's ranking.
        tap(lounge.list().rows().first { it.text(R.id.tv_y_top1) != null })
        val daily = next(main) as DailyRankActivity

        val list = daily.findViewById<RecyclerView>(R.id.list)
        // Three totals were stored, so three rows mean the list has finished loading.
        waitFor { list.childCount == 3 }
        assertEquals(daily.getString(R.string.title_daily, day(1)), daily.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("Haneul", "Bora", "Doyun"), list.column(R.id.tv_name))
        assertEquals(listOf("500", "500", "100"), list.column(R.id.tv_total))
        // Equal totals share rank 1, and the next total gets 2, not 3.
        assertEquals(listOf("1", "1", "2"), list.column(R.id.tv_rank))
    }

    @Test
    @Config(qualifiers = "h640dp") // a short screen, whose rows are used again as it scrolls
    fun dailyHistoryPagesBackThroughDaysAndHighlightsTheArtistsDays() {
        // 25 past days; Haneul (AT001) is among the top on the even ones; yesterday had one artist only
        server.store.vote.dailies = (1..25).map { ago ->
            Day(ago, when {
                // Yesterday has one artist, so a reused row that last showed three frames for an
                // even day must hide two of them.
                ago == 1 -> mutableListOf(Total("AT002", 90))
                // Even days put AT001 first, and these are the days the history marks for that
                // artist.
                ago % 2 == 0 -> mutableListOf(Total("AT001", 100), Total("AT002", 50), Total("AT003", 10))
                else -> mutableListOf(Total("AT002", 90), Total("AT003", 10))
            })
        }.toMutableList()
        val (main, _) = openVoteLounge()

        // Opens the history focused on AT001.
        DailyRankHistoryActivity.open(main, "12", "AT001")
        val history = next(main) as DailyRankHistoryActivity
        val list = history.findViewById<RecyclerView>(R.id.list)
        // The first page holds 20 of the 25 days, so the next page should bring 5 more.
        waitFor { history.mAdapter.dataCount == 20 && list.childCount > 0 }
        // Scrolling far past the end reaches the bottom, which asks for the next page.
        list.scrollBy(0, 100000)
        waitFor { history.mAdapter.dataCount == 25 }

        list.scrollToPosition(0)
        // Once the list is back at the top, row 0 is yesterday, titled day(1).
        waitFor { list.getChildAt(0)?.text(R.id.tv_title) == day(1) }
        // rows used again after the scroll show their own day's artists only
        for (row in list.rows()) {
            val frames = listOf(R.id.layout_y_top1, R.id.layout_y_top2, R.id.layout_y_top3, R.id.layout_y_top4)
            // The visible top frames must match that item's rank count: 1 for yesterday, 3 for
            // even days and 2 for the other odd days.
            assertEquals(history.mAdapter.getItem(list.getChildAdapterPosition(row)).rank!!.size,
                frames.count { row.findViewById<View>(it).visibility == View.VISIBLE })
        }
        // The first two rows are day 1 (odd) and day 2 (even); only the even day, where AT001
        // ranks, shows layout_focus2.
        val (odd, even) = list.rows()
        assertEquals(View.GONE, odd.findViewById<View>(R.id.layout_focus2).visibility)
        assertEquals(View.VISIBLE, even.findViewById<View>(R.id.layout_focus2).visibility)
        // Tapping day 2 opens that day's ranking, titled day(2).
        tap(even)
        val daily = next(history) as DailyRankActivity
        assertEquals(daily.getString(R.string.title_daily, day(2)), daily.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    @Config(qualifiers = "h640dp")
    fun reachingTheBottomAgainWhileAPageLoadsSkipsNoDays() {
        // 45 days come in pages of 20, 20 and 5.
        server.store.vote.dailies = (1..45).map { Day(it, mutableListOf(Total("AT001", 100))) }.toMutableList()
        val (main, _) = openVoteLounge()

        DailyRankHistoryActivity.open(main, "", "")
        val history = next(main) as DailyRankHistoryActivity
        val list = history.findViewById<RecyclerView>(R.id.list)
        waitFor { history.mAdapter.dataCount == 20 && list.childCount > 0 }
        // the bottom is reached, left and reached again before the next page has come
        list.scrollBy(0, 100000)
        // Leaving the bottom and reaching it again while page two loads must not skip a page, so
        // the count has to go 20, 40, 45.
        list.scrollBy(0, -10)
        list.scrollBy(0, 10)
        waitFor { history.mAdapter.dataCount == 40 }
        list.scrollBy(0, 100000)
        waitFor { history.mAdapter.dataCount == 45 }
    }
}
