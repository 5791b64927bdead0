/*
 * Feeds a RecyclerView that shows one artist's profile as a list of SectionArtist rows, each
 * inflated from one of five layouts chosen by the row's SectionType. The artist record is held
 * apart from the rows: setData stores it, and onBindViewHolder fills every row from that one
 * record, using each section's index to choose which numbers, nested list or image the row shows
 * and which screen a tap opens. Until setData has been called, rows show only their titles. A tap
 * on a row calls one of the private open helpers, which start another activity or an image viewer
 * dialog for the artist's code, name or picture. Winner and user rows contain nested lists whose
 * touch listeners pass touches back to the row, so the whole row stays tappable.
 */
package app.artist.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.base.AnimatedActivity
import app.dialog2.ImageViewerDialog
import app.home.BaseListAdapter
import app.rank.RankPeriod
import app.ui.section.SectionArtist
import app.ui.section.SectionType
import app.util.FontUtils
import app.util.intoArtist
import app.util.intoObroRen
import app.util.setClickAnimationListener
import app.util.toComma
import app.util2.StringUtil
import com.bumptech.glide.Glide
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt._frame.board.BoardCheerActivity
import com.dalnolin.mmt._frame.board.BoardListActivity
import com.dalnolin.mmt._frame.clap.ClapHisotryActivity
import com.dalnolin.mmt._frame.clap.ClapRankActivity
import com.dalnolin.mmt._frame.clap.ClapRankActivity.ClapRankViewType
import com.dalnolin.mmt._frame.daily.DailyRankHistoryActivity
import com.dalnolin.mmt._frame.donate.DonateRankActivity
import com.dalnolin.mmt._frame.event.EventListActivity
import com.dalnolin.mmt._frame.fan.FanRankActivity
import com.dalnolin.mmt._frame.vote.VoteHisotryActivity
import com.dalnolin.mmt._frame.vote.VoteRankActivity
import com.dalnolin.mmt._frame.vote.VoteRankActivity.TypeView as RankScope
import com.dalnolin.mmt._frame.web.WebActivity
import com.dalnolin.mmt._frame.web.WebActivity.WebType
import com.dalnolin.mmt.network.model.ArtistData
import kotlinx.android.synthetic.main.section_artist_banner.view.iv_banner_image
import kotlinx.android.synthetic.main.section_artist_header.view.btn_detail
import kotlinx.android.synthetic.main.section_artist_header.view.iv_artist
import kotlinx.android.synthetic.main.section_artist_header.view.tv_birth
import kotlinx.android.synthetic.main.section_artist_header.view.tv_name
import kotlinx.android.synthetic.main.section_artist_number.view.tv_sub
import kotlinx.android.synthetic.main.section_artist_number.view.tv_sub_count
import kotlinx.android.synthetic.main.section_artist_number.view.tv_title
import kotlinx.android.synthetic.main.section_artist_winner.view.list

/**
 * mContext is used both to inflate rows and as the context every opened screen or dialog starts
 * from; updateListener defaults to null.
 */
class ArtistAdapter(val mContext: AnimatedActivity, val updateListener: (() -> Unit)? = null) : BaseListAdapter<SectionArtist>() {

    /**
     * Built once from mContext and reused for every row that onCreateViewHolder inflates.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * The single record behind all rows; while it is null, onBindViewHolder sets only each row's
     * title and leaves the rest of the row unbound.
     */
    private var mArtist: ArtistData? = null

