/*
 * Binds a list of UserArtistData rows into item_user_artist views for a RecyclerView, with
 * BaseListAdapter supplying getItem. onCreateViewHolder inflates one row and wraps it in an
 * ArtistItemViewHolder. That holder's inherited init sets fonts once and uses mType and mRage to
 * either hide or style the days column. onBindViewHolder then fills the texts and the artist image
 * for each position. A tap on the image opens ArtistActivity for that row's code.
 */
package app.user.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.util.focusWord
import app.util.font
import app.util.intoArtist
import app.util.setClickAnimationListener
import app.util.toComma
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.artist.ArtistActivity
import com.dalnolin.mmt._frame.user.UserArtistRankActivity.RankType
import com.dalnolin.mmt.network.model.UserArtistData
import app.rank.RankPeriod
import kotlinx.android.synthetic.main.item_user_artist.view.*

class UserArtistAdapter(mContext: AnimatedActivity, var mType: RankType, var mRage: RankPeriod? = RankPeriod.TOTAL) : BaseListAdapter<UserArtistData>() {

    // Kept as the AnimatedActivity so binding can resolve string resources and hand the activity
    // to ArtistActivity.open.
    val mContext = mContext
    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_user_artist, parent, false)
        return ArtistItemViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)

        val item        = getItem(position)

        viewHolder.itemView.tv_name?.text           = item.name
        viewHolder.itemView.tv_name?.focusWord()
        // Rank, days and total are comma-formatted with toComma, while the percentage is passed as
        // the raw per.toString() into the tv_percent string.
        viewHolder.itemView.tv_rank_value?.text     = mContext.getString(R.string.tv_rank, item.rank.toComma())
        // The day count and the day string are joined with no separator between them.
        viewHolder.itemView.tv_date_value?.text     = "${item.days.toComma()}${mContext.getString(R.string.day)}"
        viewHolder.itemView.tv_point_value?.text    = item.total.toComma()
        viewHolder.itemView.tv_per_value?.text      = mContext.getString(R.string.tv_percent, item.per.toString())
        viewHolder.itemView.iv_artist?.intoArtist(item.pic, true, true)
        // The listener is replaced on every bind, so a recycled holder opens the artist of its
        // current item rather than the one it first showed.
        viewHolder.itemView.iv_artist?.setClickAnimationListener {
            ArtistActivity.open(mContext, item.code)
        }
    }

    open inner class ArtistViewHolder constructor(view: View): RecyclerView.ViewHolder(view) {

        /**
         * This runs once when a holder is created, so mType and mRage are read only then; changing
         * them later leaves existing holders with their old days-column visibility.
         */
        init {
            itemView.tv_name?.font("DoHyeon-Regular.ttf")
            itemView.tv_rank?.font("NotoSansKR-Light-Hestia.otf")
            itemView.tv_point?.font("NotoSansKR-Light-Hestia.otf")
            itemView.tv_per?.font("NotoSansKR-Light-Hestia.otf")

            itemView.tv_rank_value?.font("NotoSansKR-Medium-Hestia.otf")
            itemView.tv_point_value?.font("NotoSansKR-Medium-Hestia.otf")
            itemView.tv_per_value?.font("NotoSansKR-Medium-Hestia.otf")

            // The days column is hidden for vote rankings and the monthly period
            if (mType == RankType.VOTE || mRage == RankPeriod.MONTHLY) {
                itemView.tv_date_value?.visibility  = View.GONE
                itemView.tv_date?.visibility        = View.GONE
            } else {
                itemView.tv_date_value?.font("NotoSansKR-Medium-Hestia.otf")
                itemView.tv_date?.font("NotoSansKR-Light-Hestia.otf")
            }

        }
    }

    // Adds nothing to ArtistViewHolder; it is the concrete type that onCreateViewHolder returns.
    inner class ArtistItemViewHolder constructor(view: View): ArtistViewHolder(view) {

    }

}
