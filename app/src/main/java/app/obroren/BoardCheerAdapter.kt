/*
 * Binds a list of BoardCheerData messages to rows showing the text, date, writer name, profile
 * picture and level. Tapping the profile opens UserActivity for the writer's seq. A report button
 * opens ReportDialog but is offered only for messages by other writers whose seq is 2 or more.
 * Fonts are applied once when a row holder is created, and binding fills in the data for each
 * position.
 */
package app.obroren

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import com.dalnolin.mmt.R.id as ViewIds
import app.dialog2.ReportDialog
import app.home.BaseListAdapter
import app.util.font
import app.util.intoProfile
import app.util.setClickAnimationListener
import app.util.toDate
import app.util.toLevel
import app.util.toLevelColor
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.user.UserActivity
import com.dalnolin.mmt.network.model.BoardCheerData

class BoardCheerAdapter(val mContext: AnimatedActivity) : BaseListAdapter<BoardCheerData>() {

    /**
     * Assigned once in the init block from mContext and reused for every row.
     */
    private val inflater: LayoutInflater
    private fun onProfileClick(data: BoardCheerData, view: View) {
        UserActivity.open(mContext, data.writer.seq)
    }

    private fun onReportClick(data: BoardCheerData, view: View) {
        // The report dialog receives the fixed value 2 together with the message _id and the
        // writer's seq.
        ReportDialog.open(mContext, 2, data._id, data.writer.seq)
    }

    /**
     * Every bind replaces the text, picture and click listeners of a possibly recycled row.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val view = holder.itemView
        val data = getItem(position)
        view.findViewById<TextView>(ViewIds.tv_contents).text = data.msg
        view.findViewById<TextView>(ViewIds.tv_sub).text = data.adate.toDate(mContext)
        view.findViewById<TextView>(ViewIds.tv_name_reply).text = data.writer.name
        view.findViewById<ImageView>(ViewIds.iv_profile).intoProfile(data.writer.pic, true)
        view.findViewById<ImageView>(ViewIds.iv_profile).setClickAnimationListener { this@BoardCheerAdapter.onProfileClick(data, it) }
        view.findViewById<TextView>(ViewIds.tv_lv_reply).text = data.writer.lv.toLevel()
        view.findViewById<TextView>(ViewIds.tv_lv_reply).toLevelColor(data.writer.lv)
        // Reporting is hidden for the user's own messages and for any writer seq below 2, for
        // example 0 or 1.
        if (data.is_my || data.writer.seq < 2) {
            view.findViewById<View>(ViewIds.iv_report_reply).visibility = View.GONE
        } else {
            view.findViewById<View>(ViewIds.iv_report_reply).visibility = View.VISIBLE
            // The report listener is attached only in this branch; hidden rows are not tappable
            // because the view is GONE.
            view.findViewById<ImageView>(ViewIds.iv_report_reply).setClickAnimationListener { this@BoardCheerAdapter.onReportClick(data, it) }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return BoardCheerViewHolder(inflater.inflate(R.layout.item_board_cheer, viewGroup, false))
    }

    class BoardCheerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            // Fonts are set at holder creation, so recycled rows keep them without being set again
            // on each bind.
            view.findViewById<TextView>(ViewIds.tv_contents).font("NotoSansKR-Light-Hestia.otf")
            view.findViewById<TextView>(ViewIds.tv_name_reply).font("NotoSansKR-Medium-Hestia.otf")
            view.findViewById<TextView>(ViewIds.tv_sub).font("NotoSansKR-Light-Hestia.otf")
        }
    }

    init {
        inflater = LayoutInflater.from(mContext)
    }
}
