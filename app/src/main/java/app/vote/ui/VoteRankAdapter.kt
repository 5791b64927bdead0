/*
 * Shows a vote's ranking list, in which a VoteData item becomes a banner header and each
 * VoteRankData item becomes a ranked artist row. getItemViewType maps the item class to type 1 or
 * 0, and onCreateViewHolder inflates the matching layout for that number, so the two must agree.
 * Rows show a vote button only when a VoteViewModel is given and its mStatus is 1. A tap plays a
 * click animation, checks the view model's vote info again and opens VoteDialog, whose Boolean
 * result goes to mListener. Taps on the header banner or an artist picture open the detail and
 * artist screens.
 */
package app.vote.ui

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import com.dalnolin.mmt.R.id as ViewIds
import app.trade.VoteDialog
import app.util.focusWord
import app.util.font
import app.util.intoArtist
import app.util.intoVoteBanner
import app.util.setClickAnimationListener
import app.util.toComma
import app.util2.AnimationHelper
import app.util.FontUtils
import app.util2.PrefUtil
import app.util2.StringUtil
import app.vote.model.VoteViewModel
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.artist.ArtistActivity
import com.dalnolin.mmt._frame.event.EventVoteRankDetailActivity
import com.dalnolin.mmt.network.model.VoteData
import com.dalnolin.mmt.network.model.VoteRankData

/**
 * Leaving vmVote null hides every vote button; mListener receives the Boolean that each VoteDialog
 * hands back.
 */
