/*
 * Shows a list of VoteRankUserData as RecyclerView rows, each with a user's picture, name, rank,
 * point total, artist and level. onCreateViewHolder inflates item_user_rank into a
 * UserRankViewHolder, which sets fonts and the optional larger text sizes once per row view.
 * onBindViewHolder refills text, colors, image and click handling for whatever item sits at the
 * position, each time a row is reused. Tapping the picture opens UserActivity with the item's seq.
 */
package app.ui.voterank

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import com.dalnolin.mmt.R.id as ViewIds
import app.util.focusWord
import app.util.font
import app.util.intoProfile
import app.util.setClickAnimationListener
import app.util.toComma
import app.util.toLevel
import app.util.toLevelColor
import app.util2.PrefUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.user.UserActivity
import com.dalnolin.mmt.network.model.VoteRankUserData

class UserRankAdapter(val mContext: AnimatedActivity, val updateListener: (String) -> Unit) : BaseListAdapter<VoteRankUserData>() {

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * This runs only when a row view is created, not on each rebind, so fonts and sizes stay fixed
     * while recycled rows get new data; the context parameter is not read.
     */
    class UserRankViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Point and name are marked selected, which is the state a TextView needs for marquee
            // scrolling.
            itemView.findViewById<TextView>(ViewIds.tv_point).isSelected = true
            itemView.findViewById<TextView>(ViewIds.tv_name).isSelected = true
            itemView.findViewById<TextView>(ViewIds.tv_point).font("Sora-SemiBold.ttf")
            itemView.findViewById<TextView>(ViewIds.tv_rank).font("Sora-Light.ttf")
            itemView.findViewById<TextView>(ViewIds.tv_name).font("NotoSansKR-Regular-Hestia.otf")
            itemView.findViewById<TextView>(ViewIds.tv_artist).font("NotoSansKR-Regular-Hestia.otf")
            itemView.findViewById<TextView>(ViewIds.tv_lv).font("NotoSansKR-Regular-Hestia.otf")

            // When the stored SETTING_SCALE is above 1, name and point get fixed 20 and 26 dip
            // sizes; at 1 or below, the layout's sizes stay.
            if (PrefUtil.getInt("SETTING_SCALE") > 1){
                itemView.findViewById<TextView>(ViewIds.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                itemView.findViewById<TextView>(ViewIds.tv_point).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        super.onBindViewHolder(holder, position)

        val item = getItem(position)

        holder.itemView.run {

            findViewById<ImageView>(ViewIds.iv_image).intoProfile(item.pic, true, false)
            findViewById<TextView>(ViewIds.tv_name).text = item.name
            findViewById<TextView>(ViewIds.tv_name).focusWord(size = 22)

            // A point total below 1 shows "-" for both rank and point, so point 0 with rank 5
            // shows "-" and "-". Otherwise point 12345 is formatted through toComma.
            if (item.point < 1) {
                findViewById<TextView>(ViewIds.tv_point).text = "-"
                findViewById<TextView>(ViewIds.tv_rank).text = "-"
            }
            else {
                findViewById<TextView>(ViewIds.tv_rank).text = item.rank.toString()
                findViewById<TextView>(ViewIds.tv_point).text = item.point.toComma()
            }

            // Both branches set a color, so a recycled row that last showed rank 1 does not keep
            // the top color.
            if (item.rank == 1) {
                findViewById<TextView>(ViewIds.tv_rank).setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_top))
            } else {
                findViewById<TextView>(ViewIds.tv_rank).setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_middle))
            }

            if (item.point < 1) {
                findViewById<TextView>(ViewIds.tv_point).text = "-"
            }
            else {
                findViewById<TextView>(ViewIds.tv_point).text = item.point.toComma()
            }

            findViewById<TextView>(ViewIds.tv_artist).text = item.artist

            findViewById<TextView>(ViewIds.tv_lv).text = item.lv.toLevel()
            findViewById<TextView>(ViewIds.tv_lv).toLevelColor(item.lv)


            // The listener is set again on every bind so that it captures the current item, not
            // the one the view held before recycling.
            findViewById<ImageView>(ViewIds.iv_image).setClickAnimationListener { onUserClick(item, it)}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserRankViewHolder {
        return UserRankViewHolder(mContext, inflater.inflate(R.layout.item_user_rank, parent, false))
    }

    private fun onUserClick(data: VoteRankUserData, view: View) {
        UserActivity.open(mContext, data.seq)
    }

}
