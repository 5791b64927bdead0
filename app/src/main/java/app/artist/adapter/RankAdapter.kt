/*
 * Binds a ranked list of UserData into item_fan rows. Each row shows level text and colour, name,
 * profile picture and a one-based rank number. Fonts come from RankBaseHolder when the holder is
 * created. The first row's rank gets a distinct background colour.
 */
package app.artist.adapter

import app.util.toLevel
import app.util.toLevelColor
import app.util.intoProfile
import app.util2.ViewHelper

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.UserData

import kotlinx.android.synthetic.main.item_fan.view.*

import app.base.AnimatedActivity

import app.home.BaseListAdapter

class RankAdapter(val mContext : AnimatedActivity) : BaseListAdapter<UserData>() {

    private val inflater : LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int): RecyclerView.ViewHolder {
        return RankHolder(inflater.inflate(R.layout.item_fan, parent, false))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder : RecyclerView.ViewHolder, position : Int) {
        super.onBindViewHolder(viewHolder, position)
        var item = getItem(position)
        viewHolder.itemView.apply {
            tv_lv.text = toLevel(item.lv)
            tv_lv.toLevelColor(item.lv)
            tv_name.text = item.name
            // Rank comes from list position, not from the data, so the list must arrive already
            // sorted; position 0 shows "1".
            tv_rank.text = "${position + 1}"
            iv_image.intoProfile(item.pic, true, true)

            // Only position 0 gets rank_top. Every other row, including a recycled view that once
            // held row 0, is reset to rank_middle.
            if (position == 0) {
                ViewHelper.setLayoutColor(mContext, tv_rank, R.color.rank_top)
            } else {
                ViewHelper.setLayoutColor(mContext, tv_rank, R.color.rank_middle)
            }
        }
    }

}
