/*
 * Robolectric tests of the point tab: mission progress and rewards, the roulette and its wait
 * shortened by an ad, free point ads, and the ad-free pass. Top-level helpers carry the shared
 * steps. openPointTab signs Starlight in and waits for the tab's list. row and rowOf scroll a list
 * until the view for an item exists. closeRewardBox waits out the reward dialog. Each test then
 * works through taps and dialogs and checks both the balances in the server store (point1, point2,
 * cash) and what the screens show. As the assertions show, Starlight starts with 500 point1 and
 * 1200 point2.
 */
package com.dalnolin.mmt._frame.point

import android.app.Dialog
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.point.lounge.PointLoungeFragment
import app.point.stamp.PointStampAdapter
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt._frame._main.MainActivity
import com.dalnolin.mmt._frame.board.signIn
import com.dalnolin.mmt._frame.lucky.RouletteActivity
import com.dalnolin.mmt._frame.mission.MissionActivity
import com.dalnolin.mmt.dialogTexts
import com.dalnolin.mmt.network.model.PointFreePassData
import com.dalnolin.mmt.network.model.PointFreePrepare
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.server.Spin
import stubs.server.timeText
import java.time.LocalDateTime

/** Starlight signs in from the app's start, and the main screen shows its point tab. */
fun openPointTab(): Pair<MainActivity, RecyclerView> {
    val main = signIn()
    // Switches to the point tab, then finds its fragment in mTabs by the tab's title string.
    main.showTab(R.string.tab_point)
    val lounge = main.mTabs.first { it.first == R.string.tab_point }.second as PointLoungeFragment
    // The list is read only after the lounge has more than one item and has stopped loading.
    waitFor { (lounge.mAdapter?.itemCount ?: 0) > 1 && !lounge.mIsLoading }
    return main to lounge.requireView().findViewById(R.id.list)
}

/** The view of a list's row [position], scrolled into sight. */
fun RecyclerView.row(position: Int): View {
    // Scrolling comes first because the list has no view holder for a position that is off screen.
    scrollToPosition(position)
    waitFor { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The row of the first item that [match] picks. */
fun RecyclerView.rowOf(match: (Any?) -> Boolean): View {
    // Needs the app's BaseListAdapter, whose getItem gives the data at a position; first throws if
    // no item matches.
    val adapter = adapter as app.home.BaseListAdapter<*>
    return row((0 until adapter.itemCount).first { match(adapter.getItem(it)) })
}

/** Taps [id] in the dialog on top. */
fun tapDialog(id: Int) = tap(ShadowDialog.getLatestDialog().findViewById(id))

/** Waits for the reward box (RewardResultDialog) until it closes, by a tap or by itself. */
fun closeRewardBox() {
    // The box can take a while to appear and to accept taps, so each wait allows 30 seconds.
    waitFor(30000) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.layout_box) != null }
    val dialog = ShadowDialog.getLatestDialog()
    // The box either closes by itself or gets a click listener on layout_box, and only then is it
    // tapped.
    waitFor(30000) { !dialog.isShowing || dialog.findViewById<View>(R.id.layout_box).hasOnClickListeners() }
    if (dialog.isShowing) tap(dialog.findViewById(R.id.layout_box))
    waitFor(30000) { !dialog.isShowing }
}

@RunWith(RobolectricTestRunner::class)
class PointLoungeTest {
    private val server = StandIn.reset()
    private val star = server.store.accountByNick("Starlight")!!

    @Test
    fun pointTabShowsTheMissionProgressAndTheRouletteCountdown() {
        // A spin whose next time is two hours ahead, so the roulette row counts down from about
        // 01:59.
        server.store.point.spins += Spin(star.seq, timeText(LocalDateTime.now().plusHours(2)))

        val (main, list) = openPointTab()

        val mission = list.rowOf { it is com.dalnolin.mmt._frame._main.board.LoungeSectionPointMission }
        // One of the two missions is done, which gives 50.0 percent and a progress of 1 of 2.
        assertEquals(main.getString(R.string.tv_mission_goal_per, "50.0"), mission.findViewById<TextView>(R.id.tv_goal_per).text.toString())
        assertEquals(1 to 2, mission.findViewById<ProgressBar>(R.id.pg_goal).run { progress to max })
        // Without a pass, the mission row shows an ad.
        assertEquals(View.VISIBLE, mission.findViewById<View>(R.id.adView).visibility)
        val roulette = list.rowOf { it is com.dalnolin.mmt.network.model.RoulettePrepare }
        val countdown = roulette.findViewById<TextView>(R.id.tv_sub).text.toString()
        // The regex allows for the seconds that have passed since the spin time was set.
        assertTrue(countdown, countdown.matches(Regex(main.getString(R.string.tv_remain_roulette, "01:5\\d:\\d\\d"))))
    }

