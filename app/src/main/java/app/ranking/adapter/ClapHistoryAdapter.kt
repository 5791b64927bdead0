/*
 * Fills each row of a clap history list with a title made from the entry's index, the artist's
 * picture and name, and the comma-formatted total. Entries come from BaseListAdapter's getItem.
 * onCreateViewHolder inflates item_clap_history, and the holder sets fonts once for each inflated
 * row. onBindViewHolder then writes the data each time a position is bound. The view button opens
 * ClapRankActivity for that entry.
 */
package app.ranking.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.rank.RankPeriod
import app.session.UserSession
import app.util.focusWord
import app.util.font
import app.util.intoArtist
import app.util.setClickAnimationListener
import app.util.toComma
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.clap.ClapRankActivity
import com.dalnolin.mmt.network.model.ClapHistoryData
import kotlinx.android.synthetic.main.item_clap_history.view.*

class ClapHistoryAdapter(val mContext: AnimatedActivity, val mTitle: String) : BaseListAdapter<ClapHistoryData>() {
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    // Fonts and the selected state are set in init, so they are applied once per inflated row and
    // carried over when RecyclerView reuses the row for another position.
    class ClapHistoryViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // 폰트
            itemView.tv_title.font("DoHyeon-Regular.ttf")
            itemView.tv_name.font("NotoSansKR-Medium-Hestia.otf")
            itemView.tv_total.font("Sora-SemiBold.ttf")
            itemView.tv_total.isSelected = true
            itemView.btn_view.font("NotoSansKR-Regular-Hestia.otf")
        }
    }

    // Passes this entry's index and cut flag together with the session code and artist.
    // UserSession.get() is read at click time, not at bind time, so the session values in use when
    // the button is tapped are the ones sent.
    fun openClapRank(data: ClapHistoryData, view: View) {
        ClapRankActivity.open(
                mContext,
                ClapRankActivity.ClapRankViewType.DEFAULT,
                RankPeriod.MONTHLY,
                data.index,
                UserSession.get().code,
                UserSession.get().artist,
                data.cut)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItem(position)
        val itemView = holder.itemView

        // For a text index, a dot goes after the fourth character: "abcdef" becomes "abcd.ef". An
        // index shorter than four characters makes insert throw.
        itemView.tv_title.text = StringBuilder(item.index).insert(4, ".")

        itemView.iv_rank.intoArtist(item.artist_pic, true, false)

        // 보기
        itemView.btn_view.setClickAnimationListener { view -> openClapRank(item, view) }

        itemView.tv_name.text = item.artist_name
        itemView.tv_name.focusWord(size = 24)

        itemView.tv_total.text = item.total.toComma()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // The parent is passed so the row's root layout params resolve against the list,
                // and attachToRoot is false because RecyclerView attaches the row itself.
                val view = inflater.inflate(R.layout.item_clap_history, parent, false)
                return ClapHistoryViewHolder(mContext, view)
    }
}
