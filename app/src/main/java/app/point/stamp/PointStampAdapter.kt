/*
 * Shows a grid of stamps where each Boolean item marks whether that stamp is filled. Filled stamps
 * dim the image to 30% opacity and show a check mark, while empty stamps show the image at full
 * opacity with no check. Every row uses CoinViewHolder, which picks a clap or heart coin image
 * once, from mType, when the row is created.
 */
package app.point.stamp

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import com.dalnolin.mmt.R.id as ViewIds
import app.home.BaseListAdapter
import app.point.PointType
import com.dalnolin.mmt.R

class PointStampAdapter(val mContext: AnimatedActivity, val mType: Int) : BaseListAdapter<Boolean>() {
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    open inner class StampViewHolder(view: View) : RecyclerView.ViewHolder(view)

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        super.onBindViewHolder(viewHolder, i)
        val item = getItem(i)
        val view = viewHolder.itemView
        // Both branches set alpha and check visibility, so a recycled row never keeps the previous
        // item's state.
        if (item) {
            view.findViewById<ImageView>(ViewIds.iv_image).alpha = 0.3f
            view.findViewById<ImageView>(ViewIds.iv_check).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageView>(ViewIds.iv_check).visibility = View.GONE
            view.findViewById<ImageView>(ViewIds.iv_image).alpha = 1.0f
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // Only one row type exists, so the view type argument is ignored.
        return CoinViewHolder(inflater.inflate(R.layout.item_point_free_stamp, viewGroup, false))
    }

    inner class CoinViewHolder(view: View) : StampViewHolder(view) {

        init {
            // Only POINT1 uses the clap coin, and any other mType value falls back to the heart
            // coin.
            if (mType == PointType.POINT1.ordinal) {
                view.findViewById<ImageView>(ViewIds.iv_image).setImageResource(R.mipmap.img_clap_coin)
            } else {
                view.findViewById<ImageView>(ViewIds.iv_image).setImageResource(R.mipmap.img_heart_coin)
            }
        }
    }
}
