/*
 * Binds a mixed list of lounge section models to six kinds of RecyclerView row. getItemViewType
 * turns each model's class into a VoteMenuType ordinal, onCreateViewHolder inflates the matching
 * layout and holder for that ordinal, and onBindViewHolder casts both back and fills the row. The
 * vote-ready and current-vote rows run a one-second Timer whose ticks move onto the UI thread
 * through mContext.runOnUiThread to refresh countdown text. Both rows share the single mTimer
 * field, so binding either one cancels whatever countdown was running. The "VOTE_TYPE_RANGE_DAILY"
 * preference picks daily or monthly presentation: VoteViewHolder writes it when the user changes
 * tab and then calls mListener, while the bind code and updateEndTime read it.
 */
package app.lounge

import ads.BannerController
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.constants.AppConstants
import app.session.UserSession
import app.home.BaseListAdapter
import app.rank.RankPeriod
import app.trade.VoteDialog
import app.util.FontUtils
import app.util.intoArtist
import app.util.intoObroRen
import app.util.setClickAnimationListener
import app.util.toComma
import app.util2.AnimationHelper
import app.util2.DateUtil
import app.util2.PrefUtil
import app.util2.StringUtil
import app.util2.ViewHelper
import com.asksira.loopingviewpager.LoopingViewPager
import com.bumptech.glide.Glide
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.vote.LoungeSectionVote
import com.dalnolin.mmt._frame._main.vote.LoungeSectionVoteEvent
import com.dalnolin.mmt._frame._main.vote.LoungeSectionVotePrev
import com.dalnolin.mmt._frame._main.vote.LoungeSectionVoteReady
import com.dalnolin.mmt._frame._main.vote.LoungeSectionVoteYesterday
import com.dalnolin.mmt._frame._main.vote.VoteMenuType
import com.dalnolin.mmt._frame.artist.ArtistActivity
import com.dalnolin.mmt._frame.clap.ClapRankActivity
import com.dalnolin.mmt._frame.daily.DailyRankActivity
import com.dalnolin.mmt._frame.event.EventListActivity
import com.dalnolin.mmt._frame.vote.VoteRankActivity
import com.dalnolin.mmt._frame.vote.VoteRankDetailActivity
import com.dalnolin.mmt.common.model.LoungeSectionBanner
import com.dalnolin.mmt.network.model.VoteData
import com.dalnolin.mmt.network.model.VoteRankData
import com.google.android.material.tabs.TabLayout
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * mContext supplies strings, colors, activity launches and runOnUiThread for timer ticks.
 * mListener is handed to every VoteViewHolder, which calls it after a tab change, and is invoked
 * from the trailing lambda of each VoteDialog.open call made here.
 */
class LoungeSectionAdapter(val mContext: AnimatedActivity, val mListener: () -> Unit) : BaseListAdapter<Any>() {
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * One timer serves both countdown rows. Each bind of a VOTE_READY or VOTE row cancels the
     * current one before creating its own. updateStartTime cancels it and sets it to null once the
     * start countdown runs out.
     */
    var mTimer: Timer? = null
    /**
     * Read only when a daily-mode top banner is shown. While false, which is the initial value,
     * the artist's profile image is hidden behind that banner.
     */
    var mIsShowProfileImage = false

    /**
     * Creates the banner row holders in onCreateViewHolder and fills their pager on bind. It is
     * reset whenever the adapter is cleared.
     */
    var mBanner: BannerController = BannerController(mContext)
    var userFocusLine: Boolean = true

    init {
        // Evaluated once per adapter. A "SETTING_SCALE" value below 2 keeps the underline focus
        // effect on the ready and previous-vote titles and keeps the layout's text sizes. A value
        // of 2 or more turns the underline off and makes VoteViewHolder force names to 20dip and
        // totals to 26dip. Changing the preference later has no effect on an adapter that already
        // exists.
        userFocusLine = PrefUtil.getInt("SETTING_SCALE") < 2
    }

    override fun clear() {
        // Banner state is released before the base class empties the item list.
        mBanner.clear()
        super.clear()
    }