    @Test
    fun aFinishedMissionsRewardIsAddedOnceAndAnUnfinishedOneLeadsToItsScreenInstead() {
        val (main, list) = openPointTab()
        tap(list.rowOf { it is com.dalnolin.mmt._frame._main.board.LoungeSectionPointMission }.findViewById(R.id.btn_detail))
        val missions = next(main) as MissionActivity
        val rows = missions.findViewById<RecyclerView>(R.id.list)
        // Waits for all 5 mission items and for loading to end before any row is tapped.
        waitFor { missions.mAdapter.itemCount == 5 && !missions.mIsLoading }

        // B3 is a finished mission, so tapping it claims its reward: 10 point1, taking 500 to 510.
        tap(rows.rowOf { (it as? com.dalnolin.mmt.network.model.MissionData)?.code == "B3" })
        waitFor { star.point1 == 510L }
        closeRewardBox()
        waitFor { !missions.mIsLoading && !missions.mAdapter.mIsRunning }
        val done = rows.rowOf { (it as? com.dalnolin.mmt.network.model.MissionData)?.code == "B3" }
        assertEquals(missions.getString(R.string.reward_complete), done.findViewById<TextView>(R.id.tv_sub).text.toString())
        // A second tap on the claimed row adds nothing.
        tap(done)
        assertEquals(510L, star.point1)

        // B1 is not finished, so its tap only offers to move to its screen, and both balances stay
        // the same.
        tap(rows.rowOf { (it as? com.dalnolin.mmt.network.model.MissionData)?.code == "B1" })
        assertTrue(dialogTexts().contains(missions.getString(R.string.msg_move_mission)))
        assertEquals(510L to 1200L, star.point1 to star.point2)
    }

    @Test
    fun allClearRewardComesOnceAllRequiredRewardsWereTaken() {
        // With B3's reward already taken, all required rewards are in, so the header row offers
        // the clear reward.
        server.store.point.missionState.first { it.code == "B3" }.clear = true
        val (main, list) = openPointTab()
        tap(list.rowOf { it is com.dalnolin.mmt._frame._main.board.LoungeSectionPointMission }.findViewById(R.id.btn_detail))
        val missions = next(main) as MissionActivity
        waitFor { missions.mAdapter.itemCount == 5 && !missions.mIsLoading }
        val offer = missions.findViewById<RecyclerView>(R.id.list).row(0).findViewById<TextView>(R.id.btn_clear_mission)
        assertEquals(missions.getString(R.string.reward_clear), offer.text.toString())

        tap(offer)
        // The clear reward adds 100 point2 (1200 to 1300); tapping the header again afterwards
        // adds nothing.
        waitFor { star.point2 == 1300L }
        closeRewardBox()
        waitFor { !missions.mIsLoading && !missions.mAdapter.mIsRunning }
        val header = missions.findViewById<RecyclerView>(R.id.list).row(0)
        assertEquals(missions.getString(R.string.reward_get_clear), header.findViewById<TextView>(R.id.btn_clear_mission).text.toString())
        tap(header.findViewById(R.id.btn_clear_mission))
        assertEquals(1300L, star.point2)
    }

    @Test
    fun aRouletteSpinAddsTheRewardOfTheServersIndexAndStartsTheWait() {
        val (main, list) = openPointTab()
        tap(list.rowOf { it is com.dalnolin.mmt.network.model.RoulettePrepare }.findViewById(R.id.btn_lucky))
        val roulette = next(main) as RouletteActivity
        // Start is tapped only after the roulette has its prepare data and is not spinning.
        waitFor { roulette.mInitPrepare && !roulette.bRunning }

        roulette.tap(R.id.iv_start)
        tapDialog(R.id.btn_ok)
        closeRewardBox()

        // The server picks the reward index and stores the spin; the app's REWARD_VALUE must match
        // the server's reward at that index.
        val spin = server.store.point.spins.single { it.seq == star.seq }
        assertEquals(500L + server.store.point.roulette.rewards[spin.index], star.point1)
        assertEquals(roulette.REWARD_VALUE[spin.index], server.store.point.roulette.rewards[spin.index])
        waitFor { roulette.mIsCompleted && !roulette.bRunning }
        // The new wait has started, and its remaining time begins with 02:.
        waitFor { roulette.findViewById<TextView>(R.id.tv_desc).text.startsWith(roulette.getString(R.string.tv_remain_roulette_inpage, "02:")) }
    }