    /**
     * Returns the SectionType ordinal, which onCreateViewHolder and onBindViewHolder compare
     * against the same enum, so the three stay in step however SectionType is ordered.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.ordinal
    }

    /**
     * Maps each of the five handled ordinals to its layout and holder class; a section whose type
     * is any other SectionType value makes this throw IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == SectionType.HEADER.ordinal) {
            val view = inflater.inflate(R.layout.section_artist_header, parent, false)
            return HeaderViewHolder(view)
        } else if (viewType == SectionType.NUMBER.ordinal) {
            val view = inflater.inflate(R.layout.section_artist_number, parent, false)
            return NumberViewHolder(view)
        } else if (viewType == SectionType.WINNER.ordinal) {
            val view = inflater.inflate(R.layout.section_artist_winner, parent, false)
            return WinnerViewHolder(view)
        } else if (viewType == SectionType.USER.ordinal) {
            val view = inflater.inflate(R.layout.section_artist_user, parent, false)
            return UserViewHolder(view)
        } else if (viewType == SectionType.BANNER.ordinal) {
            val view = inflater.inflate(R.layout.section_artist_banner, parent, false)
            return BannerViewHolder(view)
        } else {
            throw IllegalArgumentException("error")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val section = getItem(position)
        val v = holder.itemView
        // The safe call skips layouts that have no tv_title view.
        v.tv_title?.apply {
            text = section.title
        }
        val index = section.index
        mArtist?.let { artist ->
            if (holder.itemViewType == SectionType.HEADER.ordinal) {
                v.iv_artist.intoArtist(artist.pic, false, false)
                v.tv_name.text = artist.name
                FontUtils.focusWord(v.tv_name)
                v.tv_birth.text = artist.birth
                // The row view is passed along so openArtistImage can hand the header's image view
                // to the viewer.
                v.iv_artist.setClickAnimationListener({
                    openArtistImage(v, artist, it)
                })
                // Each branch sets visibility explicitly because a recycled holder may still show
                // the button from an earlier bind; a null wiki and a wiki that
                // StringUtil.isNotEmpty rejects both hide it.
                if (artist.wiki == null) {
                    v.btn_detail.visibility = View.GONE
                } else if (StringUtil.isNotEmpty(artist.wiki)) {
                    v.btn_detail.setClickAnimationListener({
                        openWiki(artist, it)
                    })
                    v.btn_detail.visibility = View.VISIBLE
                } else {
                    v.btn_detail.visibility = View.GONE
                }
            } else if (holder.itemViewType == SectionType.WINNER.ordinal) {
                val h = holder as WinnerViewHolder
                var count = 0
                // The index picks both the win count and the screen a tap opens; any index other
                // than 3, 5 or 7 leaves count at 0, so the row shows the placeholder dash.
                when (index) {
                    3 -> {
                        count = artist.vote_w
                        v.setClickAnimationListener {
                            openVoteWinners(artist, it)
                        }
                    }
                    5 -> {
                        count = artist.clap_w
                        v.setClickAnimationListener {
                            openClapWinners(artist, it)
                        }
                    }
                    7 -> {
                        count = artist.ev_w
                        v.setClickAnimationListener {
                            openEventWinners(artist, it)
                        }
                    }
                }
                // Inside this branch count is at least 1, so the trophy list always has at least
                // one entry and the span count set below is never 0.
                if (count > 0) {
                    v.list.visibility = View.VISIBLE
                    v.tv_sub.visibility = View.GONE
                    // A new TrophyAdapter is built on every bind rather than kept on the holder.
                    val adapter = TrophyAdapter(mContext)
                    // 0 stands for a group of five wins, 1 for a single win
                    val gridCount = count / 5
                    // Worked example: count 13 gives gridCount 2 and remain 3, so the adapter
                    // receives 0, 0, 1, 1, 1.
                    val remain = count - gridCount * 5
                    for (i in 0 until gridCount) {
                        adapter.add(0)
                    }
                    for (i in 0 until remain) {
                        adapter.add(1)
                    }
                    val size = adapter.dataCount
                    // The column count follows the adapter's dataCount, capped at 10: the five
                    // entries from the example above fill one row of 5, while count 60 gives
                    // twelve entries laid out as 10 and then 2.
                    val spanCount = if (size > 10) 10 else adapter.dataCount
                    (v.list.layoutManager as GridLayoutManager).spanCount = spanCount
                    v.list.adapter = adapter
                } else {
                    // Restores the dash and hides the list, undoing what an earlier bind of this
                    // recycled holder may have shown.
                    v.tv_sub.visibility = View.VISIBLE
                    v.list.visibility = View.GONE
                    v.tv_sub.text = "-"
                }
            } else if (holder.itemViewType == SectionType.BANNER.ordinal) {
                // Only index 16 loads the banner from artist.b and attaches the image viewer to
                // it.
                if (index == 16) {
                    v.iv_banner_image.run {
                        intoObroRen(Glide.with(mContext), artist.b)
                        setClickAnimationListener(View.OnClickListener {
                            openBannerImage(v, artist, it)
                        })
                    }
                }
            } else if (holder.itemViewType == SectionType.NUMBER.ordinal) {
                // Cleared first so a recycled row never keeps a suffix from another index; indexes
                // 2 and 4 leave it at this empty text.
                v.tv_sub_count?.text = ""
                when (index) {
                    // Indexes 1 and 15 are formatted the same way but read dw and dw1
                    // respectively, and open openDailyRankHistoryByName and openDailyRankHistory
                    // respectively.
                    1 -> {
                        if (artist.dw > 0) {
                            v.tv_sub.text = toComma(artist.dw)
                            v.tv_sub_count?.run {
                                text = mContext.getString(R.string.tv_round)
                                visibility = View.VISIBLE
                            }
                        } else {
                            v.tv_sub.text = "-"
                            v.tv_sub_count?.run {
                                text = ""
                                visibility = View.GONE
                            }
                        }
                        v.setClickAnimationListener({
                            openDailyRankHistoryByName(artist, it)
                        })
                    }
                    2 -> {
                        // A total of zero or less shows a dash instead of a number.
                        v.tv_sub.text =
                                if (artist.vote_t > 0) toComma(artist.vote_t) else "-"
                        v.setClickAnimationListener({
                            openArtistVoteRank(artist, it)
                        })
                    }
                    4 -> {
                        v.tv_sub.text =
                                if (artist.clap_t > 0) toComma(artist.clap_t) else "-"
                        v.setClickAnimationListener({
                            openArtistClapRank(artist, it)
                        })
                    }
                    6 -> {
                        if (artist.dona_t > 0) {
                            v.tv_sub_count?.run {
                                text = mContext.getString(R.string.tv_won)
                                visibility = View.VISIBLE
                            }
                            // The stored total is multiplied by 10000 before formatting, so a
                            // dona_t of 3 is passed to toComma as 30000.
                            v.tv_sub.text = toComma(artist.dona_t * 10000)
                        } else {
                            v.tv_sub_count?.visibility = View.GONE
                            v.tv_sub.text = "-"
                        }
                        v.setClickAnimationListener({
                            openDonateRank(artist, it)
                        })
                    }
                    8 -> {
                        if (artist.fan > 0) {
                            v.tv_sub_count?.run {
                                text = mContext.getString(R.string.user_count)
                                visibility = View.VISIBLE
                            }
                            v.tv_sub.text = toComma(artist.fan)
                        } else {
                            v.tv_sub_count?.visibility = View.GONE
                            v.tv_sub.text = "-"
                        }
                        v.setClickAnimationListener({
                            openFanRank(artist, it)
                        })
                    }
                    9 -> {
                        if (artist.cheer > 0) {
                            v.tv_sub_count?.run {
                                text = mContext.getString(R.string.count)
                                visibility = View.VISIBLE
                            }
                            v.tv_sub.text = toComma(artist.cheer)
                        } else {
                            v.tv_sub_count?.visibility = View.GONE
                            v.tv_sub.text = "-"
                        }
                        v.setClickAnimationListener({
                            openCheerBoard(artist, it)
                        })
                    }
                    14 -> {
                        if (artist.play > 0) {
                            // Sets the same visibility and suffix as the other positive branches,
                            // only in the opposite order.
                            v.tv_sub_count?.visibility = View.VISIBLE
                            v.tv_sub_count?.text = mContext.getString(R.string.count)
                            v.tv_sub.text = toComma(artist.play)
                        } else {
                            v.tv_sub_count?.visibility = View.GONE
                            v.tv_sub.text = "-"
                        }
                        v.setClickAnimationListener({
                            openPlayBoard(artist, it)
                        })
                    }
                    15 -> {
                        if (artist.dw1 > 0) {
                            v.tv_sub.text = toComma(artist.dw1)
                            v.tv_sub_count?.run {
                                text = mContext.getString(R.string.tv_round)
                                visibility = View.VISIBLE
                            }
                        } else {
                            v.tv_sub.text = "-"
                            v.tv_sub_count?.run {
                                text = ""
                                visibility = View.GONE
                            }
                        }
                        v.setClickAnimationListener({
                            openDailyRankHistory(artist, it)
                        })
                    }
                    else -> throw IllegalArgumentException("error")
                }
            } else if (holder.itemViewType == SectionType.USER.ordinal) {
                // Indexes 10 to 13 share one pattern: a new RankAdapter filled from one list on
                // the artist, stored on the holder and set on the nested list, or the dash when
                // that list is empty.
                val h = holder as UserViewHolder
                when (index) {
                    10 -> {
                        if (artist.vote_m.size > 0) {
                            val adapter = RankAdapter(mContext)
                            adapter.addAll(artist.vote_m)
                            h.adapter = adapter
                            v.list.adapter = h.adapter
                            v.list.visibility = View.VISIBLE
                            v.tv_sub.visibility = View.GONE
                        } else {
                            v.tv_sub.visibility = View.VISIBLE
                            v.tv_sub.text = "-"
                            v.list.visibility = View.GONE
                        }
                        // Index 10 leads to the monthly vote rank and 11 to the monthly clap rank,
                        // while 12 and 13 lead to the matching total ranks.
                        v.setClickAnimationListener({
                            openMonthlyVoteRank(artist, it)
                        })
                    }
                    11 -> {
                        if (artist.clap_m.size > 0) {
                            val adapter = RankAdapter(mContext)
                            adapter.addAll(artist.clap_m)
                            h.adapter = adapter
                            v.list.adapter = h.adapter
                            v.list.visibility = View.VISIBLE
                            v.tv_sub.visibility = View.GONE
                        } else {
                            v.list.visibility = View.GONE
                            v.tv_sub.visibility = View.VISIBLE
                            v.tv_sub.text = "-"
                        }
                        v.setClickAnimationListener({
                            openMonthlyClapRank(artist, it)
                        })
                    }
                    12 -> {
                        if (artist.vote_u.size > 0) {
                            val adapter = RankAdapter(mContext)
                            adapter.addAll(artist.vote_u)
                            h.adapter = adapter
                            v.list.adapter = h.adapter
                            v.list.visibility = View.VISIBLE
                            v.tv_sub.visibility = View.GONE
                        } else {
                            v.tv_sub.visibility = View.VISIBLE
                            v.tv_sub.text = "-"
                            v.list.visibility = View.GONE
                        }
                        v.setClickAnimationListener({
                            openTotalVoteRank(artist, it)
                        })
                    }
                    13 -> {
                        if (artist.clap_u.size > 0) {
                            val adapter = RankAdapter(mContext)
                            adapter.addAll(artist.clap_u)
                            h.adapter = adapter
                            v.list.adapter = h.adapter
                            v.list.visibility = View.VISIBLE
                            v.tv_sub.visibility = View.GONE
                        } else {
                            v.list.visibility = View.GONE
                            v.tv_sub.visibility = View.VISIBLE
                            v.tv_sub.text = "-"
                        }
                        v.setClickAnimationListener({
                            openTotalClapRank(artist, it)
                        })
                    }
                    else -> throw IllegalArgumentException("error")
                }
            } else {
                // Reached only for a view type other than the five handled above, which
                // onCreateViewHolder would already have rejected.
                throw IllegalArgumentException("error")
            }
            // Runs after every content bind, matching the selected state NumberViewHolder sets
            // once at creation; the safe call skips layouts without tv_sub.
            v.tv_sub?.isSelected = true
        }
    }

    /**
     * The total and monthly clap ranks open the same ARTIST_USER_TOTAL view of ClapRankActivity
     * and differ only in RankPeriod; both pass the artist's code and name.
     */
    private fun openTotalClapRank(artist: ArtistData, v: View) =
            ClapRankActivity.open(mContext, ClapRankViewType.ARTIST_USER_TOTAL, RankPeriod.TOTAL, null, artist.code, artist.name)

