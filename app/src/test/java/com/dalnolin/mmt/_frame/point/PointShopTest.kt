/*
 * Drives the point shop and the point history screens under Robolectric against the StandIn
 * server, by tapping the real views. openShop and openHistory reach each screen the way a user
 * would. tradeBox fills in a trade dialog, and header reads the balances shown at the top of the
 * shop. Each test then checks two things: the fields of the Starlight account in the server's
 * store, and the texts shown on screen. The server is reset when the test class is built, before
 * any helper runs.
 */
package com.dalnolin.mmt._frame.point

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.model.TradeType
import app.point.history.PointHistoryFragment
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt._frame._main.MainActivity
import com.dalnolin.mmt._frame._main.board.LoungeSectionPointPurchase
import com.dalnolin.mmt._frame.history.HistoryPointActivity
import com.dalnolin.mmt._frame.point.wrapper.GoogleBilling
import com.dalnolin.mmt.dialogTexts
import com.dalnolin.mmt.network.model.ItemProductData
import com.dalnolin.mmt.network.model.ItemTradeData
import com.dalnolin.mmt.network.model.PointData
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.server.CASH
import stubs.server.History
import stubs.server.POINT1
import stubs.server.POINT2
import stubs.server.REASON_TRADE

@RunWith(RobolectricTestRunner::class)
class PointShopTest {
    /**
     * star is looked up after the reset, so it is the live account object that the server changes;
     * the !! fails the test at once if no account has that nick.
     */
    private val server = StandIn.reset()
    private val star = server.store.accountByNick("Starlight")!!

    /** The point shop, opened from the point tab's purchase card. */
    private fun openShop(): Pair<MainActivity, PointPurchaseActivity> {
        val (main, list) = openPointTab()
        tap(list.rowOf { it is LoungeSectionPointPurchase }.findViewById(R.id.btn_purchase))
        val shop = next(main) as PointPurchaseActivity
        // Waits until there are more than five rows and loading has stopped, so the product and
        // trade rows exist before any helper searches the list for them.
        waitFor { shop.mAdapter.itemCount > 5 && !shop.mIsLoading }
        return main to shop
    }

    /** The point history, opened from the my page tab. */
    private fun openHistory(main: MainActivity): HistoryPointActivity {
        main.showTab(R.string.tab_my)
        // mTabs holds pairs of a tab title resource and its fragment; first throws if there is no
        // my tab.
        val my = main.mTabs.first { it.first == R.string.tab_my }.second
        tap(my.requireView().findViewById(R.id.btn_my_menu2))
        return next(main) as HistoryPointActivity
    }

