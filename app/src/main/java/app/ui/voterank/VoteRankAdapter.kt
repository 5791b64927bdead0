/*
 * Fills a RecyclerView from a mixed list: a VoteData item becomes a header row, and every other
 * item is bound as a VoteRankData artist ranking row. getItemViewType maps the item class to type
 * 1 or 0, onCreateViewHolder picks the header or rank layout from that type, and onBindViewHolder
 * branches again on the class to fill the row. An optional VoteViewModel supplies the vote status,
 * the vote info and the user's points; without it the vote button is hidden. Taps open the artist
 * screen, open the vote detail screen from the banner, or open a VoteDialog whose Boolean result
 * is passed on to mListener.
 */
package app.ui.voterank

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
import app.model.VoteRankType
import com.dalnolin.mmt.R.id as ViewIds
import app.session.UserSession
import app.trade.VoteDialog
import app.util.focusWord
import app.util.font
import app.util.intoArtist
import app.util.intoVoteBanner
import app.util.setClickAnimationListener
import app.util.toComma
import app.util2.AnimationHelper
import app.util2.PrefUtil
import app.util2.StringUtil
import app.util2.setUnderlineText
import app.vote.model.VoteViewModel
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.artist.ArtistActivity
import com.dalnolin.mmt._frame.vote.VoteRankDetailActivity
import com.dalnolin.mmt.network.model.VoteData
import com.dalnolin.mmt.network.model.VoteRankData