    /**
     * Like the clap version, but VoteRankActivity also takes a title string, title_vote_total here
     * and title_vote_monthly in the monthly variant.
     */
    private fun openTotalVoteRank(artist: ArtistData, v: View) =
            VoteRankActivity.open(mContext, RankScope.ARTIST_USER_TOTAL, RankPeriod.TOTAL, null, mContext.getString(R.string.title_vote_total), artist.code, artist.name)

    private fun openMonthlyClapRank(artist: ArtistData, v: View) =
            ClapRankActivity.open(mContext, ClapRankViewType.ARTIST_USER_TOTAL, RankPeriod.MONTHLY, null, artist.code, artist.name)

    private fun openMonthlyVoteRank(artist: ArtistData, v: View) =
            VoteRankActivity.open(mContext, RankScope.ARTIST_USER_TOTAL, RankPeriod.MONTHLY, null, mContext.getString(R.string.title_vote_monthly), artist.code, artist.name)

    /**
     * Only attached when the header shows btn_detail, that is after artist.wiki has passed both
     * checks in onBindViewHolder.
     */
    private fun openWiki(artist: ArtistData, v: View) =
            WebActivity.open(mContext, WebType.WIKI, artist.name, artist.wiki)

    /**
     * Only stores the record and does not notify the adapter, so rows already on screen keep their
     * old content until they are bound again.
     */
    fun setData(details: ArtistData) {
        mArtist = details
    }

