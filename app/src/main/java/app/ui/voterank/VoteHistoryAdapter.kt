/*
 * Binds VoteHistoryData items into item_vote_history rows for a RecyclerView, reading items
 * through BaseListAdapter.getItem. The view holder applies typefaces once, when a row is created.
 * Each bind fills the title, date range, artist image and name, the comma-formatted vote total,
 * and a goal progress bar with a percentage. It also wires three click targets: the artist image
 * opens ArtistActivity, the first button opens a monthly VoteRankActivity, and the second opens
 * the reward link or, if the link is empty, a notice dialog.
 */
package app.ui.voterank

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.rank.RankPeriod
import app.dialog2.ImageConfirmDialog
import app.home.BaseListAdapter
import com.dalnolin.mmt.R.id as ViewIds
import app.session.UserSession
import app.util.focusWord
import app.util.font
import app.util.intoArtist
import app.util.setClickAnimationListener
import app.util.toComma
import app.util2.DateUtil
import app.util2.PrefUtil
import app.util2.StringUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.artist.ArtistActivity
import com.dalnolin.mmt._frame.vote.VoteRankActivity
import com.dalnolin.mmt._frame.web.WebActivity
import com.dalnolin.mmt.network.model.VoteHistoryData

class VoteHistoryAdapter(val mContext:AnimatedActivity, val mTitle:String):BaseListAdapter<VoteHistoryData>() {

  private val inflater = LayoutInflater.from(mContext)

  class VoteHistoryViewHolder(context:Context, itemView:View):RecyclerView.ViewHolder(itemView) {
    // Typefaces set here persist while the holder is recycled, so binds do not repeat these calls
    // except for the two goal views.
    init {
      itemView.findViewById<TextView>(ViewIds.tv_sub).font("NotoSansKR-Light-Hestia.otf")
      itemView.findViewById<TextView>(ViewIds.tv_title).font("DoHyeon-Regular.ttf")
      itemView.findViewById<TextView>(ViewIds.tv_sub).font("NotoSansKR-Regular-Hestia.otf")
      itemView.findViewById<TextView>(ViewIds.tv_vote_goal).font("NotoSansKR-Light-Hestia.otf")
      itemView.findViewById<TextView>(ViewIds.tv_vote_goal_per).font("Sora-ExtraLight.ttf")
      itemView.findViewById<TextView>(ViewIds.tv_name).font("NotoSansKR-Medium-Hestia.otf")
      itemView.findViewById<TextView>(ViewIds.tv_total).font("Sora-SemiBold.ttf")
      itemView.findViewById<TextView>(ViewIds.tv_total).isSelected = true
      itemView.findViewById<Button>(ViewIds.btn_view1).font("NotoSansKR-Regular-Hestia.otf")
      itemView.findViewById<Button>(ViewIds.btn_view2).font("NotoSansKR-Regular-Hestia.otf")
    }
  }

  private fun onArtistClick(data:VoteHistoryData, view:View) {
    ArtistActivity.open(mContext, data.artist_code)
  }

  private fun onRankClick(data:VoteHistoryData, view:View) {
    // Always opens the monthly view and period, whatever the item is, passing the item's id and
    // title with the logged-in user's code and artist from UserSession.
    VoteRankActivity.open(mContext, VoteRankActivity.TypeView.MONTHLY, RankPeriod.MONTHLY, data._id, data.title, UserSession.get().code, UserSession.get().artist)
  }

  private fun onRewardClick(data:VoteHistoryData, view:View) {
    // A non-empty link opens in WebActivity; otherwise a one-button dialog with a crying image and
    // no title says the reward is not ready, and its callback does nothing.
    if(!StringUtil.isEmpty(data.link)) {
      WebActivity.open(mContext, null, null, data.link)
    }else {
      val image = mContext.getDrawable(R.mipmap.img_crying)
      val title:String? = null
      val msg = mContext.getString(R.string.msg_not_ready_vote_reward)
      val left = mContext.getString(R.string.ok)
      val right:String? = null

      ImageConfirmDialog.open(mContext, image, title, msg, left, right) {

      }
    }
  }

  @SuppressLint("SetTextI18n")
  override fun onBindViewHolder(holder:RecyclerView.ViewHolder, position:Int) {
    super.onBindViewHolder(holder, position)

    with(holder.itemView) {
      val data = getItem(position)

      findViewById<TextView>(ViewIds.tv_title).text = data.title

      // The title underline from focusWord is applied only while the saved SETTING_SCALE value is
      // below 1, for example 0.
      if (PrefUtil.getInt("SETTING_SCALE") < 1) {
        val keywords = findViewById<TextView>(ViewIds.tv_title)
        keywords.focusWord(underLineColor = R.color.underline_white)
      }

      // The start and end dates are formatted through DateUtil and placed into the tv_vote_range
      // string.
      findViewById<TextView>(ViewIds.tv_sub).text = mContext.getString(R.string.tv_vote_range, DateUtil.getDate(data.sdate), DateUtil.getDate(data.edate))

      findViewById<ImageView>(ViewIds.iv_rank).intoArtist(data.artist_pic, true, false)
      // Listeners are set again on every bind so each lambda captures the current row's data; a
      // recycled view never keeps the previous item's handler.
      findViewById<ImageView>(ViewIds.iv_rank).setClickAnimationListener { onArtistClick(data, it) }

      findViewById<Button>(ViewIds.btn_view1).setClickAnimationListener { onRankClick(data, it) }
      findViewById<Button>(ViewIds.btn_view2).setClickAnimationListener { onRewardClick(data, it) }

      findViewById<TextView>(ViewIds.tv_name).text = data.artist_name
      val keywords = findViewById<TextView>(ViewIds.tv_name)
      keywords.focusWord(end = 24)

      findViewById<TextView>(ViewIds.tv_total).text = data.progress.toComma()

      // These fonts repeat those set in the holder's init and are applied again on each bind.
      findViewById<TextView>(ViewIds.tv_vote_goal).font("NotoSansKR-Light-Hestia.otf")
      findViewById<TextView>(ViewIds.tv_vote_goal_per).font("Sora-ExtraLight.ttf")

      // percentage rounded to two decimal places
      val percentF = Math.round((data.progress.toDouble() / data.goal.toDouble()) * 100 * 100) / 100.0
      // Example: progress 1234 and goal 5000 give 0.2468 × 10000 = 2468 after rounding, so 24.68;
      // the bar gets 24 and the label shows "24.68". With goal 0, the Double division yields
      // Infinity, or NaN for 0/0, which Math.round turns into Long.MAX_VALUE or 0.
      findViewById<ProgressBar>(ViewIds.pg_vote_goal).progress = percentF.toInt()
      findViewById<TextView>(ViewIds.tv_vote_goal).text = mContext.getString(R.string.tv_vote_goal2)
      // Double.toString is used, so 24.5 shows as "24.5" and 50 as "50.0".
      findViewById<TextView>(ViewIds.tv_vote_goal_per).text = mContext.getString(R.string.tv_percent, percentF.toString())
    }
  }

  override fun onCreateViewHolder(parent:ViewGroup, viewType:Int):RecyclerView.ViewHolder {
    // attachToRoot is false because RecyclerView attaches the row itself; the parent only supplies
    // layout params.
    val view = inflater.inflate(R.layout.item_vote_history, parent, false)
    return VoteHistoryViewHolder(mContext, view)
  }
}
