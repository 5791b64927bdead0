/*
 * Binds MelviTixData items, kept by BaseListAdapter and read through getItem, as artist ranking
 * rows. Each bind fills in the picture, name, rank, fan total and rank color, then makes the
 * picture open ArtistActivity with the item's code. The holders are VoteRankAdapter.RankViewHolder
 * over item_donate_rank.
 */
package app.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.util.focusWord
import app.util.intoArtist
import app.util.setClickAnimationListener
import app.util.toComma
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.artist.ArtistActivity
import com.dalnolin.mmt.network.model.MelviTixData

/** Artists ranked by their fans (rank set by FanRankActivity); a row opens the artist's page. */
class FanRankAdapter(val mContext: AnimatedActivity) : BaseListAdapter<MelviTixData>() {
    /**
     * Built once from the activity and reused for every holder the list creates.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Starts the artist page for the row's code.
     */
    private fun openArtist(data: MelviTixData, view: View) {
        ArtistActivity.open(mContext, data.code)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)

        val data = getItem(position)

        viewHolder.itemView.run {
            findViewById<ImageView>(R.id.iv_image).intoArtist(data.pic, true, false)
            findViewById<TextView>(R.id.tv_name).text = data.name
            findViewById<TextView>(R.id.tv_name).focusWord(maxLength = 25)

            // A fan count of zero or less shows "-" for both rank and total, and forces the bottom
            // color below.
            val fan = data.fan > 0
            findViewById<TextView>(R.id.tv_rank).text = if (fan) data.rank.toString() else "-"
            findViewById<TextView>(R.id.tv_total).text =
                if (fan) data.fan.toComma() + mContext.getString(R.string.user_count) else "-"
            findViewById<TextView>(R.id.tv_total).isSelected = true

            // Every branch sets a color, so recycled rows never keep an old one. Rank 1 with 500
            // fans gets rank_top, rank 3 with 10 fans gets rank_middle, and rank 1 with 0 fans
            // gets rank_bottom.
            when {
                data.rank == 1 && fan -> findViewById<TextView>(R.id.tv_rank).setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_top))
                fan                   -> findViewById<TextView>(R.id.tv_rank).setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_middle))
                else                  -> findViewById<TextView>(R.id.tv_rank).setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_bottom))
            }

            // Only the picture is given a listener here, and it is set again on each bind with the
            // current item.
            findViewById<ImageView>(R.id.iv_image)
                .setClickAnimationListener { openArtist(data, it) }
        }
    }

    /** Rows as the vote ranking's, whose holder sets their fonts. */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoteRankAdapter.RankViewHolder {
        return VoteRankAdapter.RankViewHolder(mContext, inflater.inflate(R.layout.item_donate_rank, parent, false))
    }
}