    /**
     * v is the row, used to reach the header's iv_artist; the URL joins FS_ARTIST, the literal
     * segment "org/" and artist.pic.
     */
    private fun openArtistImage(v: View, artist: ArtistData, _v: View) =
            ImageViewerDialog.open(mContext, v.iv_artist, ApiClient.FileServerUrls.FS_ARTIST + "org/" + artist.pic)

    /**
     * Passes the artist's nm value as the name argument along with its code.
     */
    private fun openDailyRankHistoryByName(artist: ArtistData, @Suppress("UNUSED_PARAMETER") v: View) =
            DailyRankHistoryActivity.open(mContext, artist.nm, artist.code)

    /**
     * Unlike openTotalVoteRank, uses the ARTIST_TOTAL scope with the same TOTAL period and title.
     */
    private fun openArtistVoteRank(artist: ArtistData, v: View) =
            VoteRankActivity.open(mContext, RankScope.ARTIST_TOTAL, RankPeriod.TOTAL, null, mContext.getString(R.string.title_vote_total), artist.code, artist.name)

    /**
     * The clap counterpart of openArtistVoteRank, using ClapRankViewType.ARTIST_TOTAL.
     */
    private fun openArtistClapRank(artist: ArtistData, v: View) =
            ClapRankActivity.open(mContext, ClapRankViewType.ARTIST_TOTAL, RankPeriod.TOTAL, null, artist.code, artist.name)

