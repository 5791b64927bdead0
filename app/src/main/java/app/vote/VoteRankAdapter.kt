/*
 * Binds each vote ranking entry into a row with the artist's image, name, rank and comma-formatted
 * vote total, and colours the rank cell by position. VoteRankViewHolder sets fonts once per
 * holder, and larger text sizes when the stored scale setting exceeds 1. onBindViewHolder fills
 * the per-item content on every bind. Tapping the image opens ArtistActivity for the entry's code.
 */
package app.vote

import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.util.focusWord
import app.util.font
import app.util.intoArtist
import app.util.setClickAnimationListener
import app.util.toComma
import app.util2.PrefUtil
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.artist.ArtistActivity
import com.dalnolin.mmt.network.model.VoteRankData
import com.dalnolin.mmt.R.id as ViewIds

class VoteRankAdapter(val mContext: AnimatedActivity) : BaseListAdapter<VoteRankData>() {

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoteRankViewHolder {
        return VoteRankViewHolder(mContext, inflater.inflate(R.layout.item_vote_rank, parent, false))
    }


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        super.onBindViewHolder(viewHolder, position)

        val item = getItem(position)

        // An entry with a total of zero or less counts as unvoted: its rank and total show "-",
        // and its rank cell gets the bottom colour whatever its rank.
        val hasVote = item.total > 0L

        viewHolder.itemView.apply {

            val iv_image = findViewById<ImageView>(ViewIds.iv_image)
            val tv_name = findViewById<TextView>(ViewIds.tv_name)
            val tv_rank = findViewById<TextView>(ViewIds.tv_rank)
            val tv_total = findViewById<TextView>(ViewIds.tv_total)
            val btn_vote = findViewById<LinearLayout>(ViewIds.btn_vote)

            iv_image.intoArtist(item.pic, true, false)

            tv_name.text = item.name
            tv_name.focusWord(maxLength = 25)

            tv_rank.text = if (hasVote) item.rank.toString() else "-"
            tv_total.text = if (hasVote) item.total.toComma() else "-"

            // The vote button is hidden on every row.
            btn_vote.visibility = View.GONE

            // Colour tiers apply only to entries with votes: rank 1 uses rank_top, ranks 2 to 4
            // use rank_middle, and anything else uses rank_bottom. For example, rank 3 with a
            // total of 500 is middle, and rank 1 with a total of 0 is bottom.
            if (item.rank == 1 && hasVote) tv_rank.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_top))
            else if (item.rank > 1 && item.rank <= 4 && hasVote) tv_rank.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_middle))
            else tv_rank.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_bottom))

            iv_image.setClickAnimationListener { view -> openArtistPage(item, view) }

        }

    }

    private fun openArtistPage(data: VoteRankData, view: View) = ArtistActivity.open(mContext, data.code)

    class VoteRankViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val tv_total = itemView.findViewById<TextView>(ViewIds.tv_total)
            val tv_rank = itemView.findViewById<TextView>(ViewIds.tv_rank)
            val tv_name = itemView.findViewById<TextView>(ViewIds.tv_name)
            font(tv_total, "Sora-SemiBold.ttf")
            font(tv_rank, "Sora-Light.ttf")
            font(tv_name, "NotoSansKR-Regular-Hestia.otf")
            tv_total.isSelected = true
            // SETTING_SCALE is read only when a holder is created, so a changed setting reaches
            // only holders created afterwards, and existing holders keep their sizes.
            if (PrefUtil.getInt("SETTING_SCALE") > 1) {
                tv_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                tv_total.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f)
            }
        }
    }

}
