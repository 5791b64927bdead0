/*
 * Drives the clap lounge tab and the screens it leads to. These cover picking or changing the
 * artist, searching and requesting artists, and clapping for points and goals. They also cover the
 * ranking tabs with their monthly cut line, the history of past months and the lounge tutorial.
 * Tests seed or rewrite the store's accounts and CLAP records, start at the intro, tap the clap
 * tab and wait on list texts before acting. Results are checked on screen and in the store, such
 * as account points and the summed CLAP records of the current month.
 */
package com.dalnolin.mmt._frame.clap

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.clap.ClapFragment
import app.constants.ExtraKeys
import app.fragment.BaseListFragment
import app.session.UserSession
import app.util2.PrefUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt._frame._main.MainActivity
import com.dalnolin.mmt._frame.entry.IntroActivity
import com.dalnolin.mmt._frame.mission.MissionActivity
import com.dalnolin.mmt._frame.selector.MelviTixActivity
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.dialogTexts
import com.dalnolin.mmt.launch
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
import org.robolectric.shadows.ShadowDialog
import stubs.server.Record
import stubs.server.Store
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ClapTest {
    private val server = StandIn.reset()
    /**
     * A getter, so each use reads server.store as it is at that moment.
     */
    private val store get() = server.store

    /** Signs in as [nick] from the app's start; the main screen. */
    private fun start(nick: String): MainActivity {
        Keys.aKey = store.accountByNick(nick)!!.akey!!
        PrefUtil.write("SETTING_SCALE_SET", true)
        return next(launch(IntroActivity::class.java)) as MainActivity
    }

    /** Taps the clap tab; its fragment. */
    private fun clapTab(main: MainActivity): ClapFragment {
        val index = main.mTabs.indexOfFirst { it.first == R.string.tab_clap }
        // The tab's view is tapped, so the index found in mTabs must match that tab's position in
        // tabLayout.
        tap(main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.view)
        return main.mTabs[index].second as ClapFragment
    }

    /** The clap tab of [nick], once its lounge shows the artist [artist]. */
    private fun lounge(nick: String, artist: String): Pair<MainActivity, View> {
        val main = start(nick)
        val list = clapTab(main).requireView().findViewById<RecyclerView>(R.id.list)
        // The lounge counts as loaded when its list shows the artist and has exactly two rows.
        waitFor { texts(list).contains(artist) && list.childCount == 2 }
        return main to list
    }

    /** The row of [list] that shows [text]. */
    private fun row(list: View, text: String): View {
        list as RecyclerView
        waitFor { texts(list).contains(text) }
        // Only rows currently attached are searched, unlike the position-based row() of the board
        // tests, and first() throws if none shows the text.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }
    }

    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)

    /** Claps (Store.records) of [code] this month. */
    private fun monthClaps(code: String) =
        store.records.filter { it.kind == Record.CLAP && it.code == code && it.date.startsWith(Store.today().take(7)) }.sumOf { it.count }

    /** Only these claps, given today: seq to artist code to count. */
    private fun clapsToday(vararg claps: Triple<Long, String, Long>) {
        // All CLAP records are dropped first, so the rankings see only the claps given here, while
        // other record kinds stay.
        store.records.removeAll { it.kind == Record.CLAP }
        claps.forEach { (seq, code, count) -> store.record(Record.CLAP, seq, code, count) }
    }

    /** The clap screen, opened from the lounge's clap button, with its data loaded. */
    private fun clapScreen(nick: String): ClapActivity {
        // The lounge is awaited with the name of the account's current artist, looked up from its
        // code.
        val (main, list) = lounge(nick, store.artist(store.accountByNick(nick)!!.code)!!.name)
        tap(list.findViewById(R.id.btn_cheer))
        val clap = next(main) as ClapActivity
        // A click listener on layout_frame is taken as the sign that the clap screen has its data
        // and accepts claps.
        waitFor { clap.findViewById<View>(R.id.layout_frame).hasOnClickListeners() }
        return clap
    }

    @Test
    fun userWithoutAnArtistPicksOneAndTheClapTabShowsIt() {
        val main = start("Moonwalk")
        val tab = clapTab(main).requireView()
        // Moonwalk starts without an artist, so the tab shows its empty state and the selector
        // opens in NEW mode.
        waitFor { tab.findViewById<View>(R.id.layout_artist_empty).visibility == View.VISIBLE }
        tap(tab.findViewById(R.id.btn_open_selector))
        val selector = next(main) as MelviTixActivity
        assertEquals(MelviTixActivity.MelviTixType.NEW, selector.mType)

        tap(row(selector.findViewById(R.id.list), "Bora"))
        waitFor { dialogTexts().contains(selector.getString(R.string.msg_select_artist, "Bora")) }
        tap(dialogButton(R.id.btn_ok))

        // Confirming the pick restarts at IntroActivity, which opens a new MainActivity whose clap
        // tab shows Bora.
        val intro = next(selector) as IntroActivity
        assertEquals("AT002", store.accountByNick("Moonwalk")!!.code)
        val list = clapTab(next(intro) as MainActivity).requireView().findViewById<RecyclerView>(R.id.list)
        waitFor { texts(list).contains("Bora") }
    }

    @Test
    fun changingTheArtistRestartsAtIntroWithTheNewArtist() {
        val (main, list) = lounge("Starlight", "Haneul")
        // A long press on the artist image opens the selector for changing the artist.
        list.findViewById<View>(R.id.iv_image).performLongClick()
        val selector = next(main) as MelviTixActivity
        val rows = selector.findViewById<RecyclerView>(R.id.list)

        // The current artist is checked, and tapping it only says so.
        assertEquals(View.VISIBLE, row(rows, "Haneul").findViewById<View>(R.id.iv_check).visibility)
        tap(row(rows, "Haneul"))
        waitFor { dialogTexts().contains(selector.getString(R.string.msg_selected_artist, "Haneul")) }
        tap(dialogButton(R.id.btn_ok))

        tap(row(rows, "Doyun"))
        tap(dialogButton(R.id.btn_ok))

        // Picking Doyun saves AT003 to the account and Doyun to UserSession, finishes the selector
        // and restarts at the intro.
        val intro = next(selector) as IntroActivity
        assertTrue(selector.isFinishing)
        assertTrue(next(intro) is MainActivity)
        assertEquals("AT003", store.accountByNick("Starlight")!!.code)
        assertEquals("Doyun", UserSession.get().artist)
    }

    @Test
    fun searchFindsArtistsAndARequestedArtistReachesTheServer() {
        val (main, list) = lounge("Starlight", "Haneul")
        list.findViewById<View>(R.id.iv_image).performLongClick()
        val selector = next(main) as MelviTixActivity
        val rows = selector.findViewById<RecyclerView>(R.id.list)
        row(rows, "Doyun")

        selector.findViewById<SearchView>(R.id.ed_search).setQuery("bo", false)
        // "bo" leaves only Bora, followed by the request-artist row.
        waitFor { texts(rows) == listOf("Bora", selector.getString(R.string.request_artist)) }

        tap(row(rows, selector.getString(R.string.request_artist)))
        tap(dialogButton(R.id.btn_ok))
        val request = ShadowDialog.getLatestDialog()
        // OK with an empty name sends nothing, so the store has no request yet.
        tap(request.findViewById(R.id.btn_ok))
        assertTrue(store.artistRequests.isEmpty())

        // The name is trimmed before it is sent, so " Nova " is stored as "Nova".
        request.findViewById<EditText>(R.id.ed_msg).setText(" Nova ")
        tap(request.findViewById(R.id.btn_ok))
        waitFor { dialogTexts().contains(selector.getString(R.string.msg_request_artist_complete)) }
        assertEquals("Nova", store.artistRequests.single().name)
    }

    @Test
    fun tenClapsMoveThePointsAndTheArtistsClaps() {
        val before = monthClaps("AT001")
        val clap = clapScreen("Starlight")
        // The point shown on opening equals this month's CLAP total for AT001.
        assertEquals(before.toString(), clap.findViewById<android.widget.TextView>(R.id.tv_point).text.toString())

        // Each single clap takes one point1, since ten claps leave 490 here and five leave 495 in
        // the goal test, both from 500. The month total rises by the same 10.
        repeat(10) { clap.tap(R.id.layout_frame) }
        clap.tap(R.id.btn_close)

        waitFor { clap.isFinishing }
        assertEquals(490, store.accountByNick("Starlight")!!.point1)
        assertEquals(before + 10, monthClaps("AT001"))
    }

    @Test
    fun clapWeightsNeedTheirLevels() {
        val clap = clapScreen("Starlight")

        clap.tap(R.id.tv_all)
        // The all option is refused with the level message, and the weight stays at 1.
        waitFor { dialogTexts().contains(clap.getString(R.string.msg_clap_level_limit_all, 5, 3)) }
        tap(dialogButton(R.id.btn_ok))
        assertEquals(1L, clap.CLAP_WEIGHT)

        clap.tap(R.id.tv_x10)
        assertEquals(10L, clap.CLAP_WEIGHT)
        // One clap at weight 10 costs as much as ten single claps and gives the same 490.
        clap.tap(R.id.layout_frame)
        clap.tap(R.id.btn_close)
        waitFor { clap.isFinishing }
        assertEquals(490, store.accountByNick("Starlight")!!.point1)
    }

    @Test
    fun reachingTheGoalPaysTheBonus() {
        // pg starts at 45, so five claps reach the goal. The bonus leaves point2 at 1210, pg
        // restarts at 0, and point1 drops by 5 to 495.
        store.accountByNick("Starlight")!!.pg = 45
        val clap = clapScreen("Starlight")

        repeat(5) { clap.tap(R.id.layout_frame) }

        waitFor { dialogTexts().contains(clap.getString(R.string.msg_cheer_goal1)) }
        val account = store.accountByNick("Starlight")!!
        assertEquals(1210, account.point2)
        assertEquals(0, account.pg)
        assertEquals(495, account.point1)
    }

    @Test
    fun withoutPointsTheClapScreenOffersTheMissions() {
        // With no point1 and no exp, the first clap opens the not-enough-points box. Its OK moves
        // on to MissionActivity and closes the clap screen.
        store.accountByNick("Starlight")!!.apply { point1 = 0; exp = 0 }
        val clap = clapScreen("Starlight")

        clap.tap(R.id.layout_frame)
        waitFor { dialogTexts().contains(clap.getString(R.string.msg_not_enough_point, clap.getString(R.string.point1), clap.getString(R.string.point1))) }
        tap(dialogButton(R.id.btn_ok))

        assertTrue(next(clap) is MissionActivity)
        assertTrue(clap.isFinishing)
    }

    @Test
    fun rankingTabsListArtistsAndSupportersWithTheMonthlyCutLine() {
        // Starlight (seq 1) gives 300 to AT001 and Moonwalk (seq 2) gives 120 to AT002, and these
        // are the only claps today.
        clapsToday(Triple(1L, "AT001", 300L), Triple(2L, "AT002", 120L))
        val (main, list) = lounge("Starlight", "Haneul")
        tap(list.findViewById(R.id.btn_detail))
        val rank = next(main) as ClapRankActivity

        val tabs = rank.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Artists", "Supporters", "Haneul supporters"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        fun page(i: Int): RecyclerView {
            // The page is shown before its fragment's view is read, since requireView needs a
            // created view.
            rank.findViewById<ViewPager>(R.id.pager).currentItem = i
            return rank.mPagerAdapter.getItem(i).requireView().findViewById(R.id.list)
        }

        val artists = page(0)
        waitFor { texts(artists).contains("Doyun") }
        // Empty texts are dropped, so the first three are the rank, the name and the clap total.
        assertEquals(listOf("1", "Haneul", "300"), texts(row(artists, "Haneul")).filter { it.isNotEmpty() }.take(3))
        val cut = row(artists, "Doyun").findViewById<View>(R.id.layout_cutline)
        assertEquals(View.VISIBLE, cut.visibility)
        assertEquals(View.GONE, row(artists, "Bora").findViewById<View>(R.id.layout_cutline).visibility)

        val supporters = page(1)
        waitFor { texts(supporters).contains("Moonwalk") }
        assertTrue(texts(row(supporters, "Starlight")).containsAll(listOf("1", "300", "Haneul")))
        assertTrue(texts(row(supporters, "Moonwalk")).containsAll(listOf("2", "120")))

        val own = page(2)
        waitFor { texts(own).contains("Starlight") }
        // The third tab lists only Haneul's supporters, so Moonwalk, who clapped for AT002, is
        // absent.
        assertTrue(!texts(own).contains("Moonwalk"))
    }

    @Test
    fun clapHistoryListsPastWinnersAndOpensTheirRanking() {
        // Last month Bora's 1500 beats Haneul's 900, and a record two months back adds a second
        // history row.
        val last = LocalDate.parse(Store.today()).minusMonths(1)
        store.records += Record(Record.CLAP, 1, "AT001", 900, last.toString())
        store.records += Record(Record.CLAP, 2, "AT002", 1500, last.toString())
        store.records += Record(Record.CLAP, 1, "AT001", 700, last.minusMonths(1).toString())

        val history = launch(ClapHisotryActivity::class.java, Intent())
        val list = history.findViewById<RecyclerView>(R.id.list)
        // The label is the year, a dot and the month as two digits, so month 3 ends in ".03".
        val month = "%d.%02d".format(last.year, last.monthValue)
        val first = row(list, month)
        assertTrue(texts(first).containsAll(listOf("Bora", "1,500")))
        // Two months have records, so there are two history rows, and last month's row is found by
        // its label.
        assertEquals(2, list.childCount)

        tap(first.findViewById(R.id.btn_view))
        val rank = next(history) as ClapRankActivity
        assertEquals(history.getString(R.string.title_clap_history_rank, month), rank.findViewById<android.widget.TextView>(R.id.tv_title).text.toString())
        val artists = rank.mPagerAdapter.getItem(0).requireView().findViewById<RecyclerView>(R.id.list)
        waitFor { texts(artists).contains("Bora") }
        // The ranking opened from history lists that month's winner, Bora, in its first row.
        assertTrue(texts(artists.getChildAt(0)).contains("Bora"))
    }

    @Test
    fun tutorialShowsItsSevenSteps() {
        val (main, list) = lounge("Starlight", "Haneul")
        // The seven expected titles are fetched by resource name, in the order the steps appear.
        val titles = listOf(1, 4, 3, 5, 6, 7, 8).map {
            main.getString(main.resources.getIdentifier("tutorial_title_clap_lounge_$it", "string", main.packageName))
        }
        var scrolled = 0
        for (title in titles) {
            var step: MaterialShowcaseView? = null
            // Each step is found by searching the window's views for a showcase that shows the
            // expected title, and tapping it moves on to the next step.
            waitFor { showcase(main.window.decorView)?.also { step = it }?.let { texts(it).contains(title) } == true }
            // The largest scroll offset seen across the steps shows that some step scrolled the
            // lounge down.
            scrolled = maxOf(scrolled, (list as RecyclerView).computeVerticalScrollOffset())
            tap(step!!)
        }
        waitFor { showcase(main.window.decorView) == null }
        // the steps scrolled the clap lounge down; after the last one it is back at its top
        assertTrue(scrolled > 0)
        waitFor { (list as RecyclerView).computeVerticalScrollOffset() == 0 }
    }

    /**
     * Searches the view tree depth-first for the first MaterialShowcaseView and returns null when
     * none is attached.
     */
    private fun showcase(view: View): MaterialShowcaseView? = when (view) {
        is MaterialShowcaseView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { showcase(view.getChildAt(it)) }
        else -> null
    }
}