    private fun openDailyRankHistory(artist: ArtistData, @Suppress("UNUSED_PARAMETER") v: View) =
            DailyRankHistoryActivity.open(mContext, "", artist.code)

    /**
     * Opens the donation rank screen with only the context; nothing from the artist is passed.
     */
    private fun openDonateRank(artist: ArtistData, v: View) =
            DonateRankActivity.open(mContext)

    /**
     * Opens the fan rank screen with only the context, like openDonateRank.
     */
    private fun openFanRank(artist: ArtistData, v: View) =
            FanRankActivity.open(mContext)

    /**
     * The title formats the artist name into title_board_artist2, and the artist code is passed
     * along to the board screen.
     */
    private fun openCheerBoard(artist: ArtistData, v: View) =
            BoardCheerActivity.open(mContext, mContext.getString(R.string.title_board_artist2, artist.name), artist.code)

    /**
     * Opens the board list in the ArtistBoardType.PLAY mode, titled from title_board_artist3 with
     * the artist name.
     */
    private fun openPlayBoard(artist: ArtistData, v: View) =
            BoardListActivity.open(mContext, ArtistBoardType.PLAY, mContext.getString(R.string.title_board_artist3, artist.name), artist.code)

    /**
     * Unlike openArtistImage, this ImageViewerDialog.open call takes no context, only the banner
     * view and the URL FS_ARTIST_BANNER joined with artist.b.
     */
    private fun openBannerImage(v: View, artist: ArtistData, _v: View) =
            ImageViewerDialog.open(v.iv_banner_image, ApiClient.FileServerUrls.FS_ARTIST_BANNER + artist.b)

