/*
 * Fills each row of an artist clap ranking with picture, name, rank and clap count, and colors the
 * rank badge by rank. The constructor flag mCut decides whether an item's cut flag can show the
 * cutline notice and whether CUTLINE_INDEX limits the middle color. CUTLINE_INDEX is a public var
 * set from outside. Changing it does not redraw rows that are already bound, so a new value
 * reaches a row only when that row is bound again. Tapping the picture opens the artist's page.
 */
package app.ranking.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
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
import com.dalnolin.mmt.network.model.ClapRankData
import kotlinx.android.synthetic.main.item_clap_rank.view.*

class ClapRankAdapter(val mContext: AnimatedActivity, val mCut: Boolean) : BaseListAdapter<ClapRankData>() {
    // When mCut is on, ranks from 2 up to this value can get the middle color. At the default 0 no
    // rank qualifies, so every row except a nominated rank 1 gets the bottom color.
    var CUTLINE_INDEX: Int = 0

    class ClapRankViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // 폰트
            itemView.tv_clap.font("Sora-SemiBold.ttf")
            itemView.tv_rank.font("Sora-Light.ttf")
            itemView.tv_name.font("NotoSansKR-Regular-Hestia.otf")
            itemView.tv_clap_cutline.font("NotoSansKR-Regular-Hestia.otf")

            itemView.tv_clap.isSelected = true
        }
    }

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * 가수 페이지 열기
     * */
    fun openArtistPage(data: ClapRankData, v: View) {
        // Only the item's code is sent to the artist screen. The tapped view is not used.
        ArtistActivity.open(mContext, data.code)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)

        val item = getItem(position)
        val itemView = viewHolder.itemView

        itemView.iv_image.intoArtist(item.pic, true, false)

        itemView.tv_name.text = item.name
        itemView.tv_name.focusWord(size = 22)

        // A clap count of zero or less counts as not ranked: rank and count show "-", and the row
        // can never take the top color.
        val nominated = item.clap > 0

        // 랭킹
        itemView.tv_rank.text = if (nominated) item.rank.toString() else "-"

        // 클랩 수
        itemView.tv_clap.text = if (nominated) item.clap.toComma() else "-"

        // 커트라인 안내
        if (mCut) {
            // The notice shows only when both mCut and item.cut are true. The GONE branches are
            // needed because a reused row would otherwise keep a notice left visible by an earlier
            // item.
            if (item.cut) {
                itemView.tv_clap_cutline.text = mContext.getString(R.string.tv_clap_cutline)
                itemView.layout_cutline.visibility = View.VISIBLE
            } else {
                itemView.layout_cutline.visibility = View.GONE
            }
        } else {
            itemView.layout_cutline.visibility = View.GONE
        }

        // Example with mCut on and CUTLINE_INDEX 3: rank 1 with 10 claps is top, rank 3 with 500
        // claps is middle, rank 4 is bottom, and rank 3 with 0 claps is bottom. With mCut off,
        // every rank above 1 is middle whatever its claps. Rank 1 with 0 claps falls through to
        // bottom.
        if (item.rank == 1 && nominated) { // 1등
            itemView.tv_rank.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_top))
        } else if (item.rank > 1 && (item.rank <= CUTLINE_INDEX && nominated || !mCut)) { // 입상 후보
            itemView.tv_rank.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_middle))
        } else { // 그 외
            itemView.tv_rank.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_bottom))
        }

        // 가수 페이지
        itemView.iv_image.setClickAnimationListener { view -> openArtistPage(item, view) }
    }

    // The return type narrows to ClapRankViewHolder, and the row is inflated unattached because
    // RecyclerView adds it to the parent.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClapRankViewHolder {
        val view = inflater.inflate(R.layout.item_clap_rank, parent, false)
        return ClapRankViewHolder(mContext, view)
    }
}