    @Test
    fun anAdCutsTheRouletteWaitOnce() {
        // Nanoseconds are dropped so this value's time text can equal what the server writes after
        // taking off 30 minutes.
        val next = LocalDateTime.now().plusHours(2).withNano(0)
        server.store.point.spins += Spin(star.seq, timeText(next))
        val (main, list) = openPointTab()
        tap(list.rowOf { it is com.dalnolin.mmt.network.model.RoulettePrepare }.findViewById(R.id.btn_lucky))
        val roulette = next(main) as RouletteActivity

        // A wait that has not run out makes the roulette offer a 30-minute cut through an ad.
        waitFor { dialogTexts().contains(roulette.getString(R.string.msg_roulette_reduce, 30)) }
        tapDialog(R.id.btn_ok)
        waitFor { dialogTexts().contains(roulette.getString(R.string.msg_reduce_complete, 30)) }
        tapDialog(R.id.btn_ok)

        val spin = server.store.point.spins.single()
        // The next spin time moves back 30 minutes and the spin is marked reduced, which is why
        // the cut is offered only once.
        assertEquals(timeText(next.minusMinutes(30)) to true, spin.next to spin.reduced)
        waitFor { !roulette.mIsOpendQuestion && roulette.mIsCompleted && !dialogTexts().contains(roulette.getString(R.string.msg_reduce_complete, 30)) }
        // A one-second wait gives a repeated offer time to show before the empty-dialog check.
        waitFor(1000) { true }
        assertTrue(dialogTexts().isEmpty())
    }

    @Test
    fun aFreePointAdRewardAddsItsPointsAndAStamp() {
        val (main, list) = openPointTab()
        tap(list.rowOf { it is com.dalnolin.mmt._frame._main.board.LoungeSectionPointPurchase }.findViewById(R.id.btn_free))
        val free = next(main) as PointFreeActivity
        val rows = free.findViewById<RecyclerView>(R.id.list)
        waitFor { free.mAdapter.itemCount > 3 && !free.mIsLoading }

        // The type 0 item is the ad reward that carries stamps.
        tap(rows.rowOf { (it as? PointFreePrepare)?.type == 0 }.findViewById(R.id.btn_request_reward))
        // The ad reward is 10 point1, taking 500 to 510.
        waitFor { dialogTexts().contains(free.getString(R.string.msg_ads_reward_result).format(free.getString(R.string.point1), 10)) }
        tapDialog(R.id.btn_ok)

        assertEquals(510L, star.point1)
        waitFor { !free.mIsLoading }
        val stamps = rows.rowOf { (it as? PointFreePrepare)?.type == 0 }.findViewById<RecyclerView>(R.id.list).adapter as PointStampAdapter
        // After this ad, the row's stamp list has three set.
        assertEquals(3, stamps.dataList.count { it })
    }

    @Test
    fun aBoughtPassTakesTheLoungesAdAway() {
        val (main, list) = openPointTab()
        // Kept so the tab can be reloaded after the pass screen finishes.
        val lounge = main.mTabs.first { it.first == R.string.tab_point }.second as PointLoungeFragment
        tap(list.rowOf { it is com.dalnolin.mmt._frame._main.board.LoungeSectionPointPurchase }.findViewById(R.id.btn_free))
        val free = next(main) as PointFreeActivity
        waitFor { free.mAdapter.itemCount > 3 && !free.mIsLoading }

        tap(free.findViewById<RecyclerView>(R.id.list).rowOf { it is PointFreePassData }.findViewById(R.id.btn_request_buy))
        // Confirms the purchase in the dialog that the buy button opens.
        tapDialog(R.id.btn_ok)
        waitFor { dialogTexts().contains(free.getString(R.string.msg_buy_complete_ads_free)) }
        tapDialog(R.id.btn_ok)
        free.finish()
        // back on the point tab, which reloads as it resumes
        lounge.getLounge()

        waitFor { !lounge.mIsLoading && list.rowOf { it is com.dalnolin.mmt._frame._main.board.LoungeSectionPointMission }
            .findViewById<View>(R.id.adView).visibility == View.GONE }
        // The pass was paid in cash, which leaves 20.
        assertEquals(20L, star.cash)
    }

    @Test
    fun buyingThePassWithTooFewPointsIsRefused() {
        // 5 cash is too little for the pass, so the purchase is refused and no pass is stored.
        star.cash = 5
        val (main, list) = openPointTab()
        tap(list.rowOf { it is com.dalnolin.mmt._frame._main.board.LoungeSectionPointPurchase }.findViewById(R.id.btn_free))
        val free = next(main) as PointFreeActivity
        waitFor { free.mAdapter.itemCount > 3 && !free.mIsLoading }

        tap(free.findViewById<RecyclerView>(R.id.list).rowOf { it is PointFreePassData }.findViewById(R.id.btn_request_buy))
        tapDialog(R.id.btn_ok)

        val cash = free.getString(R.string.cash)
        waitFor { dialogTexts().contains(free.getString(R.string.msg_not_enough_point, cash, cash)) }
        assertEquals(5L, star.cash)
        assertTrue(server.store.point.passes.isEmpty())
    }
}
