/*
 * Displays a list of integer codes as trophy images in item_cup rows. Each code picks one of two
 * drawables.
 */
package app.artist.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalnolin.mmt.R

import kotlinx.android.synthetic.main.item_cup.view.*

import app.base.AnimatedActivity

import app.home.BaseListAdapter

class TrophyAdapter(val mContext : AnimatedActivity) : BaseListAdapter<Int>() {

    private val inflater : LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int): RecyclerView.ViewHolder {
        return TrophyHolder(inflater.inflate(R.layout.item_cup, parent, false))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder : RecyclerView.ViewHolder, position : Int) {
        super.onBindViewHolder(viewHolder, position)
        var item = getItem(position)
        viewHolder.itemView.apply {
            // Only the value 1 selects img_thropy_1; any other integer, including 0 or a negative,
            // falls back to img_thropy_2. Because both branches set an image, a recycled row never
            // keeps an old one.
            if (item == 1) {
                iv_image.setImageResource(R.mipmap.img_thropy_1)
            } else iv_image.setImageResource(R.mipmap.img_thropy_2)
        }
    }

}
