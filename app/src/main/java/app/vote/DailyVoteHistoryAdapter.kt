/*
 * Binds each daily vote history entry into a card that shows its formatted index and up to four
 * ranked artists, and highlights the card when one of those artists matches the adapter's code.
 * DailyVoteViewHolder looks up the four ranking slots and applies fonts once, when the card is
 * inflated. onBindViewHolder then fills those slots from the item's rank list on every bind.
 * Because holders are recycled, each bind resets slot and focus visibility before applying the new
 * item. Tapping a card opens DailyRankActivity with that entry's index.
 */
package app.vote

import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.util.font
import app.util.intoArtist
import app.util.setClickAnimationListener
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.daily.DailyRankActivity
import com.dalnolin.mmt.network.model.DailyVoteHistoryData
import com.dalnolin.mmt.R.id as ViewIds

/**
 * mCode is compared against each ranked entry's code to choose which focus layout a card shows.
 */
class DailyVoteHistoryAdapter(val mContext: AnimatedActivity, val mCode: String) : BaseListAdapter<DailyVoteHistoryData>() {

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyVoteViewHolder {
        return DailyVoteViewHolder(mContext, inflater.inflate(R.layout.section_vote_daily, parent, false))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        super.onBindViewHolder(viewHolder, position)

        val item = getItem(position)

        viewHolder.itemView.apply {

            val voteHolder = viewHolder as DailyVoteViewHolder
            val tv_title = findViewById<TextView>(ViewIds.tv_title)
            val layout_focus1 = findViewById<ImageView>(ViewIds.layout_focus1)
            val layout_focus2 = findViewById<ImageView>(ViewIds.layout_focus2)

            // insert dots after the 4th and 6th characters of the index
            val sbIndex = StringBuilder(item.index)
            // Example: an index of ABCDEFGH becomes ABCD.EF.GH. The second insert uses 7 because
            // the first dot has already shifted the later characters by one. An index shorter than
            // six characters makes insert throw.
            sbIndex.insert(4, ".")
            sbIndex.insert(7, ".")
            tv_title.text = sbIndex

            // Set while walking the rank list, and stays false when rank is null or empty.
            var focusTarget = false
            // The holder has four slots, so rank must hold at most four entries or the array
            // lookup throws. Slots without an entry stay hidden.
            voteHolder.arrFrame.forEach { it?.visibility = View.GONE }
            item.rank?.forEachIndexed { i, e ->
                voteHolder.also {
                    it.arrFrame[i].visibility = View.VISIBLE
                    it.arrName[i].text = e.name
                    // The displayed rank comes from list position, so entries must already be in
                    // rank order; for example, the third entry shows 3.
                    it.arrRank[i].text = (i + 1).toString()
                    it.arrImg[i].intoArtist(e.pic, true, true)
                }
                if (e.code == mCode) focusTarget = true
            }

            // Both focus layouts are set explicitly so exactly one is visible, and a recycled card
            // never keeps the previous item's highlight.
            if (focusTarget) {
                layout_focus1.visibility = View.GONE
                layout_focus2.visibility = View.VISIBLE
            } else {
                layout_focus1.visibility = View.VISIBLE
                layout_focus2.visibility = View.GONE
            }

            setClickAnimationListener { view -> openDailyRank(item, view) }

        }

    }

    private fun openDailyRank(data: DailyVoteHistoryData, view: View) {
        DailyRankActivity.open(mContext, data.index)
    }


    /**
     * The arrays hold the slot views in the same order, so index i in every array belongs to
     * ranking position i+1. Resolving them once lets binding index arrays instead of searching the
     * view tree.
     */
    class DailyVoteViewHolder(context: Context, itemView: View): RecyclerView.ViewHolder(itemView) {
        val arrFrame = arrayOf<LinearLayout>(
            itemView.findViewById(ViewIds.layout_y_top1),
            itemView.findViewById(ViewIds.layout_y_top2),
            itemView.findViewById(ViewIds.layout_y_top3),
            itemView.findViewById(ViewIds.layout_y_top4)
        )
        val arrName = arrayOf<TextView>(
            itemView.findViewById(ViewIds.tv_y_top1),
            itemView.findViewById(ViewIds.tv_y_top2),
            itemView.findViewById(ViewIds.tv_y_top3),
            itemView.findViewById(ViewIds.tv_y_top4)
        )
        val arrImg = arrayOf<ImageView>(
            itemView.findViewById(ViewIds.iv_y_top1),
            itemView.findViewById(ViewIds.iv_y_top2),
            itemView.findViewById(ViewIds.iv_y_top3),
            itemView.findViewById(ViewIds.iv_y_top4)
        )
        val arrRank = arrayOf<TextView>(
            itemView.findViewById(ViewIds.tv_y_rank1),
            itemView.findViewById(ViewIds.tv_y_rank2),
            itemView.findViewById(ViewIds.tv_y_rank3),
            itemView.findViewById(ViewIds.tv_y_rank4)
        )
        /**
         * Fonts are applied once per holder at creation, not on each bind.
         */
        init {
            arrName.forEach { it?.let { textview -> font(textview, "NotoSansKR-Regular-Hestia.otf") } }
            arrRank.forEach { it?.let { textview -> font(textview, "NotoSansKR-Regular-Hestia.otf") } }
            itemView.findViewById<TextView>(ViewIds.tv_title)?.let { font(it, "NotoSansKR-Medium-Hestia.otf") }
        }
    }



}
