/*
 * Feeds the point lounge RecyclerView with banner, free/purchase, roulette and mission rows,
 * picking each row's type from the item's class and turning it into a MissionBoardType ordinal
 * that onCreateViewHolder inflates and onBindViewHolder fills. Roulette and mission rows start a
 * java.util.Timer keyed by bind position that every second posts a refresh runnable to the UI
 * thread to rewrite countdown text, and mTimerList keeps these so a rebind at that position
 * cancels the old timer first. Mission binds also load an AdMob banner when mIsAdView is set and
 * request a tutorial showcase, whose dismissal ends in an EventBus post.
 */
package lounge

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.event.EventMessage
import app.home.BaseListAdapter
import app.util.AsyncTimer
import app.util.FontUtils
import app.util.setClickAnimationListener
import app.util2.DateUtil
import app.util2.StringUtil
import com.asksira.loopingviewpager.LoopingViewPager
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.LoungeSectionPointMission
import com.dalnolin.mmt._frame._main.board.LoungeSectionPointPurchase
import com.dalnolin.mmt._frame._main.board.MissionBoardType
import com.dalnolin.mmt._frame.lucky.RouletteActivity
import com.dalnolin.mmt._frame.mission.MissionActivity
import com.dalnolin.mmt._frame.point.PointFreeActivity
import com.dalnolin.mmt._frame.point.PointPurchaseActivity
import com.dalnolin.mmt.common.model.LoungeSectionBanner
import com.dalnolin.mmt.network.model.MissionSummaryData
import com.dalnolin.mmt.network.model.RoulettePrepare
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import ads.BannerController
import org.greenrobot.eventbus.EventBus
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Items are typed as Any, so the item classes accepted in getItemViewType decide which rows can
 * appear; any other class throws when its type is asked for.
 */
class LoungeAdapter(val mContext: AnimatedActivity) : BaseListAdapter<Any>() {

    /**
     * Adapter-wide switch read on every mission bind: true shows and loads the row's AdView, false
     * hides it.
     */
    var mIsAdView = false
    /**
     * Set to true the first time any mission row sends an ad request, and never reset here.
     */
    var mLoadedBanner = false

    /**
     * The banner controller is cleared before the base list so it drops its state together with
     * the rows.
     */
    override fun clear() {
        mBanner.clear()
        super.clear()
    }

    /**
     * Sets the row fonts once, when the holder is created, so binds only change text and values.
     */
    inner class MissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            FontUtils.font(itemView.findViewById<TextView>(R.id.tv_title_mission), "DoHyeon-Regular.ttf")
            FontUtils.focusWord(itemView.findViewById<TextView>(R.id.tv_title_mission), color = R.color.underline_white)

            val tv_mission: TextView = itemView.findViewById(R.id.tv_mission)
            FontUtils.font(tv_mission, "NotoSansKR-Light-Hestia.otf")

            val tv_goal_per: TextView = itemView.findViewById(R.id.tv_goal_per)
            FontUtils.font(tv_goal_per, "Sora-ExtraLight.ttf")

            val btn_detail: Button = itemView.findViewById(R.id.btn_detail)
            FontUtils.font(btn_detail, "NotoSansKR-Regular-Hestia.otf")

            val tv_end_date: TextView = itemView.findViewById(R.id.tv_end_date)
            FontUtils.font(tv_end_date, "NotoSansKR-Light-Hestia.otf")

