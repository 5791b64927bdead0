/*
 * Binds UserPrivateData rows into item_user_private views for a RecyclerView built on
 * BaseListAdapter. Each created holder is a PrivateItemViewHolder whose init sets dp text sizes
 * and fonts once. onBindViewHolder fills the name, level text and colour, profile image and date
 * for each position. Tapping the image opens UserActivity with the row's seq.
 */
package app.user.adapter

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.util.focusWord
import app.util.font
import app.util.intoProfile
import app.util.toDate
import app.util.toLevel
import app.util.toLevelColor
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.user.UserActivity
import com.dalnolin.mmt.network.model.UserPrivateData
import kotlinx.android.synthetic.main.item_user_private.view.*

class UserPrivateAdapter(mContext: AnimatedActivity) : BaseListAdapter<UserPrivateData>() {

    val mContext            = mContext
    private val inflater    = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_user_private, parent, false)
        return PrivateItemViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)

        val item = getItem(position)

        // These views are accessed without ?., so the layout must contain tv_name, tv_lv, iv_image
        // and tv_date or binding throws.
        viewHolder.itemView.tv_name.text            = item.name
        viewHolder.itemView.tv_name.focusWord()
        viewHolder.itemView.tv_lv.text              = item.lv.toLevel()
        // The level is shown both as text from toLevel and as a colour applied from the same lv
        // value.
        viewHolder.itemView.tv_lv.toLevelColor(item.lv)
        viewHolder.itemView.iv_image.intoProfile(item.pic, true, false)
        // When adate is null the text becomes null, which clears any date left over from the row
        // this holder showed before.
        viewHolder.itemView.tv_date.text            = item.adate?.toDate(mContext.mContext)
        // Replaced on each bind, so a recycled holder opens the profile of its current row.
        viewHolder.itemView.iv_image.setOnClickListener { UserActivity.open(mContext, item.seq) }
    }

    open inner class PrivateViewHolder constructor(view: View): RecyclerView.ViewHolder(view) {

        init {
            itemView.tv_name?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
            itemView.tv_name?.font("DoHyeon-Regular.ttf")
            // The selected state is set once per holder here, and binding never changes it.
            itemView.tv_name.isSelected = true

            itemView.tv_lv?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            itemView.tv_lv.font("NotoSansKR-Regular-Hestia.otf")

            itemView.tv_date?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            itemView.tv_date.font("NotoSansKR-Regular-Hestia.otf")
        }
    }

    // Adds nothing to PrivateViewHolder; it is the concrete type that onCreateViewHolder returns.
    inner class PrivateItemViewHolder constructor(view: View): PrivateViewHolder(view) {

    }

}
