/*
 * Fills a RecyclerView with two kinds of rows: an artist header row, and clap rows that show a
 * live end-date countdown, rank text, stats and buttons that open other screens. getItemViewType
 * turns each item's class into a LoungeSectionClapKind ordinal. onCreateViewHolder inflates the
 * layout for that ordinal, and onBindViewHolder fills the row by the same ordinal. Some state is
 * held once per adapter and shared by all rows: one rotation animator for the header background,
 * one Timer that refreshes the countdown every second, and one showcase sequence for the tutorial.
 * The tutorial runs only if mIsVisibleTutorial is set true before a clap row is bound.
 */
package app.clap

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import app.animation.scrollFocus
import app.base.AnimatedActivity
import app.dialog2.ImageConfirmDialog
import app.home.BaseListAdapter
import app.util.FontUtils
import app.util.AsyncTimer
import app.util.scrolltoItemPositionTop
import app.util.setClickAnimationListener
import app.util.intoArtist
import app.util.toComma
import app.util2.AnimationHelper
import app.util2.DateUtil
import app.util2.PrefUtil
import app.util2.StringUtil

import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.clap.LoungeSectionClap
import com.dalnolin.mmt._frame._main.clap.LoungeSectionClapHeader
import com.dalnolin.mmt._frame._main.clap.LoungeSectionClapKind
import com.dalnolin.mmt._frame.artist.ArtistActivity
import com.dalnolin.mmt._frame.board.BoardObroRenListActivity
import com.dalnolin.mmt._frame.board.BoardArtistPictureListActivity
import com.dalnolin.mmt._frame.board.BoardCheerActivity
import com.dalnolin.mmt._frame.board.BoardPrivateActivity
import com.dalnolin.mmt._frame.clap.ClapActivity
import com.dalnolin.mmt._frame.clap.ClapRankActivity
import com.dalnolin.mmt._frame.selector.MelviTixActivity
import com.dalnolin.mmt.network.model.BoardPrivatePrepare

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView as ShowcaseItem
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence as ShowcaseSequence

import app.event.EventMessage
import app.rank.RankPeriod

import com.dalnolin.mmt.R.id as ViewIds

import app.session.UserSession

import org.greenrobot.eventbus.EventBus

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * The activity serves as the context for inflating views and reading strings, as the screen that
 * other screens are opened from, and as the target of runOnUiThread. Items are typed Any, but only
 * LoungeSectionClapHeader and LoungeSectionClap are accepted.
 */
class ClapLoungeAdapter(val mContext: AnimatedActivity) : BaseListAdapter<Any>() {

    /**
     * Created once from the activity and reused for every row that onCreateViewHolder inflates.
     */
    private val inflater : LayoutInflater = LayoutInflater.from(mContext);

    /**
     * Holder for rows inflated from section_clap. Typefaces are applied once, when the holder is
     * created, so rebinding never repeats that work. The holder keeps no view references, so
     * onBindViewHolder looks each view up again on every bind.
     */
    class ClapViewHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.findViewById<TextView>(ViewIds.tv_end_date).apply {
                FontUtils.font(this, "NotoSansKR-Light-Hestia.otf")

            }
            view.findViewById<TextView>(ViewIds.tv_rank).apply {
                FontUtils.font(this, "NotoSansKR-Light-Hestia.otf")

            }
            view.findViewById<Button>(ViewIds.btn_cheer).apply {
                FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf")

            }
            view.findViewById<Button>(ViewIds.btn_detail).apply {
                FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf")
            }
            view.findViewById<TextView>(ViewIds.tv_title1).apply {
                FontUtils.font(this, "DoHyeon-Regular.ttf")
            }
            view.findViewById<TextView>(ViewIds.tv_sub1).apply {
                FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf")
            }