    /** Opens the trade box of [type] and sets the amount with [steps] presses of the up button. */
    private fun tradeBox(shop: PointPurchaseActivity, type: TradeType, steps: Int) {
        // The trade row is matched by comparing ItemTradeData.type with the TradeType ordinal, so
        // the enum order must line up with the type numbers the rows carry.
        tap(shop.findViewById<RecyclerView>(R.id.list).rowOf { (it as? ItemTradeData)?.type == type.ordinal }.findViewById(R.id.btn_trade))
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_up) != null }
        val up = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_up)
        // Each step sends a DOWN and then an UP touch at (1, 1) with the same timestamp, as raw
        // touch events rather than a click call; two steps give a trade of two.
        repeat(steps) {
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                val now = SystemClock.uptimeMillis()
                up.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0))
            }
        }
    }

    /**
     * Reads the text of view id inside the row whose data is a PointData, which is the balance
     * header of the shop list.
     */
    private fun header(shop: PointPurchaseActivity, id: Int) =
        shop.findViewById<RecyclerView>(R.id.list).rowOf { it is PointData }.findViewById<TextView>(id).text.toString()

    @Test
    fun tradingTwoCashForPoint1MovesBothBalancesAndShowsInTheHistoryTabs() {
        val (main, shop) = openShop()

        // Starting from 30 cash and 500 point1, two presses trade 2 cash; the result message names
        // point1 and 20, so 30 - 2 = 28 cash and 500 + 20 = 520 point1.
        tradeBox(shop, TradeType.CASH_T_POINT1, 2)
        tapDialog(R.id.btn_ok)
        waitFor { dialogTexts().contains(String.format(shop.getString(R.string.msg_trade_result), shop.getString(R.string.point1), "20")) }
        tapDialog(R.id.btn_ok)

        assertEquals(28L to 520L, star.cash to star.point1)
        // The header is reloaded only after the trade, so the test waits for loading to stop and
        // the cash text to read 28 before it reads point1.
        waitFor { !shop.mIsLoading && header(shop, R.id.tv_cash) == "28" }
        assertEquals("520", header(shop, R.id.tv_point1))

        val history = openHistory(main)
        // The history pager's pages are indexed by the POINT1, POINT2 and CASH constants. Row 0
        // must be the trade, titled by the point_reason entry at REASON_TRADE, with the value 20.
        val claps = history.mPagerAdapter.getItem(POINT1) as PointHistoryFragment
        waitFor { claps.mAdapter.getDataCount() > 0 && !claps.mIsLoading }
        val row = claps.requireView().findViewById<RecyclerView>(R.id.list).row(0)
        assertEquals(history.resources.getStringArray(R.array.point_reason)[REASON_TRADE], row.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("20", row.findViewById<TextView>(R.id.tv_value).text.toString())
        // The pager is switched to the cash page first, so that its fragment loads; that page must
        // hold exactly one entry, action 1 with value 2, which is the two cash spent.
        history.findViewById<ViewPager>(R.id.pager).currentItem = CASH
        val cash = history.mPagerAdapter.getItem(CASH) as PointHistoryFragment
        waitFor { cash.mAdapter.getDataCount() > 0 && !cash.mIsLoading }
        assertEquals(listOf(1 to 2L), cash.mAdapter.dataList.map { it.action to it.value })
    }

    @Test
    fun aTradeAboveTheBalanceIsRefused() {
        val shop = openShop().second
        // The box is opened while the account still holds its full point2. point2 is cut to 2 only
        // afterwards, so the check happens on the server when OK is tapped: three is above two.
        tradeBox(shop, TradeType.POINT2_T_POINT1, 3)
        star.point2 = 2

        tapDialog(R.id.btn_ok)

        // After the refusal, point2 stays 2, point1 stays 500, and no history line with
        // REASON_TRADE may exist.
        waitFor { dialogTexts().contains(shop.getString(R.string.error_trade_no_point2)) }
        assertEquals(2L to 500L, star.point2 to star.point1)
        assertEquals(0, server.store.point.history.count { it.reason == REASON_TRADE })
    }

    @Test
    fun buyingAProductEndsUnpaidWithThePurchaseErrorAndAddsNoPoints() {
        val shop = openShop().second
        // The first product in the store's JSON array; its row is found by comparing _id.
        val product = server.store.products[0].asJsonObject

        tap(shop.findViewById<RecyclerView>(R.id.list).rowOf { (it as? ItemProductData)?._id == product["_id"].asString }.findViewById(R.id.btn_buy))
        // Buy starts the GoogleBilling screen. In this environment its setup ends with a message
        // starting with error_purchase_init; startsWith allows more text after it. All three
        // balances must stay at their starting values.
        val billing = next(shop) as GoogleBilling

        waitFor { dialogTexts().any { it.startsWith(billing.getString(R.string.error_purchase_init)) } }
        assertEquals(listOf(500L, 1200L, 30L), listOf(star.point1, star.point2, star.cash))
        assertEquals(product["name"].asString, billing.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun eachHistoryTabPagesThroughItsKindOnly() {
        val lines = server.store.point.history
        // The history is rebuilt: 45 POINT1 lines for Starlight with values 1 to 45, three POINT2
        // lines with values 101 to 103, and one POINT1 line of 999 for account 2 that must never
        // show.
        lines.clear()
        for (i in 1..45) lines += History(star.seq, POINT1, 0, 2, i.toLong(), adate = "2026-12-01T09:00:00")
        for (i in 1..3) lines += History(star.seq, POINT2, 1, 0, 100L + i, adate = "2026-12-01T09:00:00")
        lines += History(2, POINT1, 0, 2, 999, adate = "2026-12-01T09:00:00")

        val history = openHistory(openPointTab().first)
        val claps = history.mPagerAdapter.getItem(POINT1) as PointHistoryFragment
        // The first page holds 40 lines. The long scroll asks for the next page, which brings the
        // count to 45, listed from 45 down to 1; the line of 999 is absent because it belongs to
        // another account.
        waitFor { claps.mAdapter.getDataCount() == 40 && !claps.mIsLoading }
        claps.requireView().findViewById<RecyclerView>(R.id.list).apply { row(0) }.scrollBy(0, 100000)
        waitFor { claps.mAdapter.getDataCount() == 45 && !claps.mIsLoading }
        assertEquals((45 downTo 1).map { it.toLong() }, claps.mAdapter.dataList.map { it.value })

        history.findViewById<ViewPager>(R.id.pager).currentItem = POINT2
        val hearts = history.mPagerAdapter.getItem(POINT2) as PointHistoryFragment
        waitFor { hearts.mAdapter.getDataCount() > 0 && !hearts.mIsLoading }
        assertEquals(listOf(103L, 102L, 101L), hearts.mAdapter.dataList.map { it.value })
        history.findViewById<ViewPager>(R.id.pager).currentItem = CASH
        val cash = history.mPagerAdapter.getItem(CASH) as PointHistoryFragment
        // After the clear there are no cash lines, so the cash page must show its empty layout
        // instead of rows.
        waitFor { !cash.mIsLoading && cash.requireView().findViewById<View>(R.id.layout_empty).visibility == View.VISIBLE }
    }
}