    /**
     * Each winner screen gets a title from a string resource plus the artist code; index 7 leads
     * here, 5 to clap winners and 3 to vote winners.
     */
    private fun openEventWinners(artist: ArtistData, v: View) =
            EventListActivity.open(mContext, mContext.getString(R.string.title_event_winner_list), artist.code)

    private fun openClapWinners(artist: ArtistData, v: View) =
            ClapHisotryActivity.open(mContext, mContext.getString(R.string.title_clap_winner_list), artist.code)

    private fun openVoteWinners(artist: ArtistData, v: View) =
            VoteHisotryActivity.open(mContext, mContext.getString(R.string.title_vote_winner_list), artist.code)

    /**
     * Runs once for each created holder, not on each bind: sets fonts on the title and sub text
     * where the layout has them and hides tv_sub_count until a NUMBER bind shows it.
     */
    open inner class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.tv_title?.run {
                FontUtils.font(this, "NotoSansKR-Medium-Hestia.otf")
            }
            view.tv_sub?.run {
                FontUtils.font(this, "Sora-SemiBold.ttf")
            }
            view.tv_sub_count?.run {
                visibility = View.GONE
            }
        }
    }

    /**
     * Applies the header's name and birth fonts once, after the base initializer has run.
     */
    inner class HeaderViewHolder(view: View) : BaseViewHolder(view) {
        init {
            FontUtils.font(view.tv_name, "DoHyeon-Regular.ttf")
            FontUtils.font(view.tv_birth, "NotoSansKR-Medium-Hestia.otf")
        }
    }

    /**
     * Gives the suffix its own font and sets tv_sub selected at creation, which onBindViewHolder
     * repeats after every bind.
     */
    inner class NumberViewHolder(view: View) : BaseViewHolder(view) {
        init {
            view.tv_sub_count?.run {
                FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf")
            }
            view.tv_sub?.apply { isSelected = true }
        }
    }

    /**
     * Starts with tv_sub hidden; a bind shows it only when the win count is 0.
     */
    inner class WinnerViewHolder(view: View) : BaseViewHolder(view) {
        init {
            view.tv_sub?.run {
                visibility = View.GONE
            }
            // Touches on the trophy grid are forwarded to the row, so the row's click animation
            // listener still reacts.
            view.list.addOnItemTouchListener(WinnerTouchListener(view))
        }

        /**
         * Forwards every intercepted event to the row view and returns false, so the grid never
         * claims the gesture; the other two callbacks stay empty because nothing is ever
         * intercepted.
         */
        inner class WinnerTouchListener(private val view: View) : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                view.onTouchEvent(event)
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        }
    }

    /**
     * Needs no setup beyond the base fonts; banner content comes only from onBindViewHolder.
     */
    inner class BannerViewHolder(view: View) : BaseViewHolder(view)

    inner class UserViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * Holds the RankAdapter from the last bind with a non-empty list; it stays null until such
         * a bind and is replaced with a new adapter on each later one.
         */
        var adapter: RankAdapter? = null

        init {
            view.tv_sub?.run {
                visibility = View.GONE
            }
            // Same forwarding as the winner row, so taps on the rank list reach the row's
            // listener.
            view.list.addOnItemTouchListener(UserTouchListener(view))
        }

        /**
         * Behaves exactly like WinnerTouchListener: every event goes to the row, and false leaves
         * the list's own handling untouched.
         */
        inner class UserTouchListener(private val view: View) : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                view.onTouchEvent(event)
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        }

    }

}