class VoteRankAdapter(val mContext: AnimatedActivity, val vmVote: VoteViewModel? = null, val mType: VoteRankType = VoteRankType.MONTH, val mListener: (Boolean) -> Unit) :
    BaseListAdapter<Any>() {

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    private var mIsVoting: Boolean = false
    private var mArtistName: String = ""

    /**
     * The artist name is read from the session once, at construction, so the header's goal text
     * keeps that name for the adapter's lifetime even if the session changes.
     */
    init {
        mArtistName = UserSession.get().artist
    }

    /**
     * These values must agree with onCreateViewHolder, where 1 inflates the header layout and
     * anything else the rank layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is VoteData -> 1
            else -> 0
        }
    }


    /**
     * Fonts and the scale-based sizes are applied once per created view, not on each bind; the
     * context parameter is not read.
     */
    class VoteRankViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(ViewIds.tv_total).font("Sora-SemiBold.ttf")
            itemView.findViewById<TextView>(ViewIds.tv_rank).font("Sora-Light.ttf")
            itemView.findViewById<TextView>(ViewIds.tv_name).font("NotoSansKR-Regular-Hestia.otf")
            itemView.findViewById<TextView>(ViewIds.tv_total).isSelected = true

            if (PrefUtil.getInt("SETTING_SCALE") > 1){
                itemView.findViewById<TextView>(ViewIds.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                itemView.findViewById<TextView>(ViewIds.tv_total).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f)
            }

            // tv_sub_link is reached null-safely, so a layout without that view is accepted.
            itemView.findViewById<TextView>(ViewIds.tv_sub_link)?.let {
                it.font("NotoSansKR-Medium-Hestia.otf")
            }
        }
    }

    class VoteHeaderViewHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.findViewById<TextView>(ViewIds.tv_vote_goal).font("NotoSansKR-Light-Hestia.otf")
            view.findViewById<TextView>(ViewIds.tv_vote_goal_per).font("Sora-ExtraLight.ttf")

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        super.onBindViewHolder(holder, position)

        val item = getItem(position)

        holder.itemView.run {

            // The else branch casts to VoteRankData, so any item that is not VoteData must be a
            // VoteRankData, or binding throws ClassCastException.
            if (item is VoteData) {

                // The banner frame is shown and filled only when isbanner is true; otherwise it is
                // hidden, which also resets a recycled header that last showed a banner.
                if (item.isbanner) {
                    findViewById<FrameLayout>(ViewIds.layout_banner).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.tv_title_vote).font("DoHyeon-Regular.ttf")
                    findViewById<TextView>(ViewIds.tv_title_vote).text = item.title
                    findViewById<TextView>(ViewIds.tv_title_vote).focusWord(colorRes = R.color.underline_white)

                    findViewById<TextView>(ViewIds.tv_sub).font("NotoSansKR-Regular-Hestia.otf")
                    findViewById<TextView>(ViewIds.tv_sub).text = item.sub

                    if (StringUtil.isNotEmpty(item.banner) && item.banner != "000000000000000000000000"){
                        findViewById<ImageView>(ViewIds.iv_banner).intoVoteBanner(item.banner)
                    }

                    findViewById<ImageView>(ViewIds.iv_banner).setClickAnimationListener { onVoteBannerClick(item, it)}

                    findViewById<TextView>(ViewIds.tv_sub_link)?.text = mContext.getString(R.string.detail_sub).setUnderlineText()


                } else {
                    findViewById<FrameLayout>(ViewIds.layout_banner).visibility = View.GONE
                }

                // percentage rounded to two decimals
                val vote_rate = Math.round(100 * (item.progress.toDouble() / item.goal * 100.0)) / 100.0

                // Rounding works by scaling by 100, rounding, then dividing: progress 1234 of goal
                // 5000 gives 24.68 in the percent text, while the ProgressBar gets the truncated
                // 24.
                findViewById<ProgressBar>(ViewIds.pg_vote_goal).progress = vote_rate.toInt()
                findViewById<TextView>(ViewIds.tv_vote_goal).text = mContext.getString(R.string.tv_vote_goal, mArtistName)
                findViewById<TextView>(ViewIds.tv_vote_goal_per).text = String.format(mContext.getString(R.string.tv_percent), vote_rate.toString())


            } else {

                (item as VoteRankData).run {
                    findViewById<ImageView>(ViewIds.iv_image).intoArtist(pic, true, false)
                    findViewById<ImageView>(ViewIds.iv_image).setClickAnimationListener { onArtistClick(item,it) }
                    findViewById<TextView>(ViewIds.tv_name).text = name
                    findViewById<TextView>(ViewIds.tv_name).focusWord(size = 22)

                    // A total of zero or less counts as no votes. Rank and total then show "-",
                    // and the row never gets the top color, even at rank 1.
                    val hasTotal = total > 0

                    findViewById<TextView>(ViewIds.tv_rank).text = if (hasTotal) rank.toString() else "-"
                    findViewById<TextView>(ViewIds.tv_total).text = if (hasTotal) total.toComma() else "-"



                    // The button is visible only when the view model's mStatus equals 1. This
                    // block ends in an if statement, so run yields Unit, and the fallback after ?:
                    // runs only when vmVote itself is null, hiding the button.
                    vmVote?.run {
                        if (mStatus == 1) {
                            findViewById<LinearLayout>(ViewIds.btn_vote).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(ViewIds.btn_vote).visibility = View.GONE
                        }


                    if (mType != VoteRankType.DAILY) {
                        // For any type but DAILY, and only when vote info is present, pg_vote
                        // shows this artist's total as a percentage of the vote goal: total 750 of
                        // goal 3000 gives 25.0 and progress 25. Otherwise the bar keeps its
                        // previous value.
                        mVoteInfo?.let { voteInfo ->
                            val vote_rank = Math.round(100 * (total.toDouble() / voteInfo.goal * 100.0)) / 100.0
                            findViewById<ProgressBar>(ViewIds.pg_vote).progress = vote_rank.toInt()
                        }
                    }
                    }
                        ?: run { findViewById<LinearLayout>(ViewIds.btn_vote).visibility = View.GONE }

                    // Both branches set the rank and button backgrounds, so recycled rows do not
                    // keep a previous row's color.
                    if (rank == 1 && hasTotal) {
                        findViewById<TextView>(ViewIds.tv_rank).setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_top))
                        findViewById<LinearLayout>(ViewIds.btn_vote).setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_top))
                    } else {
                        findViewById<TextView>(ViewIds.tv_rank).setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_middle))
                        findViewById<LinearLayout>(ViewIds.btn_vote).setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_middle))

                    }

                    // The listener is set again on every bind to capture the current item.
                    findViewById<LinearLayout>(ViewIds.btn_vote).setOnClickListener { onVoteButtonClick(item, it) }

                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            VoteHeaderViewHolder(mContext, inflater.inflate(R.layout.item_vote_rank_detail_header, parent, false))
        } else {
            VoteRankViewHolder(mContext, inflater.inflate(R.layout.item_vote_rank, parent, false))
        }
    }

    /**
     * The work runs in the callback given to AnimationHelper.makeClicAnimation. It does nothing
     * when there is no view model, when vote info is null, or when the vote's status is not 1.
     * Otherwise VoteDialog gets the user's mMyPoint2, the vote id, the title (or an empty string
     * when it is null) and the row's item, and its Boolean result goes to mListener.
     */
    private fun onVoteButtonClick(item: VoteRankData, it: View) {
        AnimationHelper.makeClicAnimation(it, 150, 1.2f) {

            vmVote?.run {

                val vote = mVoteInfo
                if (vote?.status == 1) {
                    VoteDialog.open(mContext, mMyPoint2, vote._id, vote.title ?: "", item) {
                        mListener(it)
                    }
                }
            }
        }

    }

    /**
     * Opens the artist screen keyed by the item's code.
     */
    private fun onArtistClick(item: VoteRankData, view: View) {
        ArtistActivity.open(mContext, item.code)
    }

    /**
     * Opens the detail screen with the vote's id and title and a true flag.
     */
    private fun onVoteBannerClick(vote: VoteData, view: View) {
        VoteRankDetailActivity.open(mContext, vote._id, vote.title, true)
    }

}
