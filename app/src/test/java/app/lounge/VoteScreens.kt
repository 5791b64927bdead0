package app.lounge

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.PrefUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt._frame._main.MainActivity
import com.dalnolin.mmt._frame.entry.IntroActivity
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.launch
import com.dalnolin.mmt.next
import com.dalnolin.mmt.waitFor
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import stubs.server.Store

/** Starts the app as the seeded Starlight (auto-login from IntroActivity) and waits for the vote tab's lounge. */
fun openVoteLounge(): Pair<MainActivity, VoteFragment> {
    Keys.aKey = StandIn.server.store.accountByNick("Starlight")!!.akey!!
    PrefUtil.write("SETTING_SCALE_SET", true)
    val main = next(launch(IntroActivity::class.java)) as MainActivity
    val lounge = main.mTabs.first { it.first == R.string.tab_vote }.second as VoteFragment
    waitFor { !lounge.misFirstLounge && !lounge.mIsLoading && lounge.list().childCount > 0 }
    return main to lounge
}

fun VoteFragment.list(): RecyclerView = requireView().findViewById(R.id.list)

/** The text of the view [id] under this view (e.g. a row of a list). */
fun View.text(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

/** The list's rows, laid out. */
fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }

/** A short press of a hold-to-repeat button (one step). */
fun press(view: View) {
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
}

/** The artists' totals of the store's monthly vote [index] (0: the running one). */
fun Store.voteRanks(index: Int = 0): JsonArray = votes[index].asJsonObject.getAsJsonArray("ranks")

fun JsonArray.total(code: String): Long =
    map { it.asJsonObject }.first { it.get("code").asString == code }.get("total").asLong

fun JsonArray.setTotal(code: String, total: Long) {
    map { it.asJsonObject }.find { it.get("code").asString == code }?.addProperty("total", total)
        ?: add(JsonObject().apply { addProperty("code", code); addProperty("total", total) })
}
