/*
 * Sets custom fonts on the name, level and rank text views once, when each row holder is created.
 */
package app.artist.adapter

import app.util.font

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_fan.view.*

open class RankBaseHolder(view : View) : RecyclerView.ViewHolder(view) {

    // The ?. calls skip any view absent from the inflated layout.
    init {
        itemView.tv_name?.font("NotoSansKR-Regular-Hestia.otf")
        itemView.tv_lv?.font("NotoSansKR-Regular-Hestia.otf")
        itemView.tv_rank?.font("Sora-Medium.ttf")
    }

}