class VoteRankAdapter(val mContext: AnimatedActivity,
                      val vmVote: VoteViewModel? = null,
                      val mListener: ((Boolean) -> Unit)) : BaseListAdapter<Any>() {

    private val inflater = LayoutInflater.from(mContext)
    private var mIsVoting = false

    /**
     * Any item that is not a VoteData, of whatever class, gets type 0 and is later cast to
     * VoteRankData in onBindViewHolder, so the list may hold only these two kinds.
     */
    override fun getItemViewType(position: Int): Int {
        val any = getItem(position)
        // 1: header, 0: rank item
        return when (any is VoteData) {
            true -> 1
            false -> 0
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)

        val o = getItem(position)
        val view = viewHolder.itemView

        if (o is VoteData) {

            // header (banner)
            val vote = o

            // Same banner check as the vote list; when it fails, the image view is left as it is.
            if (StringUtil.isNotEmpty(vote.banner) && vote.banner != "000000000000000000000000") {
                val ivBanner = view.findViewById<ImageView>(ViewIds.iv_banner)
                intoVoteBanner(ivBanner, vote.banner)
            }

            // detail
            val frameBanner = view.findViewById<FrameLayout>(ViewIds.layout_banner)
            // Tapping the banner area opens the detail screen for this vote's id and title.
            frameBanner.setOnClickListener {
                openVoteDetail(vote, it)
            }

            // 유의사항 상세보기
            view.findViewById<TextView>(ViewIds.tv_detail)?.let {
                // The underlined text is set on each bind, while its font is set once in
                // HeaderViewHolder.
                it.text = FontUtils.setUnderlineText(mContext.getString(R.string.detail_event_sub))
            }

        } else {
            // content
            val rank = o as VoteRankData

            // image
            val image = view.findViewById<ImageView>(ViewIds.iv_image)
            intoArtist(image, rank.pic, true, false)
            // Tapping the picture opens the artist screen using the row's code.
            setClickAnimationListener(view.findViewById<ImageView>(ViewIds.iv_image)) {
                openArtist(rank, it)
            }

            // name
            val name = view.findViewById<TextView>(ViewIds.tv_name)
            name.text = rank.name
            name.focusWord(size = 22)

            // total & rank
            val hasTotal = (rank.total > 0)

            val tvRank = view.findViewById<TextView>(ViewIds.tv_rank)
            tvRank.text = when (hasTotal) {
                true -> rank.rank.toString()
                false -> "-"
            }
            val tvTotal = view.findViewById<TextView>(ViewIds.tv_total)
            tvTotal.text = when (hasTotal) {
                true -> toComma(rank.total)
                false -> "-"
            }

            val btnVote = view.findViewById<LinearLayout>(ViewIds.btn_vote)

            // The button shows only when a view model exists and its mStatus is 1; a null view
            // model or any other status hides it.
            if (vmVote == null) {
                btnVote.visibility = View.GONE
            }//if
            else {
                //투표진행중
                if (vmVote.mStatus == 1) {
                    btnVote.visibility = View.VISIBLE
                }//if
                else {
                    btnVote.visibility = View.GONE
                }//else
            }//else

            // Both colors are set on every bind, so a recycled row that once showed rank 1 returns
            // to rank_middle.
            if (rank.rank == 1 && hasTotal) {
                tvRank.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_top))
                btnVote.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_top))
            }//if
            else {
                tvRank.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_middle))
                btnVote.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_middle))
            }//else

            // The listener is set even when the button is hidden; the click path checks the vote's
            // status again before opening the dialog.
            btnVote.setOnClickListener {
                animateVoteClick(rank, it)
            }
        }
    }

    /**
     * Type 1 comes from getItemViewType for VoteData; any other value, 0 included, gets the rank
     * row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view = inflater.inflate(R.layout.item_event_vote_rank_detail_header, parent, false)
            HeaderViewHolder(mContext, view)
        } else {
            val view = inflater.inflate(R.layout.item_vote_rank, parent, false)
            RankViewHolder(mContext, view)
        }
    }

    /**
     * Sets the detail text's font once for each created header.
     */
    class HeaderViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            val tvDetail: TextView = itemView.findViewById(ViewIds.tv_detail)
            font(tvDetail, "NotoSansKR-Medium-Hestia.otf")
        }
    }

    /**
     * Sets fonts, marquee selection and zero progress once for each created row, and enlarges the
     * text when the scale setting is large.
     */
    class RankViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            val tvTotal: TextView = itemView.findViewById(ViewIds.tv_total)
            font(tvTotal, "Sora-SemiBold.ttf")

            val tvRank: TextView = itemView.findViewById(ViewIds.tv_rank)
            font(tvRank, "Sora-Light.ttf")

            val tvName: TextView = itemView.findViewById(ViewIds.tv_name)
            font(tvName, "NotoSansKR-Regular-Hestia.otf")

            // marquee
            itemView.findViewById<TextView>(ViewIds.tv_total).isSelected = true

            // progress
            itemView.findViewById<ProgressBar>(ViewIds.pg_vote).progress = 0

            //큰 글씨 처리
            if (PrefUtil.getInt("SETTING_SCALE") > 1) {

                // With SETTING_SCALE above 1 (for example 2), the name becomes 20 dip and the
                // total 26 dip; dip sizes do not follow the system font scale, unlike sp.
                itemView.findViewById<TextView>(ViewIds.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                itemView.findViewById<TextView>(ViewIds.tv_total).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f)
            }//if
        }
    }

    private fun openVoteDetail(vote: VoteData, view: View?) {
        EventVoteRankDetailActivity.open(mContext, vote._id, vote.title)
    }

    /**
     * Opens the artist screen by the row's code alone.
     */
    private fun openArtist(item: VoteRankData, view: View?) {
        ArtistActivity.open(mContext, item.code)
    }

    private fun animateVoteClick(rank: VoteRankData, view: View) {

        // The block given to the click animation does the work. Without a view model nothing
        // happens, and the status is read from the view model's vote info rather than the row, so
        // a vote that stopped after the bind ends the tap without a dialog.
        AnimationHelper.makeClicAnimation(view, 150, 1.2f) {

            vmVote?.let {
                val vote = it.mVoteInfo
                if (vote != null) {
                    //투표가 끝났다면 리턴해준다
                    if (vote.status != 1)
                        return@let //리턴

                    // VoteDialog gets the view model's mMyPoint2, the vote id, the title (an empty
                    // string when null) and the ranked row; its Boolean result is passed unchanged
                    // to mListener.
                    VoteDialog.open(mContext, it.mMyPoint2,
                            vote._id, vote.title ?: "", rank, true) {
                        _it -> mListener(_it)
                    }

                }//if
            }//let
        }
    }
}