            // Hidden by default; onBindViewHolder shows it only while mIsAdView is true.
            val adView = itemView.findViewById<AdView>(R.id.adView)
            adView.visibility = View.GONE
        }

        /**
         * Per-holder flag, so each recycled AdView sends at most one ad request however often it
         * is rebound.
         */
        var mAdLoaded = false
    }

    inner class RouletteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            FontUtils.font(itemView.findViewById<TextView>(R.id.tv_title), "DoHyeon-Regular.ttf")
            FontUtils.focusWord(itemView.findViewById<TextView>(R.id.tv_title), color = R.color.underline_white)

            val tv_sub: TextView = itemView.findViewById(R.id.tv_sub)
            FontUtils.font(tv_sub, "NotoSansKR-Regular-Hestia.otf")
        }
    }

    inner class FreePurchaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            FontUtils.font(itemView.findViewById<TextView>(R.id.tv_title1), "DoHyeon-Regular.ttf")
            FontUtils.font(itemView.findViewById<TextView>(R.id.tv_title2), "DoHyeon-Regular.ttf")
            FontUtils.focusWord(itemView.findViewById<TextView>(R.id.tv_title1), color = R.color.underline_white)
            FontUtils.focusWord(itemView.findViewById<TextView>(R.id.tv_title2), color = R.color.underline_white)

            val tv_sub1: TextView = itemView.findViewById(R.id.tv_sub1)
            FontUtils.font(tv_sub1, "NotoSansKR-Regular-Hestia.otf")

            val tv_sub2: TextView = itemView.findViewById(R.id.tv_sub2)
            FontUtils.font(tv_sub2, "NotoSansKR-Regular-Hestia.otf")
        }
    }

    /**
     * Shared by all banner rows, and also supplies the banner view holder class in
     * onCreateViewHolder.
     */
    var mBanner = BannerController(mContext)
    /**
     * Maps a bind position to the timer refreshing that row; clearTimer must run before a new
     * timer is put, or the old one keeps running unreferenced.
     */
    var mTimerList = HashMap<Int, Timer>()

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Built with the sequence id "TUTORIAL_POINT_LOUNGE", which lets the showcase library remember
     * across launches whether the sequence has fired; its config waits 100 ms before each step.
     */
    var mShowcase = MaterialShowcaseSequence(mContext, "TUTORIAL_POINT_LOUNGE").apply {
        setConfig(ShowcaseConfig().apply { delay = 100L })
    }

    /**
     * The item class decides the ordinal, for example a RoulettePrepare gives
     * MissionBoardType.ROULETTE.ordinal; onCreateViewHolder has to map each ordinal back to the
     * matching layout and holder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is RoulettePrepare -> MissionBoardType.ROULETTE.ordinal
            is LoungeSectionPointMission -> MissionBoardType.MISSION.ordinal
            is LoungeSectionPointPurchase -> MissionBoardType.FREE_PURCHASE.ordinal
            is LoungeSectionBanner -> MissionBoardType.BANNER.ordinal
            else -> throw IllegalArgumentException("Invalid type of data $position")
        }
    }

    // Adds the lounge tutorial step and posts an event once it is dismissed
    class ShowcaseAction(private val adapter: LoungeAdapter, private val view: View?) : () -> Unit {

        companion object {

            /**
             * Runs on the activity's UI thread and hands off to scheduleEventPost; the dismissed
             * view and position are not used.
             */
            fun onItemDismissed(thisWith: AnimatedActivity, itemView: MaterialShowcaseView, position: Int) {
                thisWith.mContext.runOnUiThread {
                    scheduleEventPost()
                }
            }

            /**
             * Passes 300 and an EventPostAction to AsyncTimer, which leads to the EventBus post
             * once the tutorial step is dismissed.
             */
            fun scheduleEventPost() {
                AsyncTimer(300, EventPostAction())
            }
        }

        /**
         * Builds a single step that highlights btn_frame inside the given row, adds it to the
         * shared sequence, registers the dismiss listener and starts the sequence.
         */
        override fun invoke() {
            with(adapter.mContext) {
                with(adapter) {
                    // Ten times the R.dimen.dp size, used as padding around the highlighted
                    // rectangle.
                    val padding = mContext.mContext.resources.getDimensionPixelSize(R.dimen.dp) * 10
                    mShowcase.addSequenceItem(MaterialShowcaseView.Builder(mContext).apply {
                        setTarget(view?.findViewById<CardView>(R.id.btn_frame))
                    }
                            .setDismissOnTouch(true)
                            .withRectangleShape(true)
                            .setShapePadding(padding)
                            .setMaskColour(Color.parseColor("#ee0d62aa"))
                            .setTitleText(R.string.tutorial_title_point_lounge_1)
                            .setContentText(R.string.tutorial_point_lounge_1)
                            .setFadeDuration(400)
                            .build())

                    // Registered before start() so the dismissal of the step is seen.
                    mShowcase.setOnItemDismissedListener { itemView, position ->
                        onItemDismissed(mContext, itemView, position)
                    }

                    mShowcase.start()
                }
            }
        }

    }

    /**
     * Stops a second ShowcaseAction from being scheduled before the first one has started the
     * sequence, because hasFired stays false until then.
     */
    private var mShowcaseRequested = false

    /**
     * Called on every mission bind; the pair of checks means at most one ShowcaseAction is
     * scheduled per adapter, and none once the sequence has fired.
     */
    fun makeShowcase(view: View?) {
        if (!mShowcase.hasFired() && !mShowcaseRequested) {
            mShowcaseRequested = true
            AsyncTimer(300, ShowcaseAction(this, view))
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base adapter's bind runs first, then the row is filled according to the holder's
        // view type.
        super.onBindViewHolder(holder, position)
        with(holder.itemView) {
            when (holder.itemViewType) {
                MissionBoardType.BANNER.ordinal -> {
                    with(getItem(position) as LoungeSectionBanner) {
                        val pg = findViewById<LoopingViewPager>(R.id.pager_section)
                        val adapter = pg.adapter
                        // The controller gets the row view and the item's banner data, and handles
                        // the pager itself.
                        mBanner.setPager(holder.itemView, this.banner)
                    } // with
                } // case

                MissionBoardType.FREE_PURCHASE.ordinal -> {
                    // button
                    with(holder as FreePurchaseViewHolder) {
                        // Listeners are reassigned on each bind, so a recycled holder always opens
                        // the right screen.
                        findViewById<CardView>(R.id.btn_free).setClickAnimationListener {
                            openPointFree(this@LoungeAdapter, it)
                        }
                        findViewById<CardView>(R.id.btn_purchase).setClickAnimationListener {
                            openPointPurchase(this@LoungeAdapter, it)
                        }
                    } // case FreePurchaseViewHolder
                }

                MissionBoardType.ROULETTE.ordinal -> {
                    with(holder as RouletteViewHolder) {
                        val prepare = getItem(position) as RoulettePrepare
                        // Drops any timer left at this position from an earlier bind before a new
                        // one may be scheduled.
                        clearTimer(position)
                        // An inactive roulette shows a countdown to prepare.next; an active one
                        // shows the charge text and gets no timer.
                        if (!prepare.active) {
                            // Sets the text right away, before the timer thread gets its first
                            // run.
                            updateRouletteTimer(holder.itemView, prepare, this@LoungeAdapter)
                            // Delay 0 and period 1000 ms, so the countdown text is rewritten about
                            // once a second.
                            mTimerList.put(position, Timer().apply {
                                scheduleAtFixedRate(object : TimerTask() {
                                    override fun run() {
                                        RouletteRefreshRunnable(holder.itemView, prepare, this@LoungeAdapter).also {
                                            // TimerTask.run executes on the timer's own thread, so
                                            // the view update is posted to the UI thread.
                                            mContext.runOnUiThread(it)
                                        }
                                    }
                                }, 0, 1000)
                            })
                        } else {
                            findViewById<TextView>(R.id.tv_sub)?.run {
                                text = mContext.getString(R.string.tv_lucky_charge)
                            }
                        } // if

                        findViewById<CardView>(R.id.btn_lucky).setClickAnimationListener {
                            openRoulette(this@LoungeAdapter, it)
                        } // set

                    } // case RouletteViewHolder
                } // case ROULETTE

                MissionBoardType.MISSION.ordinal -> {
                    with(getItem(position) as LoungeSectionPointMission) {
                        // mission
                        with(holder as MissionViewHolder) {

                            findViewById<Button>(R.id.btn_detail).setClickAnimationListener {
                                openMission(this@LoungeAdapter, it)
                            }

                            // Cleared before the data check, so a mission row whose data is null
                            // keeps no running timer.
                            clearTimer(position)
                            if (mIsAdView) {
                                findViewById<AdView>(R.id.adView).visibility = View.VISIBLE
                                // mAdLoaded is per holder, so the ad request is sent only on the
                                // first bind of each AdView with mIsAdView set. Later binds only
                                // make the AdView visible.
                                if (!mAdLoaded) {
                                    val adRequest = AdRequest.Builder().build()
                                    findViewById<AdView>(R.id.adView).loadAd(adRequest)
                                    mAdLoaded = true
                                    mLoadedBanner = true
                                }
                            } else findViewById<AdView>(R.id.adView).visibility = View.GONE

                            // The row item's data is cast to MissionSummaryData; with no data the
                            // texts, progress bar and timer are left untouched.
                            if (data != null) {
                                val data = data as MissionSummaryData
                                // Percentage rounded to two decimals: progress 1 and goal 3 give
                                // 33.333 times 100, 3333.33, rounded to 3333, then divided by 100
                                // to 33.33.
                                val percent = Math.round(100 * (data.progress.toDouble() / data.goal * 100)) / 100.0
                                findViewById<TextView>(R.id.tv_mission).text = mContext.getString(R.string.tv_mission_goal)
                                findViewById<TextView>(R.id.tv_goal_per).text = mContext.getString(R.string.tv_mission_goal_per, percent.toString())
                                findViewById<ProgressBar>(R.id.pg_goal).apply {
                                    // Both values are truncated to Int, since ProgressBar takes
                                    // integer max and progress.
                                    max = data.goal.toInt()
                                    progress = data.progress.toInt()
                                }
                                updateEndDate(holder.itemView, data, this@LoungeAdapter)

                                // Same one-second refresh as the roulette row, but rewriting the
                                // end date text through MissionRefreshRunnable.
                                mTimerList[position] = Timer().apply {
                                    scheduleAtFixedRate(object : TimerTask() {
                                        override fun run() {
                                            MissionRefreshRunnable(holder.itemView, data, this@LoungeAdapter).also {
                                                mContext.runOnUiThread(it)
                                            }
                                        }
                                    }, 0, 1000)
                                } // put
                            }

                            // The showcase targets btn_frame inside this mission row, so it is
                            // requested on every mission bind. makeShowcase skips it once it
                            // was requested or the sequence has fired.
                            makeShowcase(holder.itemView)
                        } // with
                    } // case
                } // case
            } // when
        } // with
    } // onBindViewHolder

    /**
     * Cancels the timer stored for this position and removes the entry; does nothing when none is
     * stored.
     */
    private fun clearTimer(idx: Int) {
        if (mTimerList.containsKey(idx)) {
            mTimerList[idx]?.cancel()
            mTimerList.remove(idx)
        } // if
    }

    /**
     * Each ordinal inflates its own layout; BANNER uses the holder class provided by the banner
     * controller, and an unknown ordinal throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        with(viewType) {
            return when {
                this == MissionBoardType.BANNER.ordinal ->
                    mBanner.BannerViewHolder(parent.context, inflater.inflate(R.layout.section_banner, parent, false))
                this == MissionBoardType.FREE_PURCHASE.ordinal ->
                    FreePurchaseViewHolder(inflater.inflate(R.layout.section_point_board, parent, false))
                this == MissionBoardType.MISSION.ordinal ->
                    MissionViewHolder(inflater.inflate(R.layout.section_point_mission, parent, false))
                this == MissionBoardType.ROULETTE.ordinal ->
                    RouletteViewHolder(inflater.inflate(R.layout.section_point_roulette, parent, false))
                else -> throw IllegalArgumentException("Invalid type of data $this")
            }
        }
    }

    /**
     * Posted to the UI thread by a row timer; refreshes the remaining-time text of the bound
     * roulette row.
     */
    class RouletteRefreshRunnable(private val view: View, private val item: RoulettePrepare, private val adapter: LoungeAdapter) : Runnable {
        override fun run() {
            updateRouletteTimer(view, item, adapter)
        }
    }

    /**
     * Posted to the UI thread by a row timer; refreshes the end date text of the bound mission
     * row.
     */
    class MissionRefreshRunnable(private val view: View, private val data: MissionSummaryData, private val adapter: LoungeAdapter) : Runnable {
        override fun run() {
            updateEndDate(view, data, adapter)
        }
    }

    /**
     * Posts EventMessage(2) on the default EventBus, at the end of the tutorial dismiss chain.
     */
    private class EventPostAction : () -> Unit {
        override fun invoke() {
            with(EventBus.getDefault()) {
                post(EventMessage(2))
            }
        }
    }

    companion object {

        /**
         * Each open helper starts its screen through that activity's open(), passing the adapter's
         * activity.
         */
        private fun openPointFree(adapter: LoungeAdapter, view: View) {
            PointFreeActivity.open(adapter.mContext)
        }

        private fun openPointPurchase(adapter: LoungeAdapter, view: View) {
            PointPurchaseActivity.open(adapter.mContext)
        }

        private fun openRoulette(adapter: LoungeAdapter, view: View) {
            RouletteActivity.open(adapter.mContext)
        }

        private fun openMission(adapter: LoungeAdapter, view: View) {
            MissionActivity.open(adapter.mContext)
        }

        /**
         * Writes the mission end text into tv_end_date, or does nothing when the row has no such
         * view or dday is empty.
         */
        private fun updateEndDate(view: View, data: MissionSummaryData, adapter: LoungeAdapter) {
            with(view) {
                findViewById<TextView>(R.id.tv_end_date)?.run {
                    if (StringUtil.isNotEmpty(data.dday)) {
                        // dday must match yyyy-MM-dd'T'HH:mm:ss; SimpleDateFormat.parse throws
                        // ParseException on text it cannot read, and the time is read in the
                        // device's default time zone.
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA).parse(data.dday)?.let {
                            var result = DateUtil.calcEndDate(it)
                            // The separator is added only after a non-empty end date, so "A" and
                            // "B" give "A, B", while an empty end date gives just "B".
                            if (StringUtil.isNotEmpty(result)) result += ", "
                            result += DateUtil.remainTime(it)
                            // When both parts come back empty the row shows the ended text instead
                            // of the end date label.
                            if (StringUtil.isEmpty(result)) {
                                text = adapter.mContext.getString(R.string.tv_end_date_end)
                            } else {
                                text =  adapter.mContext.getString(R.string.tv_end_date) + " $result"
                            }
                        } // let
                    } // if
                } // run
            } // with
        }

        /**
         * Writes the roulette countdown into tv_sub from prepare.next, parsed the same way as the
         * mission dday; an empty next leaves the text as it is.
         */
        private fun updateRouletteTimer(view: View, prepare: RoulettePrepare, adapter: LoungeAdapter) {
            with(view) {
                findViewById<TextView>(R.id.tv_sub)?.run {
                    if (StringUtil.isNotEmpty(prepare.next)) {
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA).parse(prepare.next)?.let {
                            val result = DateUtil.remainTime(it)
                            // An empty remaining time shows the charge text, the same text shown
                            // for an active roulette; otherwise the remaining time fills the
                            // tv_remain_roulette format.
                            if (StringUtil.isEmpty(result)) {
                                text = adapter.mContext.getString(R.string.tv_lucky_charge)
                            } else {
                                text = adapter.mContext.getString(R.string.tv_remain_roulette, result)
                            }
                        } // let
                    } // if
                } // run
            } // with
        }

    }

}