    override fun getItemViewType(position: Int): Int {
        // Every item must be one of the six model classes, because any other class throws
        // IllegalArgumentException here. The ordinals returned must match the cases in
        // onCreateViewHolder and onBindViewHolder.
        val item = getItem(position)
        return when (item) {
            is LoungeSectionVote -> VoteMenuType.VOTE.ordinal
            is LoungeSectionVoteReady -> VoteMenuType.VOTE_READY.ordinal
            is LoungeSectionVotePrev -> VoteMenuType.PREV.ordinal
            is LoungeSectionBanner -> VoteMenuType.BANNER.ordinal
            is LoungeSectionVoteYesterday -> VoteMenuType.DAILY.ordinal
            is LoungeSectionVoteEvent -> VoteMenuType.EVENT.ordinal
            else -> throw IllegalArgumentException("Invalid type of data $position")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        // Dispatch uses the holder's view type rather than the item's class. The casts to each
        // holder class below depend on onCreateViewHolder having created that holder for the same
        // ordinal.
        val viewType = viewHolder.itemViewType
        if (viewType == VoteMenuType.EVENT.ordinal) {
            val holder: EventViewHolder = viewHolder as EventViewHolder

            val view: View = viewHolder.itemView

            var item = getItem(position) as LoungeSectionVoteEvent
            val ev = item.ev

            // A positive event count fills the count into the subtitle. For example, ev = 3
            // formats tv_sub_event with 3, while 0 or a negative value shows the empty-event
            // message instead.
            if (ev > 0) {
                view.findViewById<TextView>(R.id.tv_sub_event).text = mContext.getString(R.string.tv_sub_event, ev)
            } else {
                view.findViewById<TextView>(R.id.tv_sub_event).text = mContext.getString(R.string.tv_sub_event_empty)
            }
            // Selecting a TextView is what lets a marquee ellipsize scroll, if the layout asks for
            // one.
            view.findViewById<TextView>(R.id.tv_title_event).isSelected = true

            FontUtils.focusWord(view.findViewById<TextView>(R.id.tv_title_event), colorRes = R.color.underline_white)

            // The whole row is the tap target for the event list.
            view.setClickAnimationListener {
                EventListActivity.open(mContext)
            }
        } else if (viewType == VoteMenuType.DAILY.ordinal) {
            var item = getItem(position) as LoungeSectionVoteYesterday
            var view: View = viewHolder.itemView
            val holder: DailyViewHolder = viewHolder as DailyViewHolder
            // The title is formatted with the yesterday date string as the model supplies it.
            view.findViewById<TextView>(R.id.tv_title).text = mContext.getString(R.string.tv_yesterday, item.ydate)
            FontUtils.focusWord(view.findViewById<TextView>(R.id.tv_title), colorRes = R.color.underline_white2)

            // Slots are filled by index into four-element arrays, so at most four entries fit.
            // Frames are hidden first and shown only for entries present.
            holder.arrFrame.forEach { it?.visibility = View.GONE }
            item.vote?.forEachIndexed { i, data ->
                holder.arrFrame[i].visibility = View.VISIBLE

                holder.arrName[i].text = data.name
                // Ranks here are simply position plus one, so the second entry shows "2" even when
                // totals tie, unlike the tie-aware ranks in the VOTE row.
                holder.arrRank[i].text = "${i + 1}"
                holder.arrImg[i].intoArtist(data.pic, true, true)
            }
            // The tap is forwarded to openDailyRank, which does nothing when the item has no
            // yindex.
            view.setClickAnimationListener { openDailyRank(item, this, it) }
        } else if (viewType == VoteMenuType.VOTE_READY.ordinal) {
            var item = getItem(position) as LoungeSectionVoteReady
            val view: View = viewHolder.itemView

            view.findViewById<TextView>(R.id.tv_title_vote_ready).run {
                FontUtils.font(this, "DoHyeon-Regular.ttf")
                FontUtils.setTextSizeScreenRatio(this, 15f)
            }

            view.findViewById<TextView>(R.id.tv_sub).run {
                FontUtils.setTextSizeScreenRatio(this, 24f)
            }

            view.findViewById<TextView>(R.id.tv_start_date).run {
                FontUtils.setTextSizeScreenRatio(this, 10f)
            }

            view.findViewById<TextView>(R.id.tv_sub).run {
                FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf")
            }

            view.findViewById<TextView>(R.id.tv_start_date).run {
                FontUtils.font(this, "NotoSansKR-Light-Hestia.otf")
            }

            // A start date switches the row into countdown mode. The subtitle is formatted with
            // prev and cut, the title is formatted with now, and the start-date label is shown.
            // Without a start date the run block below shows the generic ready texts, underlines
            // the title whether or not userFocusLine is set, and hides the date label.
            item.sdate?.let { sdate ->
                view.findViewById<TextView>(R.id.tv_sub).text =
                    mContext.getString(R.string.msg_vote_ready_sub_start, item.prev, item.cut)
                view.findViewById<TextView>(R.id.tv_start_date).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_title_vote_ready).text =
                    mContext.getString(R.string.msg_vote_ready_start, item.now)
                if (userFocusLine) {
                    FontUtils.focusWord(
                        view.findViewById<TextView>(R.id.tv_title_vote_ready),
                        colorRes = R.color.underline_white
                    )
                }
                view.findViewById<TextView>(R.id.tv_start_date)?.also {
                    FontUtils.font(
                        it,
                        "NotoSansKR-Thin-Hestia.otf"
                    )
                }

                // Cancelling first keeps a single task writing to the views. The direct call fills
                // the label right away instead of leaving it blank until the timer thread runs.
                // The tick posts to the UI thread because TimerTask.run executes on the Timer's
                // own background thread, where views must not be touched.
                mTimer?.cancel()
                updateStartTime(view, sdate, this@LoungeSectionAdapter)
                mTimer = Timer(false).also {
                    it.scheduleAtFixedRate(object : TimerTask() {
                        override fun run() {
                            mContext.runOnUiThread {
                                updateStartTime(view, sdate, this@LoungeSectionAdapter)
                            }
                        }
                    }, 0, 1000) //실행 1000ms(1초) 마다
                }
            } ?: kotlin.run {
                view.findViewById<TextView>(R.id.tv_sub).text = mContext.getString(R.string.msg_vote_ready_sub)
                view.findViewById<TextView>(R.id.tv_title_vote_ready).text = mContext.getString(R.string.msg_vote_ready)
                FontUtils.focusWord(
                    view.findViewById<TextView>(R.id.tv_title_vote_ready),
                    colorRes = R.color.underline_white
                )
                view.findViewById<TextView>(R.id.tv_start_date).visibility = View.GONE
            }
            // The ready row opens the monthly clap ranking for this item's index and the signed-in
            // user's code and artist.
            view.setClickAnimationListener {
                ClapRankActivity.open(
                    mContext,
                    ClapRankActivity.ClapRankViewType.DEFAULT,
                    RankPeriod.MONTHLY,
                    item.index,
                    UserSession.get().code,
                    UserSession.get().artist
                )
            }
        } else if (viewType == VoteMenuType.BANNER.ordinal) {
            var item = getItem(position) as LoungeSectionBanner
            val view: View = viewHolder.itemView
            view.findViewById<LoopingViewPager>(R.id.pager_section).adapter
            // BannerController builds or refreshes the looping pager inside this row from the
            // item's banner list.
            mBanner.setPager(view, item.banner)
        } else if (viewType == VoteMenuType.VOTE.ordinal) {
            val view: View = viewHolder.itemView
            val holder: VoteViewHolder = viewHolder as VoteViewHolder
            var item = getItem(position) as LoungeSectionVote

            // When the model has no vote data, nothing in this row is rewritten on bind.
            item.vote?.let { vote ->
                view.findViewById<TextView>(R.id.tv_aritst_count).text =
                    mContext.getString(R.string.tv_aritst_count, vote.count)
                view.findViewById<Button>(R.id.btn_reward).text =
                    mContext.getString(R.string.view_reward_month, item.nm)
                view.findViewById<TabLayout>(R.id.tabLayout).apply {
                    // Only the second tab carries the month name. getTabAt returns null when that
                    // tab is absent, and the label is then skipped.
                    getTabAt(1)?.run {
                        text = mContext.getString(R.string.view_tab_month, item.nm)
                    }
                }
                view.findViewById<Button>(R.id.btn_reward)?.run {
                    setClickAnimationListener {
                        // The reward button opens the rank detail screen for this vote, with false
                        // as the last argument.
                        VoteRankDetailActivity.open(mContext, vote._id, vote.title, false)
                    }
                }
                FontUtils.font(
                    view.findViewById<TextView>(R.id.tv_end_date),
                    "NotoSansKR-Light-Hestia.otf"
                )

                view.findViewById<Button>(R.id.btn_detail)?.run {
                    // The label is restored on every bind from the text captured when the holder
                    // was created, because updateEndTime may have replaced it with the vote-ended
                    // text for an earlier vote.
                    text = holder.detailLabel
                    setClickAnimationListener {
                        VoteRankActivity.open(
                            mContext,
                            if (PrefUtil.getBoolean("VOTE_TYPE_RANGE_DAILY")) VoteRankActivity.TypeView.DAILY else VoteRankActivity.TypeView.MONTHLY,
                            RankPeriod.DAILY_MONTHLY,
                            vote._id,
                            vote.title,
                            UserSession.get().code,
                            UserSession.get().artist
                        )
                    }
                }
                // All four slots are hidden first and then revealed per top entry. The holder
                // arrays have four elements, so top entries past the fourth have no slot to fill.
                holder.arrFrame.forEach { it?.visibility = View.GONE }
                if (vote.top != null) {
                    // beforeT holds the previous counted total and tRank the rank shown. The rank
                    // advances only when a total differs from the one before it, so equal totals
                    // in a row share a rank. For example, totals 500, 500, 300 show 1, 1, 2.
                    var beforeT = 0L
                    var tRank = 0

                    vote.top?.forEachIndexed { i, data ->
                        holder.arrFrame[i].visibility = View.VISIBLE

                        val name = holder.arrName[i]
                        val img = holder.arrImg[i]

                        name.text = data.name
                        FontUtils.focusWord(name, size = 22)
                        holder.arrTotal[i].text = toComma(data.total)
                        val rank = holder.arrRank[i]
                        if (data.total > 0L) {
                            val progress = holder.arrProgress[i]
                            progress.progress = 0
                            // Progress is total/goal as a percentage rounded to two decimals, then
                            // truncated. For example, total 1234 and goal 5000 give 24.68 and a
                            // progress of 24. A goal of 0 or less leaves the bar at 0 and skips
                            // the division.
                            if (vote.goal > 0) {
                                val d =
                                    Math.round((data.total.toDouble() / vote.goal.toDouble() * 100.0) * 100.0) / 100.0
                                progress.progress = d.toInt()
                            }

                            if (beforeT != data.total) {
                                beforeT = data.total
                                tRank += 1
                            }
                            // Every entry that shares the first rank gets the top color, and all
                            // later ranks get the middle color.
                            if (tRank == 1) {
                                rank.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_top))
                            } else {
                                rank.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_middle))
                            }
                            rank.text = "$tRank"

                        } else {
                            // Entries with no votes show "-" and leave beforeT and tRank
                            // unchanged, so they do not take up a rank number.
                            rank.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_middle))
                            rank.text = "-"
                        }

                        val bannerFrame = holder.arrBanner[i]
                        val bannerImg = holder.arrBannerImg[i]
                        // The banner is hidden and the image shown on every bind, because a
                        // recycled holder may carry the daily-mode state of another vote.
                        bannerFrame.visibility = View.GONE
                        img.visibility = View.VISIBLE
                        // In daily mode, an entry with a banner URL shows the banner, which also
                        // opens the artist, and hides the profile image unless mIsShowProfileImage
                        // is set. The profile image is still loaded below either way.
                        if (PrefUtil.getBoolean("VOTE_TYPE_RANGE_DAILY")) {
                            data.b?.let { url ->
                                bannerImg.intoObroRen(Glide.with(mContext), url)
                                bannerFrame.visibility = View.VISIBLE
                                bannerImg.setClickAnimationListener {
                                    ArtistActivity.open(
                                        mContext,
                                        data.code
                                    )
                                }
                                if (!mIsShowProfileImage) img.visibility = View.GONE
                            }
                        }
                        img.intoArtist(data.pic, true, false)

                        img.setClickAnimationListener { ArtistActivity.open(mContext, data.code) }
                        // The tap always plays the scale animation, but the vote dialog opens only
                        // while vote.status is 1. A null vote title is passed as "". Closing the
                        // dialog through its callback runs mListener.
                        holder.arrVote[i].setOnClickListener {
                            AnimationHelper.makeClicAnimation(it, 150, 1.2f) {
                                if (vote.status == 1) VoteDialog.open(
                                    mContext,
                                    item.point2,
                                    vote._id,
                                    vote.title ?: "",
                                    VoteRankData(data.pic, data.code, data.name, data.total)
                                ) { mListener.invoke() }
                            }
                        }
                    }
                    // The detail button is made visible only when a top list exists. Otherwise it
                    // keeps whatever visibility it had.
                    view.findViewById<Button>(R.id.btn_detail).visibility = View.VISIBLE
                }


                // The user's own artist block mirrors one top slot. The percentage text is the
                // rounded value d, for example "24.68". The server-provided my_rank is shown only
                // when the total is above zero, and "-" is shown otherwise.
                vote.my?.let { myData ->
                    view.findViewById<LinearLayout>(R.id.layout_my_artist).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_name).text = myData.name
                    FontUtils.focusWord(view.findViewById<TextView>(R.id.tv_name), size = 22)
                    view.findViewById<TextView>(R.id.tv_total).text = toComma(myData.total)

                    if (myData.total > 0L) {
                        view.findViewById<ProgressBar>(R.id.pg_vote).progress = 0
                        if (vote.goal > 0) {
                            val d =
                                Math.round((myData.total.toDouble() / vote.goal.toDouble() * 100.0) * 100.0) / 100.0
                            view.findViewById<ProgressBar>(R.id.pg_vote).progress = d.toInt()
                            view.findViewById<TextView>(R.id.tv_aritst_percent).text =
                                mContext.getString(R.string.my_artist_progress, "$d")
                        } else {
                            view.findViewById<TextView>(R.id.tv_aritst_percent).text = ""
                            view.findViewById<ProgressBar>(R.id.pg_vote).progress = 0
                        }
                        view.findViewById<TextView>(R.id.tv_rank).text = "${vote.my_rank}"
                    } else {
                        view.findViewById<TextView>(R.id.tv_rank).text = "-"
                        view.findViewById<TextView>(R.id.tv_aritst_percent).text = ""
                        view.findViewById<ProgressBar>(R.id.pg_vote).progress = 0
                        if (vote.goal < 1) {
                            view.findViewById<TextView>(R.id.tv_aritst_percent).text = ""
                            view.findViewById<ProgressBar>(R.id.pg_vote).progress = 0
                        }
                    }

                    view.findViewById<ImageView>(R.id.iv_image)
                        .intoArtist(myData.pic, true, false)
                    view.findViewById<ImageView>(R.id.iv_image)
                        .setClickAnimationListener { ArtistActivity.open(mContext, myData.code) }
                    view.findViewById<LinearLayout>(R.id.btn_vote).setOnClickListener {
                        AnimationHelper.makeClicAnimation(it, 150, 1.2f) {
                            if (vote.status == 1) VoteDialog.open(
                                mContext,
                                item.point2,
                                vote._id,
                                vote.title ?: "",
                                VoteRankData(myData.pic, myData.code, myData.name, myData.total)
                            ) { mListener.invoke() }
                        }
                    }
                }
                // The block starts hidden in VoteViewHolder and is hidden again here, so a
                // recycled row that showed one doesn't keep it for a vote without user data.
                if (vote.my == null) view.findViewById<LinearLayout>(R.id.layout_my_artist).visibility =
                    View.GONE


                // This uses the same shared timer as the ready row, so binding this row also stops
                // a start countdown that is still running. The immediate call fills the end label
                // before the first tick.
                mTimer?.cancel()
                updateEndTime(view, vote, this, item)
                mTimer = Timer(false).also {
                    it.scheduleAtFixedRate(object : TimerTask() {
                        override fun run() {
                            mContext.runOnUiThread {
                                updateEndTime(view, vote, this@LoungeSectionAdapter, item)
                            }
                        }
                    }, 0, 1000)
                }

            }
        } else if (viewType == VoteMenuType.PREV.ordinal) {
            val view: View = viewHolder.itemView
            val holder: PrevViewHolder = viewHolder as PrevViewHolder
            var item = getItem(position) as LoungeSectionVotePrev
            item.vote?.let { vote ->
                view.findViewById<TextView>(R.id.tv_title_prev).text = vote.title
                view.findViewById<ImageView>(R.id.iv_image_prev).intoArtist(vote.pic, false, true)
                FontUtils.font(view.findViewById<TextView>(R.id.tv_title_prev), "DoHyeon-Regular.ttf")
                if (userFocusLine)
                    FontUtils.focusWord(view.findViewById<TextView>(R.id.tv_title_prev), colorRes = R.color.underline_white)
                FontUtils.font(view.findViewById<TextView>(R.id.tv_sub_prev1), "NotoSansKR-Medium-Hestia.otf")
                FontUtils.font(view.findViewById<TextView>(R.id.tv_sub_prev2), "DoHyeon-Regular.ttf")
                view.findViewById<TextView>(R.id.tv_sub_prev2).text = vote.name

                val colors = intArrayOf(
                    Color.parseColor("#a96b09"),
                    Color.parseColor("#ffdf87"),
                    Color.parseColor("#a96b09")
                )
                val positions = floatArrayOf(0.0f, 0.5f, 1.0f)
                ViewHelper.setLinearGradientText(view.findViewById(R.id.tv_sub_prev2), colors, positions)

                view.findViewById<FrameLayout>(R.id.btn_prev).setClickAnimationListener {
                    VoteRankActivity.open(
                        mContext,
                        VoteRankActivity.TypeView.MONTHLY,
                        RankPeriod.MONTHLY,
                        vote._id,
                        vote.title,
                        UserSession.get().code,
                        UserSession.get().artist
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each ordinal gets its own layout and holder. The ready and previous-vote holders keep no
        // view references, so their binds look views up by id every time. The banner holder is an
        // inner class of BannerController, created on the mBanner instance.
        return when (viewType) {
            VoteMenuType.VOTE.ordinal ->
                VoteViewHolder(
                    mContext,
                    userFocusLine,
                    inflater.inflate(R.layout.section_vote, parent, false),
                    mListener
                )
            VoteMenuType.VOTE_READY.ordinal -> ReadyViewHolder(mContext, inflater.inflate(R.layout.section_vote_ready, parent, false))
            VoteMenuType.PREV.ordinal -> PrevViewHolder(mContext, inflater.inflate(R.layout.section_vote_prev, parent, false))
            VoteMenuType.BANNER.ordinal -> mBanner.BannerViewHolder(parent.context, inflater.inflate(R.layout.section_banner, parent, false))
            VoteMenuType.DAILY.ordinal -> DailyViewHolder(mContext, inflater.inflate(R.layout.section_vote_daily, parent, false))
            VoteMenuType.EVENT.ordinal -> EventViewHolder(mContext, inflater.inflate(R.layout.section_vote_event, parent, false))
            else -> throw IllegalArgumentException("Invalid type of data $viewType")
        }
    }

    /**
     * sdate is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and no explicit time zone, so the
     * device's default zone applies. A string that does not match makes SimpleDateFormat.parse
     * throw ParseException, which is not caught here. An empty sdate leaves the label untouched.
     * When remainOnlyTime returns empty text, the label is hidden and the shared timer is
     * cancelled and set to null, so the countdown stops itself.
     */
    private fun updateStartTime(view: View, sdate: String, lsAdapter: LoungeSectionAdapter) {
        view.findViewById<TextView>(R.id.tv_start_date)?.run {
            if (StringUtil.isNotEmpty(sdate)) {
                var d = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA).parse(sdate)
                d?.let {
                    val str = DateUtil.remainOnlyTime(it)
                    if (StringUtil.isNotEmpty(str)) {
                        this.text = str
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                        lsAdapter.mTimer?.cancel()
                        lsAdapter.mTimer = null
                    }
                }
            }
        }
    }

    /**
     * The label is built as calcEndDate, then ", " only when that part is non-empty, then
     * remainTime. Empty text means the vote is over: the ended message is shown and the detail
     * button's text becomes the vote-end label. Otherwise a daily or a month-named prefix is
     * chosen from the preference read on this tick, so a tab switch changes the prefix on the next
     * tick.
     */
    private fun updateEndTime(view: View, vote: VoteData, lsAdapter: LoungeSectionAdapter, lsVote:LoungeSectionVote) {
        view.findViewById<TextView>(R.id.tv_end_date)?.run {

            if (StringUtil.isNotEmpty(vote.edate)) {
                var d = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA).parse(vote.edate)
                d?.let {
                    var str = DateUtil.calcEndDate(it)
                    if (StringUtil.isNotEmpty(str)) str += ", "
                    str += DateUtil.remainTime(it)

                    var isDailyMode = PrefUtil.getBoolean("VOTE_TYPE_RANGE_DAILY")

                    if (StringUtil.isEmpty(str))
                    {
                        text = lsAdapter.mContext.getString(R.string.tv_end_date_end)
                        view.findViewById<Button>(R.id.btn_detail)?.also { it.text = lsAdapter.mContext.getString(R.string.btn_vote_end) }
                    }
                    else if (isDailyMode) text = lsAdapter.mContext.getString(R.string.tv_end_date_daily) + " " + str
                    else text = lsAdapter.mContext.getString(R.string.tv_end_date_vote, lsVote.nm) + " " + str
                }
            }
        }
    }

    /**
     * The four numbered rank slots of the layout are looked up once into parallel arrays, where
     * index 0 is slot 1, so the bind code can address slot i directly. Fonts, text sizes and
     * initial visibility are applied once here rather than on every bind.
     */
    class VoteViewHolder(context: Context, userFocusLine: Boolean, itemView: View, val mListener:() -> Unit) : RecyclerView.ViewHolder(itemView) {
        val arrFrame: Array<CardView>
        val arrRank: Array<TextView>
        val arrName: Array<TextView>
        val arrTotal: Array<TextView>
        val arrImg: Array<ImageView>
        val arrVote: Array<LinearLayout>
        val arrProgress: Array<ProgressBar>

        val arrBanner: Array<ConstraintLayout>
        val arrBannerImg: Array<ImageView>
        /**
         * This is read before any bind runs, so it keeps the layout's original button text for
         * restoring later.
         */
        val detailLabel: CharSequence? = itemView.findViewById<Button>(R.id.btn_detail)?.text

        init {
            arrFrame = arrayOf(itemView.findViewById(R.id.layout_rank1), itemView.findViewById(R.id.layout_rank2), itemView.findViewById(R.id.layout_rank3), itemView.findViewById(R.id.layout_rank4))
            arrRank = arrayOf(itemView.findViewById(R.id.tv_rank1), itemView.findViewById(R.id.tv_rank2), itemView.findViewById(R.id.tv_rank3), itemView.findViewById(R.id.tv_rank4))
            arrName = arrayOf(itemView.findViewById(R.id.tv_name1), itemView.findViewById(R.id.tv_name2), itemView.findViewById(R.id.tv_name3), itemView.findViewById(R.id.tv_name4))
            arrTotal = arrayOf(itemView.findViewById(R.id.tv_total1), itemView.findViewById(R.id.tv_total2), itemView.findViewById(R.id.tv_total3), itemView.findViewById(R.id.tv_total4))
            arrImg = arrayOf(itemView.findViewById(R.id.iv_rank1), itemView.findViewById(R.id.iv_rank2), itemView.findViewById(R.id.iv_rank3), itemView.findViewById(R.id.iv_rank4))
            arrVote = arrayOf(itemView.findViewById(R.id.btn_vote1), itemView.findViewById(R.id.btn_vote2), itemView.findViewById(R.id.btn_vote3), itemView.findViewById(R.id.btn_vote4))
            arrProgress = arrayOf(itemView.findViewById(R.id.pg_vote1), itemView.findViewById(R.id.pg_vote2), itemView.findViewById(R.id.pg_vote3), itemView.findViewById(R.id.pg_vote4))

            arrBanner = arrayOf(itemView.findViewById(R.id.layout_top_banner1), itemView.findViewById(R.id.layout_top_banner2), itemView.findViewById(R.id.layout_top_banner3), itemView.findViewById(R.id.layout_top_banner4))
            arrBannerImg = arrayOf(itemView.findViewById(R.id.iv_top_banner1), itemView.findViewById(R.id.iv_top_banner2), itemView.findViewById(R.id.iv_top_banner3), itemView.findViewById(R.id.iv_top_banner4))

            AppConstants.changeTabsFont(itemView.findViewById<TabLayout>(R.id.tabLayout))
            // The initial tab is selected before the listener is attached, and with isInit set.
            // Building the holder therefore neither writes the preference nor calls mListener.
            selectMenu(itemView.findViewById<TabLayout>(R.id.tabLayout), if(PrefUtil.getBoolean("VOTE_TYPE_RANGE_DAILY")) 0 else 1 , true)
            itemView.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // A real tab change stores the new range and calls mListener. Reselecting the
                    // current tab does nothing, because the reselect callback is empty.
                    selectMenu(itemView.findViewById<TabLayout>(R.id.tabLayout), tab.position)
                }
                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            })

            arrFrame.forEach { it?.visibility = View.GONE }
            arrName.forEach {
                it?.run { FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf") }
                // Fixed sizes apply only when the scale setting disabled the focus effect.
                // Otherwise the layout's sizes stay.
                if (!userFocusLine) it?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            }
            arrRank.forEach { it?.run { FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf") } }
            arrTotal.forEach {
                it?.run { FontUtils.font(this, "Sora-SemiBold.ttf") }
                if (!userFocusLine) it?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f)
                it?.isSelected = true
            }
            itemView.findViewById<TextView>(R.id.tv_aritst_percent)?.run {
                FontUtils.font(this, "NotoSansKR-Light-Hestia.otf")
            }
            itemView.findViewById<TextView>(R.id.tv_aritst_my)?.run {
                FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf")
            }
            // The user's artist block starts hidden and is shown on bind only when the vote has
            // user data.
            itemView.findViewById<LinearLayout>(R.id.layout_my_artist)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_rank)?.run {
                FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf")
            }
            itemView.findViewById<TextView>(R.id.tv_name)?.run {
                FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf")
                if (!userFocusLine) this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            }
            itemView.findViewById<TextView>(R.id.tv_total)?.run {
                FontUtils.font(this, "Sora-SemiBold.ttf")
                if (!userFocusLine) this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f)
                this.isSelected = true
            }
            itemView.findViewById<Button>(R.id.btn_detail)?.run {
                FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf")
            }
            itemView.findViewById<TextView>(R.id.tv_aritst_count)?.run {
                FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf")
            }
        }

        /**
         * With isInit set, this only moves the tab selection. Otherwise position 0 stores true for
         * daily mode, any other position stores false for monthly mode, and then the listener
         * runs.
         */
        fun selectMenu(tabLayout: TabLayout, position:Int, isInit:Boolean = false)
        {
            if (isInit) tabLayout.selectTab(tabLayout.getTabAt(position))
            else {
                PrefUtil.write("VOTE_TYPE_RANGE_DAILY", position == 0)
                mListener?.invoke()
            }
        }

    }

    /**
     * Holds no views, because the ready row is bound with findViewById calls on every bind.
     */
    class ReadyViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Holds no views, because the previous-vote row is bound with findViewById calls on every
     * bind.
     */
    class PrevViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Caches the four slots of yesterday's top list in arrays where index 0 is slot 1, which the
     * DAILY bind indexes by entry position.
     */
    class DailyViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        val arrFrame: Array<LinearLayout>
        val arrName: Array<TextView>
        val arrImg: Array<ImageView>
        val arrRank: Array<TextView>

        init {
            arrFrame = arrayOf(itemView.findViewById(R.id.layout_y_top1), itemView.findViewById(R.id.layout_y_top2), itemView.findViewById(R.id.layout_y_top3), itemView.findViewById(R.id.layout_y_top4))
            arrName = arrayOf(itemView.findViewById(R.id.tv_y_top1), itemView.findViewById(R.id.tv_y_top2), itemView.findViewById(R.id.tv_y_top3), itemView.findViewById(R.id.tv_y_top4))
            arrImg = arrayOf(itemView.findViewById(R.id.iv_y_top1), itemView.findViewById(R.id.iv_y_top2), itemView.findViewById(R.id.iv_y_top3), itemView.findViewById(R.id.iv_y_top4))
            arrRank = arrayOf(itemView.findViewById(R.id.tv_y_rank1), itemView.findViewById(R.id.tv_y_rank2), itemView.findViewById(R.id.tv_y_rank3), itemView.findViewById(R.id.tv_y_rank4))

            arrName.forEach { it?.run { FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf") } }
            arrRank.forEach { it?.run { FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf") } }
            itemView.findViewById<TextView>(R.id.tv_title)?.apply { FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf") }
        }
    }

    /**
     * Only applies the title and subtitle fonts once, because the event count text is set on every
     * bind.
     */
    class EventViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_title_event).run {
                FontUtils.font(this, "DoHyeon-Regular.ttf")
            }
            itemView.findViewById<TextView>(R.id.tv_sub_event).run {
                FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf")
            }
        }
    }

    /**
     * Opens yesterday's daily ranking for the item's yindex, and does nothing when it is null.
     */
    private fun openDailyRank(item: LoungeSectionVoteYesterday, lsAdapter: LoungeSectionAdapter, view: View) {
        item.yindex?.let{  DailyRankActivity.open(lsAdapter.mContext, it) }
    }
}
