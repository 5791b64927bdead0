/*
 * Checks the donation and fan ranking screens against the accounts seeded in the store of the
 * server that StandIn.reset() returns. Each test reads every list row's rank, name and total text.
 * In both tests equal totals share a rank, and the next lower total takes the following number
 * rather than skipping one.
 */
package com.dalnolin.mmt._frame.artist

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt._frame.donate.DonateRankActivity
import com.dalnolin.mmt._frame.fan.FanRankActivity
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.launch
import com.dalnolin.mmt.texts
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.Account

@RunWith(RobolectricTestRunner::class)
class ArtistRanksTest {
    /**
     * JUnit builds a new instance for each test, so every test starts from a freshly reset store,
     * with Starlight's key set before any screen launches.
     */
    private val server = StandIn.reset().also { Keys.aKey = it.store.accountByNick("Starlight")!!.akey!! }

    /** Each row's rank, name and total, as shown. */
    private fun rows(screen: Activity, count: Int): List<List<String>> {
        val list = screen.findViewById<RecyclerView>(R.id.list)
        // Rows are read only once exactly count children are laid out, because
        // findViewHolderForAdapterPosition returns null for rows that are not bound.
        waitFor { list.childCount == count }
        return (0 until count).map { i ->
            list.findViewHolderForAdapterPosition(i)!!.itemView.let { row ->
                listOf(R.id.tv_rank, R.id.tv_name, R.id.tv_total).map { texts(row.findViewById(it)).single() }
            }
        }
    }

    @Test
    fun donationRanksGiveEqualTotalsTheSameRank() {
        // Seeded donations: Haneul 12, Bora 12, Doyun 5 (units of 10,000 won).
        val screen = launch(DonateRankActivity::class.java)

        // Totals 12, 12 and 5 give ranks 1, 1 and 2, and each total times 10,000 is shown grouped,
        // so 12 reads 120,000.
        assertEquals(
            listOf(listOf("1", "Haneul", "120,000"), listOf("1", "Bora", "120,000"), listOf("2", "Doyun", "50,000")),
            rows(screen, 3)
        )
    }

    @Test
    fun fanRanksGiveEqualCountsTheSameRank() {
        val store = server.store
        // Sunrise joins AT001 and Dusk AT003, and Moonwalk moves to AT002. With Starlight already
        // on AT001, Haneul has two members and Bora and Doyun one each, so the tied pair shares
        // rank 2.
        store.accounts += Account(_id = "65a1b0c0d0e0f00000000c03", seq = 3, nick = "Sunrise", code = "AT001")
        store.accounts += Account(_id = "65a1b0c0d0e0f00000000c04", seq = 4, nick = "Dusk", code = "AT003")
        store.accountByNick("Moonwalk")!!.code = "AT002"

        val screen = launch(FanRankActivity::class.java)

        assertEquals(
            listOf(listOf("1", "Haneul", "2 members"), listOf("2", "Bora", "1 members"), listOf("2", "Doyun", "1 members")),
            rows(screen, 3)
        )
    }
}
