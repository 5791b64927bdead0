/*
 * Shows UserPrivateData items as leader rows, each bind filling in rank, name, level text and
 * color, total and profile picture. LeaderViewHolder sets the fonts once per holder. The bind
 * rewrites every text, the picture and the picture's click, which opens UserActivity with the
 * item's seq.
 */
package app.user.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.util.font
import app.util.intoProfile
import app.util.toComma
import app.util.toLevel
import app.util.toLevelColor
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.user.UserActivity
import com.dalnolin.mmt.network.model.UserPrivateData
import kotlinx.android.synthetic.main.item_private_leader.view.*

/**
 * The leader candidates of the private board: rank (set by UserPrivateLeaderActivity), picture,
 * name, level and total.
 */
class LeaderListAdapter(val mContext: AnimatedActivity) : BaseListAdapter<UserPrivateData>() {

    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LeaderViewHolder(inflater.inflate(R.layout.item_private_leader, parent, false))
    }

    // Silences the lint warning about text set in code for this whole method.
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)

        val item = getItem(position)

        // The number is formatted first and then placed into the tv_rank string resource.
        viewHolder.itemView.tv_rank.text = mContext.getString(R.string.tv_rank, item.rank.toComma())
        viewHolder.itemView.tv_name.text = item.name
        viewHolder.itemView.tv_lv.text = item.lv.toLevel()
        viewHolder.itemView.tv_lv.toLevelColor(item.lv)
        viewHolder.itemView.tv_total.text = item.total.toComma()
        viewHolder.itemView.iv_image.intoProfile(item.pic, true)
        // Only the picture opens the user's page, and the listener is set again on each bind so it
        // uses the current item.
        viewHolder.itemView.iv_image.setOnClickListener { UserActivity.open(mContext, item.seq) }
    }

    // Fonts are set once when a holder is created, not on each bind.
    class LeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.tv_rank.font("NotoSansKR-Medium-Hestia.otf")
            itemView.tv_name.font("DoHyeon-Regular.ttf")
            itemView.tv_lv.font("NotoSansKR-Regular-Hestia.otf")
            itemView.tv_total.font("NotoSansKR-Medium-Hestia.otf")
        }
    }
}
