/*
 * Binds point-history records into rows of a RecyclerView list. onCreateViewHolder inflates one
 * row layout, and its ViewHolder sets fonts once when the row is created. onBindViewHolder then
 * fills that row from the item at its position: a minus or plus icon chosen by the action code,
 * the value, a reason label looked up in a string array loaded once at construction, the date, and
 * optional detail and artist lines that are hidden when empty.
 */
package app.history

import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.util.font
import app.util.toComma
import app.util.toDateTime
import app.util2.StringUtil

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.HistoryPointData

import com.dalnolin.mmt.R.id as ViewIds

class HistoryPointAdapter(val mContext: AnimatedActivity) : BaseListAdapter<HistoryPointData>() {
  /**
   * Indexed directly by each item's reason code, so label order must match the codes the data
   * uses.
   */
  val mArrayReason = mContext.resources.getStringArray(R.array.point_reason)
  private val inflater: LayoutInflater = LayoutInflater.from(mContext)

  @SuppressLint("SetTextI18n")
  override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
    super.onBindViewHolder(viewHolder, position)

    val item = getItem(position)

    viewHolder.itemView.apply {
      // Only action 1 shows the minus icon; every other action value shows the plus icon.
      if (item.action == 1) {
        findViewById<ImageView>(ViewIds.iv_action).setImageResource(R.mipmap.img_circle_minus)
      } else {
        findViewById<ImageView>(ViewIds.iv_action).setImageResource(R.mipmap.img_circle_plus)
      }

      findViewById<TextView>(ViewIds.tv_value).text = item.value.toComma()

      findViewById<TextView>(ViewIds.tv_title).visibility = View.VISIBLE
      // A code past the end of the array hides the title instead of throwing; with 5 labels,
      // reason 4 shows the fifth label and reason 5 takes the GONE branch.
      if (mArrayReason.size > item.reason) {
        val reason = mArrayReason[item.reason]
        findViewById<TextView>(ViewIds.tv_title).text = reason
        findViewById<TextView>(ViewIds.tv_title).visibility = View.VISIBLE
      } else {
        findViewById<TextView>(ViewIds.tv_title).text = ""
        findViewById<TextView>(ViewIds.tv_title).visibility = View.GONE
      }

      findViewById<TextView>(ViewIds.tv_date).text = item.adate.toDateTime(mContext)
      // Both branches set visibility because rows are recycled, so a line hidden for one item must
      // be shown again for the next; the else branch hides the old text without clearing it.
      if (StringUtil.isNotEmpty(item.detail)) {
        findViewById<TextView>(ViewIds.tv_sub).text = item.detail
        findViewById<TextView>(ViewIds.tv_sub).visibility = View.VISIBLE
      } else {
        findViewById<TextView>(ViewIds.tv_sub).visibility = View.GONE
      }

      if (StringUtil.isNotEmpty(item.artist)) {
        findViewById<TextView>(ViewIds.tv_artist).text = item.artist
        findViewById<TextView>(ViewIds.tv_artist).visibility = View.VISIBLE
      } else {
        findViewById<TextView>(ViewIds.tv_artist).visibility = View.GONE
      }
    }
  }

  /**
   * viewType is ignored, so every row uses the same layout.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    return ViewHolder(mContext, inflater.inflate(R.layout.item_history_point, parent, false))
  }

  /**
   * Fonts are applied here, not in onBindViewHolder, so each recycled row gets them once rather
   * than on every bind.
   */
  class ViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
      itemView.findViewById<TextView>(ViewIds.tv_value).font("Sora-Medium.ttf")

      itemView.findViewById<TextView>(ViewIds.tv_artist).font("NotoSansKR-Regular-Hestia.otf")
      itemView.findViewById<TextView>(ViewIds.tv_date).font("NotoSansKR-Regular-Hestia.otf")

      itemView.findViewById<TextView>(ViewIds.tv_title).font("NotoSansKR-Medium-Hestia.otf")
      itemView.findViewById<TextView>(ViewIds.tv_sub).font("NotoSansKR-Medium-Hestia.otf")
    }
  }
}