            // itemView is the same view that was passed to the constructor, so these lookups
            // search the same row as the ones above.
            itemView.findViewById<TextView>(ViewIds.tv_title_private).apply {
                FontUtils.font(this, "DoHyeon-Regular.ttf")
            }
            itemView.findViewById<TextView>(ViewIds.tv_desc_private).apply {
                FontUtils.font(this, "NotoSansKR-Light-Hestia.otf")
            }
            itemView.findViewById<TextView>(ViewIds.tv_title_event).apply {
                FontUtils.font(this, "DoHyeon-Regular.ttf")
            }
            itemView.findViewById<TextView>(ViewIds.tv_sub_event).apply {
                FontUtils.font(this, "NotoSansKR-Light-Hestia.otf")
            }
            itemView.findViewById<TextView>(ViewIds.tv_title_cheer).apply {
                FontUtils.font(this, "DoHyeon-Regular.ttf")
            }
            itemView.findViewById<TextView>(ViewIds.tv_total1).apply {
                FontUtils.font(this, "NotoSansKR-Light-Hestia.otf")
            }
            itemView.findViewById<TextView>(ViewIds.tv_total2).apply {
                FontUtils.font(this, "Sora-ExtraBold.ttf")
            }
            itemView.findViewById<TextView>(ViewIds.tv_today1).apply {
                FontUtils.font(this, "NotoSansKR-Light-Hestia.otf")
            }
            itemView.findViewById<TextView>(ViewIds.tv_today2).apply {
                FontUtils.font(this, "Sora-ExtraBold.ttf")
            }
            itemView.findViewById<Button>(ViewIds.btn_detail_cheer).apply {
                FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf")
            }
        }
    }

    /**
     * Holder for rows inflated from section_clap_header. It sets typefaces once at creation and
     * keeps no view fields.
     */
    class HeaderViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {

            itemView.findViewById<TextView>(ViewIds.tv_name).apply {
                FontUtils.font(this, "DoHyeon-Regular.ttf")
            }
            itemView.findViewById<TextView>(ViewIds.tv_date).apply {
                FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf")
            }
            itemView.findViewById<TextView>(ViewIds.tv_fan).apply {
                FontUtils.font(this, "NotoSansKR-Light-Hestia.otf")
                // A TextView must be selected for a marquee ellipsize, if the layout sets one, to
                // scroll the fan text.
                isSelected = true
            }
        }
    }

    /**
     * One animator for the whole adapter, so at most one header background spins at any time.
     */
    var mAnimator: ObjectAnimator? = null

    /**
     * Starts an endless linear spin of the given view: 360 degrees every 5000 ms, which is 72
     * degrees per second. The full turn ends where it began, so RESTART repeats without a visible
     * jump. If the same view is already spinning, the call returns at once, so rebinding the
     * header keeps the current spin instead of restarting it.
     */
    @SuppressLint("SetTextI18n")
    fun setHeaderRotation(view: View) {
        if (mAnimator != null) {
            // === checks identity. A recycled header bound into a different view does not match,
            // so the old animator is cancelled and replaced.
            when (mAnimator?.isRunning == true && mAnimator?.target === view) {
                true -> {
                    return
                }
                else -> {
                    mAnimator?.cancel()
                    mAnimator = null
                }
            }
        }
        // The spin starts from the view's current rotation, so an angle left by a cancelled
        // animator carries on smoothly. For example, a rotation of 90 animates from 90 to 450.
        val value = PropertyValuesHolder.ofFloat(View.ROTATION, view.rotation, view.rotation + 360f)
        mAnimator = ObjectAnimator.ofPropertyValuesHolder(view, value)
        mAnimator?.apply {
            duration = 5000
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            start()
        }
    }

    /**
     * The ordinal returned here is the viewType that onCreateViewHolder and onBindViewHolder
     * switch on, so the three methods must stay in step.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is LoungeSectionClapHeader -> {
                LoungeSectionClapKind.HEADER.ordinal
            }
            is LoungeSectionClap -> {
                LoungeSectionClapKind.CLAP.ordinal
            }
            else -> {
                // Any other item class in the list throws as soon as RecyclerView asks for its
                // type.
                throw IllegalArgumentException("Invalid type of data $position")
            }
        }
    }

    /**
     * Only the two ordinals produced by getItemViewType can arrive here. Anything else throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            LoungeSectionClapKind.HEADER.ordinal -> {
                val view = inflater.inflate(R.layout.section_clap_header, parent, false)
                HeaderViewHolder(mContext, view)
            }
            LoungeSectionClapKind.CLAP.ordinal -> {
                val view = inflater.inflate(R.layout.section_clap, parent, false)
                ClapViewHolder(mContext, view)
            }
            else -> {
                throw IllegalArgumentException("Invalid type of data $viewType")
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
    }

    /**
     * One timer for the whole adapter. Each clap bind cancels the previous timer and starts a new
     * one, so only the row bound last keeps ticking.
     */
    var mTimer : Timer? = null

    /**
     * A one-shot gate. makeShowcase clears it the first time it passes, so later binds do not
     * queue the tutorial steps again.
     */
    var mIsVisibleTutorial = false
    /**
     * The id lets the showcase library remember that this sequence has already been shown.
     * hasFired checks that record before any steps are built.
     */
    var mShowcase = ShowcaseSequence(mContext, "TUTORIAL_CLAP_LOUNGE")

    init {
        // Waits 100 ms between one tutorial step and the next.
        mShowcase.setConfig(ShowcaseConfig().apply { delay = 100L })
    }

    /**
     * Runs only while mIsVisibleTutorial is true, and clears the flag straight away. If the
     * sequence has never fired, it waits 500 ms, then adds seven steps aimed at views inside the
     * given row and starts them. A null view gives null targets, because every lookup goes through
     * view?.
     */
    fun makeShowcase(view: View?) {
        if(!mIsVisibleTutorial) return
        mIsVisibleTutorial = false
        if (!mShowcase.hasFired()) {
            AsyncTimer(500L) {
                // The padding around each highlighted view is ten times the R.dimen.dp size, in
                // whole pixels.
                val circularRadius = mContext.mContext.resources.getDimensionPixelSize(R.dimen.dp)*10
                // Steps are numbered from zero in the order they are added here. Both listeners
                // below depend on that numbering: 0 is the rank text and 6 is the board card.
                mShowcase.addSequenceItem(
                    ShowcaseItem.ShowcaseItemBuilder(mContext)
                        .setTarget(view?.findViewById(ViewIds.tv_rank))
                        .setDismissOnTouch(true).withRectangleShape(true)
                        .setShapePadding(circularRadius)
                        .setMaskColour(Color.parseColor("#ee0d62aa"))
                        .setTitleText(R.string.tutorial_title_clap_lounge_1).setContentText(R.string.tutorial_clap_lounge_1)
                        .setFadeDuration(400)
                        .build()
                )
                mShowcase.addSequenceItem(
                    ShowcaseItem.ShowcaseItemBuilder(mContext)
                        .setTarget(view?.findViewById(ViewIds.tv_end_date))
                        .setDismissOnTouch(true).withRectangleShape(true)
                        .setShapePadding(circularRadius)
                        .setMaskColour(Color.parseColor("#ee0d62aa"))
                        .setTitleText(R.string.tutorial_title_clap_lounge_4).setContentText(R.string.tutorial_clap_lounge_4)
                        .setFadeDuration(400)
                        .build()
                )
                mShowcase.addSequenceItem(
                    ShowcaseItem.ShowcaseItemBuilder(mContext)
                        .setTarget(view?.findViewById(ViewIds.layout_button))
                        .setDismissOnTouch(true).withRectangleShape(true)
                        .setShapePadding(circularRadius)
                        .setMaskColour(Color.parseColor("#ee0d62aa"))
                        .setTitleText(R.string.tutorial_title_clap_lounge_3).setContentText(R.string.tutorial_clap_lounge_3)
                        .setFadeDuration(400)
                        .build()
                )
                mShowcase.addSequenceItem(
                    ShowcaseItem.ShowcaseItemBuilder(mContext)
                        .setTarget(view?.findViewById(ViewIds.layout_private))
                        .setDismissOnTouch(true).withRectangleShape(true)
                        .setShapePadding(circularRadius)
                        .setMaskColour(Color.parseColor("#ee0d62aa"))
                        .setTitleText(R.string.tutorial_title_clap_lounge_5).setContentText(R.string.tutorial_clap_lounge_5)
                        .setFadeDuration(400)
                        .build()
                )
                mShowcase.addSequenceItem(
                    ShowcaseItem.ShowcaseItemBuilder(mContext)
                        .setTarget(view?.findViewById(ViewIds.layout_ap))
                        .setDismissOnTouch(true).withRectangleShape(true)
                        .setShapePadding(circularRadius)
                        .setMaskColour(Color.parseColor("#ee0d62aa"))
                        .setTitleText(R.string.tutorial_title_clap_lounge_6).setContentText(R.string.tutorial_clap_lounge_6)
                        .setFadeDuration(400)
                        .build()
                )
                mShowcase.addSequenceItem(
                    ShowcaseItem.ShowcaseItemBuilder(mContext)
                        .setTarget(view?.findViewById(ViewIds.layout_cheer))
                        .setDismissOnTouch(true).withRectangleShape(true)
                        .setShapePadding(circularRadius)
                        .setMaskColour(Color.parseColor("#ee0d62aa"))
                        .setTitleText(R.string.tutorial_title_clap_lounge_7).setContentText(R.string.tutorial_clap_lounge_7)
                        .setFadeDuration(400)
                        .build()
                )
                mShowcase.addSequenceItem(
                    ShowcaseItem.ShowcaseItemBuilder(mContext)
                        .setTarget(view?.findViewById<CardView>(ViewIds.btn_board))
                        .setDismissOnTouch(true).withRectangleShape(true)
                        .setShapePadding(circularRadius)
                        .setMaskColour(Color.parseColor("#ee0d62aa"))
                        .setTitleText(R.string.tutorial_title_clap_lounge_8).setContentText(R.string.tutorial_clap_lounge_8)
                        .setFadeDuration(400)
                        .build()
                )
                // scroll the view of each shown step into focus
                mShowcase.setOnItemShownListener { g, i ->
                    when(i) {
                        // When step i appears, the matching view in the row is scrolled into focus
                        // so the highlight lands on screen.
                        0 -> view?.findViewById<TextView>(ViewIds.tv_rank)?.apply {
                            scrollFocus()
                        }
                        1 -> view?.findViewById<TextView>(ViewIds.tv_end_date)?.apply {
                            scrollFocus()
                        }
                        2 -> view?.findViewById<LinearLayout>(ViewIds.layout_button)?.apply {
                            scrollFocus()
                        }
                        3 -> view?.findViewById<Button>(ViewIds.btn_private)?.apply {
                            scrollFocus()
                        }
                        4 -> view?.findViewById<CardView>(ViewIds.layout_ap)?.apply {
                            scrollFocus()
                        }
                        5 -> view?.findViewById<Button>(ViewIds.btn_detail_cheer)?.apply {
                            scrollFocus()
                        }
                        6 -> view?.findViewById<CardView>(ViewIds.btn_board)?.apply {
                            scrollFocus()
                        }
                    }
                }
                // after the last step, scroll back to the top and post an event
                mShowcase.setOnItemDismissedListener { g, i ->
                    when(i) {
                        // Index 6 is the seventh and last step added, so this runs when the
                        // tutorial ends. It scrolls the list back to the first item, then posts
                        // EventMessage(0) on the default EventBus 600 ms later.
                        6-> mContext.mContext.runOnUiThread {
                            // The row's parent must be the RecyclerView itself. If the row is
                            // detached or nested inside another view, the cast gives null and
                            // nothing happens.
                            val list = view?.parent as? RecyclerView ?: return@runOnUiThread
                            scrolltoItemPositionTop(list, 0, 0L)
                            AsyncTimer(600L) {
                                EventBus.getDefault().post(EventMessage(0))
                            }
                        }
                    }
                }
                // Starts only after all seven steps are added, so the sequence shows the full list
                // in order.
                mShowcase.start()
            }
        }
    }

    /**
     * Writes the end-date line of a clap row. It parses dday, builds "<calcEndDate>,
     * <remainTime>", and falls back to the end label when both parts are empty. An empty dday
     * leaves the text unchanged. The timer in onBindViewHolder calls this every second, so the
     * remaining time counts down.
     */
    private fun updateEndDateText(itemView: View?, item: LoungeSectionClap, adapter: ClapLoungeAdapter) {
        itemView?.findViewById<TextView>(ViewIds.tv_end_date)?.apply {
            if(StringUtil.isNotEmpty(item.dday)) {
                // dday must match this pattern exactly, because SimpleDateFormat.parse throws
                // ParseException for text it cannot parse.
                val dday = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA).parse(item.dday)
                when(val endDate= dday) {
                    // A null parse result leaves the text as it was.
                    null-> {}
                    else-> {
                        var date= DateUtil.calcEndDate(endDate)
                        // The comma is added only when the first part has text, so an empty first
                        // part never leaves a leading ", ".
                        if(StringUtil.isNotEmpty(date)) date+=", "
                        date+= DateUtil.remainTime(endDate)
                        // The string is empty only when both calcEndDate and remainTime returned
                        // empty text. In that case the end label replaces the countdown.
                        when(StringUtil.isEmpty(date)) {
                            true -> {
                                text= adapter.mContext.getString(R.string.tv_end_date_end)
                            }
                            else-> {
                                text= "${adapter.mContext.getString(R.string.tv_end_date)} $date"
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the row by the view type that getItemViewType chose for this position. Views are
     * reused, so every visibility, text and offset set in one branch is also set again on the next
     * bind.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        val itemView = viewHolder.itemView

        when(viewHolder.itemViewType) {
            LoungeSectionClapKind.HEADER.ordinal -> {
                // This cast matches the view type, because the HEADER ordinal comes only from a
                // LoungeSectionClapHeader item.
                val data = getItem(position) as LoungeSectionClapHeader
                val iv_artist = itemView.findViewById<ImageView>(ViewIds.iv_image)
                iv_artist.intoArtist(data.pic, false)
                itemView.findViewById<TextView>(ViewIds.tv_name).text= data.name
                itemView.findViewById<TextView>(ViewIds.tv_name).apply {
                    FontUtils.focusWord(this, data.name)
                }
                var fan_up= ""
                // The "(+n)" suffix appears only when nu is above zero. For nu of 0 or less, the
                // fan_desc text shows the fan count alone.
                if(data.nu> 0L) fan_up= "(+" + data.nu.toComma() + ")"
                val text= String.format(mContext.getString(R.string.fan_desc), data.fan.toComma() + fan_up)
                itemView.findViewById<TextView>(ViewIds.tv_fan).text= text

                itemView.findViewById<ImageView>(ViewIds.iv_bg).apply {
                    // Keeps the background spinning. If this same view is already animating, the
                    // call does nothing, so rebinding does not reset the angle.
                    this@ClapLoungeAdapter.setHeaderRotation(this)
                }
                val date= String.format(mContext.getString(R.string.msg_cheer_date), data.m_day.toComma())
                itemView.findViewById<TextView>(ViewIds.tv_date).text= date
                itemView.findViewById<ImageView>(ViewIds.iv_bg_birth).apply {
                    visibility = if(data.birth) View.VISIBLE else View.GONE
                }
                // SETTING_SCALE 1 moves the artist block down by 10 dp units and 2 moves it by 20.
                // Any other value sets 0, which also clears an offset left on a reused row.
                when(PrefUtil.getInt("SETTING_SCALE")){
                    1->{
                        itemView.findViewById<LinearLayout>(ViewIds.layout_artist).translationY=  mContext.resources.getDimension(R.dimen.dp)*10
                    }
                    2->{
                        itemView.findViewById<LinearLayout>(ViewIds.layout_artist).translationY=  mContext.resources.getDimension(R.dimen.dp)*20
                    }
                    else->{
                        itemView.findViewById<LinearLayout>(ViewIds.layout_artist).translationY=  0f
                    }
                }

                // Returning true consumes the long press, so the click listener below does not
                // also fire and open the artist screen.
                itemView.findViewById<ImageView>(iv_artist.id).setOnLongClickListener {
                    MelviTixActivity.open(mContext, MelviTixActivity.MelviTixType.CHANGE)
                    return@setOnLongClickListener true
                }
                itemView.findViewById<ImageView>(iv_artist.id).setOnClickListener {
                    // The artist screen opens in the animation's callback. The session code is
                    // read at click time, not at bind time.
                    AnimationHelper.makeClicAnimation(it, 150, 0.9f) {
                        val session= UserSession.get()
                        ArtistActivity.open(mContext, session.code)
                    }
                }
            }
            LoungeSectionClapKind.CLAP.ordinal -> {
                val data = getItem(position) as LoungeSectionClap
                viewHolder as ClapViewHolder

                // Cancels the timer from the previous clap bind. Without this, timers would pile
                // up and keep updating rows that have since been recycled.
                mTimer?.cancel()
                updateEndDateText(itemView, data, this@ClapLoungeAdapter)
                // refresh the remaining time every second
                mTimer = Timer().apply {
                    scheduleAtFixedRate(object : TimerTask() {
                        override fun run() {
                            mContext.runOnUiThread {
                                // The lambda captures this bind's itemView and data. The countdown
                                // keeps showing this item until the next clap bind replaces the
                                // timer.
                                updateEndDateText(itemView, data, this@ClapLoungeAdapter)
                            }
                        }
                    }, 0, 1000)
                }

                with(mContext) {
                    // The rank text is appended only when both n_m and rank are positive. For
                    // example, n_m 5 with rank 3 shows the clap-point text, a space, then the rank
                    // text. Otherwise only the clap-point text appears.
                    if(data.n_m> 0 && data.rank> 0L) {
                        val text= this.getString(R.string.tv_rank, data.rank.toComma())
                        itemView.findViewById<TextView>(ViewIds.tv_rank).text= this.getString(R.string.tv_clap_point, data.n_m) + " " + text
                    }
                    else {
                        itemView.findViewById<TextView>(ViewIds.tv_rank).text= this.getString(R.string.tv_clap_point, data.n_m)
                    }
                }

                // Called on every clap bind, but the tutorial flag lets it run only once, aimed at
                // this row's views.
                makeShowcase(itemView)

                itemView.findViewById<Button>(ViewIds.btn_cheer).apply {
                    setClickAnimationListener(this) {
                        ClapActivity.open(mContext)
                    }
                }
                itemView.findViewById<Button>(ViewIds.btn_detail).apply {

                    setClickAnimationListener(this) {
                        val session = UserSession.get()
                        ClapRankActivity.open(mContext, ClapRankActivity.ClapRankViewType.DEFAULT, RankPeriod.MONTHLY, null, session.code, session.artist)
                    }
                }

                // Private board title with the item's name. focusWord is then applied to it with
                // the white underline colour.
                itemView.findViewById<TextView>(ViewIds.tv_title_private).text =
                    mContext.getString(R.string.title_board_artist6, data.name)
                itemView.findViewById<TextView>(ViewIds.tv_title_private).apply {
                    FontUtils.focusWord(this, null, R.color.underline_white)
                }
                // Inside run, this is bp, which is passed on as the first argument of
                // onPrivateButtonClick. When bp is null, none of the private description or click
                // handling below is set.
                data.bp?.run {
                    // Active: msg is shown if it is non-empty, otherwise the description is
                    // hidden. Inactive: the description is always shown, as the desc_private text
                    // built from day and point with msg appended.
                    when (this.active) {
                        true -> {
                            if (StringUtil.isNotEmpty(this.msg)) {
                                itemView.findViewById<TextView>(ViewIds.tv_desc_private).text = this.msg
                                itemView.findViewById<TextView>(ViewIds.tv_desc_private).visibility = View.VISIBLE
                            } else itemView.findViewById<TextView>(ViewIds.tv_desc_private).visibility = View.GONE
                        }
                        else -> {
                            itemView.findViewById<TextView>(ViewIds.tv_desc_private).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(ViewIds.tv_desc_private).text =
                                mContext.getString(R.string.desc_private, day, point.toComma()) + this.msg
                        }
                    }
                    setClickAnimationListener(itemView.findViewById<Button>(ViewIds.btn_private)) { onPrivateButtonClick(this, data, it) }
                }

                itemView.findViewById<TextView>(ViewIds.tv_title_event).text = mContext.getString(R.string.title_board_artist5, data.name)
                itemView.findViewById<TextView>(ViewIds.tv_title_event).apply {
                    FontUtils.focusWord(this, null, R.color.underline_white)
                }
                itemView.findViewById<TextView>(ViewIds.tv_sub_event).text = mContext.getString(R.string.desc_artist_picture)
                // Opens the artist picture list. That handler uses mCode and the item's limit and
                // like values.
                setClickAnimationListener(itemView.findViewById<Button>(ViewIds.btn_ap)) { onArtistPictureButtonClick(data, it) }

                setClickAnimationListener(itemView.findViewById<Button>(ViewIds.btn_artist_banner)) { onObroRenButtonClick(data, it) }

                itemView.findViewById<TextView>(ViewIds.tv_title_cheer).text = mContext.getString(R.string.title_board_artist2, data.name)
                itemView.findViewById<TextView>(ViewIds.tv_title_cheer).apply {
                    FontUtils.focusWord(this, null, R.color.underline_white)
                }
                // Counts appear only when total is positive, and a today value of 0 or less shows
                // "-". A total above 10000 switches both numbers to screen ratio 14 instead of 11.
                // For example, 10001 gives 14 and 10000 gives 11. With no total, the counts are
                // hidden and the button shows the first_write text instead of detail_view.
                when(data.total> 0L) {
                    true -> {
                        itemView.findViewById<LinearLayout>(ViewIds.layout_tv).visibility= View.VISIBLE
                        itemView.findViewById<TextView>(ViewIds.tv_today2).text= if(data.today> 0L) data.today.toComma() else "-"
                        itemView.findViewById<TextView>(ViewIds.tv_total2).text= if(data.total> 0L) data.total.toComma() else "-"
                        if(data.total> 10000L) {
                            itemView.findViewById<TextView>(ViewIds.tv_total2).apply { FontUtils.setTextSizeScreenRatio(this, 14f) }
                            itemView.findViewById<TextView>(ViewIds.tv_today2).apply { FontUtils.setTextSizeScreenRatio(this, 14f) }
                        } else {
                            itemView.findViewById<TextView>(ViewIds.tv_total2).apply { FontUtils.setTextSizeScreenRatio(this, 11f) }
                            itemView.findViewById<TextView>(ViewIds.tv_today2).apply { FontUtils.setTextSizeScreenRatio(this, 11f) }
                        }
                        itemView.findViewById<Button>(ViewIds.btn_detail_cheer).text= mContext.getString(R.string.detail_view)
                    }
                    else-> {
                        itemView.findViewById<Button>(ViewIds.btn_detail_cheer).text= mContext.getString(R.string.first_write)
                        itemView.findViewById<LinearLayout>(ViewIds.layout_tv).visibility= View.GONE
                    }
                }
                setClickAnimationListener(itemView.findViewById<Button>(ViewIds.btn_detail_cheer)) { onCheerDetailClick(data, it) }

                itemView.findViewById<TextView>(ViewIds.tv_title1).text= data.name + " " + mContext.getString(R.string.title_artist_stats)
                // title_artist_stats_sub is filled with the item's name and the literal "1".
                itemView.findViewById<TextView>(ViewIds.tv_sub1).text= String.format(mContext.getString(R.string.title_artist_stats_sub), data.name, "1")
                itemView.findViewById<CardView>(ViewIds.btn_board).apply {
                    setClickAnimationListener(this) { onArtistBoardClick(data, it) }
                }
                itemView.findViewById<TextView>(ViewIds.tv_title1).apply {
                    FontUtils.focusWord(this, null, R.color.underline_white)
                }
            }
        }
    }

    /**
     * Active: opens the private board, titled with the item's name. Inactive: shows a dialog with
     * the crying image and a message built from the required day and point and the user's my_day
     * and my_point. Its OK action does nothing.
     */
    private fun onPrivateButtonClick(data: BoardPrivatePrepare, item: LoungeSectionClap, view: View) {
        when(data.active) {
            true-> {
                BoardPrivateActivity.open(mContext, mContext.getString(R.string.title_board_artist6, item.name))
            }
            else-> {
                val picture = mContext.getDrawable(R.mipmap.img_crying)
                val msg = mContext.getString(R.string.msg_private_limit, data.day, data.point.toComma(), data.my_day, data.my_point.toComma())
                val title = mContext.getString(R.string.msg_private_limit_title)

                ImageConfirmDialog.openFocusWord(mContext, picture, null, msg, title, R.color.underline_red2, mContext.getString(R.string.ok)) { }
            }
        }
    }

    /**
     * mCode comes from the session at construction time, so a session change after that is not
     * reflected here.
     */
    private fun onArtistPictureButtonClick(item: LoungeSectionClap, view: View) {
        val title= mContext.getString(R.string.title_board_artist5, item.name)
        BoardArtistPictureListActivity.open(mContext, title, mCode, item.limit, item.like)
    }

    /**
     * Same inputs as the picture list, with the title_board_artist7 title, opening the ObroRen
     * list.
     */
    private fun onObroRenButtonClick(item: LoungeSectionClap, view: View) {
        val title= mContext.getString(R.string.title_board_artist7, item.name)
        BoardObroRenListActivity.open(mContext, title, mCode, item.limit, item.like)
    }

    /**
     * The cheer board gets only a title built from the item's name.
     */
    private fun onCheerDetailClick(item: LoungeSectionClap, view: View) {
        val title= mContext.getString(R.string.title_board_artist2, item.name)
        BoardCheerActivity.open(mContext, title)
    }

    /**
     * Uses the item's own code, unlike the header image, which reads the code from the session.
     */
    private fun onArtistBoardClick(item: LoungeSectionClap, view: View) {
        ArtistActivity.open(mContext, item.code)
    }

    /**
     * Set in the init block below. Property initializers and init blocks run in source order, so
     * it is assigned before construction ends and before any bind.
     */
    lateinit var mCode : String

    init {
        mCode = UserSession.get().code
    }
}
