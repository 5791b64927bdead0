/*
 * Tests the vote ranking screens: the tabs opened from the lounge's detail button and the rows
 * each tab lists, the artist-page all-time rankings, the goal detail screen with its link to the
 * ranking, and the vote history with its ranking. rowsOf selects a tab and waits until the named
 * rows match exactly and in order. It then returns each row's total text, or its point text when
 * no total is shown, so one assertion checks both order and numbers.
 */
package app.ranking

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.lounge.list
import app.lounge.openVoteLounge
import app.lounge.rows
import app.lounge.text
import app.rank.RankPeriod
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt._frame.vote.VoteHisotryActivity
import com.dalnolin.mmt._frame.vote.VoteRankActivity
import com.dalnolin.mmt._frame.vote.VoteRankDetailActivity
import com.dalnolin.mmt.dialogTexts
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.texts
import com.dalnolin.mmt.waitFor
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class VoteRankTest {
    private val server = StandIn.reset()

    /**
     * mFragments is indexed like the tabs, so list(tab) is the RecyclerView of that tab's page.
     */
    private fun VoteRankActivity.list(tab: Int): RecyclerView = mFragments[tab].requireView().findViewById(R.id.list)

    private fun VoteRankActivity.tabs() = findViewById<TabLayout>(R.id.tabLayout).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    /** Shows the tab and waits until its rows name [names]; gives the rows' totals or points. */
    private fun VoteRankActivity.rowsOf(tab: Int, vararg names: String): List<String?> {
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        waitFor { list(tab).rows().mapNotNull { it.text(R.id.tv_name) } == names.toList() }
        // Rows without tv_name are dropped, so the returned values line up one-to-one with the
        // names waited for.
        return list(tab).rows().filter { it.text(R.id.tv_name) != null }.map { it.text(R.id.tv_total) ?: it.text(R.id.tv_point) }
    }

    @Test
    fun eachTabOfAVotesRankingListsWhatTheServerHolds() {
        val (main, lounge) = openVoteLounge()
        tap(lounge.list().findViewById(R.id.btn_detail))
        val rank = next(main) as VoteRankActivity

        assertEquals(listOf("Daily", "Monthly", "Fans", "Haneul fans"), rank.tabs())
        // The pager opens on index 1, the monthly tab.
        assertEquals(1, rank.findViewById<ViewPager>(R.id.pager).currentItem)
        assertEquals(listOf("5,200", "3,100", "800"), rank.rowsOf(1, "Haneul", "Bora", "Doyun"))
        assertEquals(listOf("200", "50"), rank.rowsOf(0, "Haneul", "Bora"))
        // Tab 2 ranks the fans of all artists; tab 3 ranks only the fans of the account's own
        // artist.
        assertEquals(listOf("200", "50"), rank.rowsOf(2, "Starlight", "Moonwalk"))
        assertEquals(listOf("200"), rank.rowsOf(3, "Starlight"))
    }

    @Test
    fun artistPageRankingsListTheVoteTotalsOfAllTime() {
        val (main, _) = openVoteLounge()

        // ARTIST_TOTAL for AT001 opens an artists tab and a fans tab of all-time totals;
        // ARTIST_USER_TOTAL opens only the fans, under the title passed here.
        VoteRankActivity.open(main, VoteRankActivity.TypeView.ARTIST_TOTAL, RankPeriod.TOTAL, null, "Vote total", "AT001", "Haneul")
        val total = next(main) as VoteRankActivity
        assertEquals(listOf("Artists", "Fans"), total.tabs())
        assertEquals(listOf("900", "50"), total.rowsOf(0, "Haneul", "Bora"))
        assertEquals(listOf("900", "50"), total.rowsOf(1, "Starlight", "Moonwalk"))

        VoteRankActivity.open(main, VoteRankActivity.TypeView.ARTIST_USER_TOTAL, RankPeriod.TOTAL, null, "Vote total", "AT001", "Haneul")
        val fans = next(main) as VoteRankActivity
        assertEquals("Vote total", fans.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("900"), fans.rowsOf(0, "Starlight"))
    }

    @Test
    fun detailScreenShowsTheGoalPercentAndLeadsToTheRanking() {
        val (main, lounge) = openVoteLounge()
        tap(lounge.list().findViewById(R.id.btn_reward))
        val detail = next(main) as VoteRankDetailActivity

        // 9,100 of 100,000 is 0.091, shown as 9.1%; the wait covers the detail loading after the
        // screen starts.
        waitFor { detail.findViewById<TextView>(R.id.tv_vote_goal_per).text.toString() == "9.1%" }
        assertEquals("9,100 / 100,000", detail.findViewById<TextView>(R.id.tv_progress).text.toString())
        assertTrue(texts(detail.findViewById(R.id.tv_detail)).single().contains("birthday banner"))
        detail.tap(R.id.btn_vote_link)
        assertTrue(next(detail) is VoteRankActivity)
        // Opening the ranking finishes the detail screen.
        assertTrue(detail.isFinishing)
    }

    @Test
    fun historyListsFinishedVotesAndOpensTheirRanking() {
        val (main, _) = openVoteLounge()
        VoteHisotryActivity.open(main)
        val history = next(main) as VoteHisotryActivity

        val list = history.findViewById<RecyclerView>(R.id.list)
        waitFor { list.childCount > 0 }
        val row = list.getChildAt(0)
        assertEquals("Last month's vote", row.text(R.id.tv_title))
        assertEquals("Bora", row.text(R.id.tv_name))
        assertEquals("19,000", row.text(R.id.tv_total))
        // no reward page yet
        tap(row.findViewById(R.id.btn_view2))
        waitFor { dialogTexts().contains(history.getString(R.string.msg_not_ready_vote_reward)) }

        tap(row.findViewById(R.id.btn_view1))
        val rank = next(history) as VoteRankActivity
        assertEquals(listOf("Artists", "Fans", "Haneul fans"), rank.tabs())
        // Last month's totals in order: 9,100, then 8,700, then 1,200.
        assertEquals(listOf("9,100", "8,700", "1,200"), rank.rowsOf(0, "Bora", "Haneul", "Doyun"))
        assertEquals("Last month's vote", rank.list(0).text(R.id.tv_title_vote))
    }
}
