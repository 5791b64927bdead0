/*
 * Binds vote event cards, each with a banner, a link to that vote's ranking screen and a state
 * chosen by the vote's status. For a running vote (status 1) the bind starts a Timer that posts a
 * CountdownTask to the UI thread every second, and that task calls the companion's updateEndDate
 * to rewrite the remaining-time text. Each timer is recorded in mTimerList under the bound
 * position and also on the view holder. A later bind of the same position or the same holder
 * cancels the earlier timer before the row is drawn again.
 */
package app.vote.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import com.dalnolin.mmt.R.id as ViewIds
import app.util.font
import app.util.intoVoteBanner
import app.util.setClickAnimationListener
import app.util2.DateUtil
import app.util.FontUtils
import app.util2.StringUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.event.EventVoteRankActivity
import com.dalnolin.mmt.network.model.VoteData
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class VoteAdapter(val mContext: AnimatedActivity) : BaseListAdapter<VoteData>() {

    private val inflater = LayoutInflater.from(mContext)
    /**
     * Running-vote timers keyed by adapter position, so a rebind of a position can cancel the
     * timer it started before; entries are overwritten, never removed here.
     */
    var mTimerList = HashMap<Int, Timer>()

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)

        val holder = viewHolder as VoteViewHolder
        val view = holder.itemView
        // The cast assumes every item is a VoteData; any other item throws ClassCastException.
        val vote = getItem(position) as VoteData

        //banner
        if (StringUtil.isNotEmpty(vote.banner) && vote.banner != "000000000000000000000000") {
            // The banner loads only when one is set and differs from the fixed value compared
            // above. Otherwise the image view is emptied, so a used-again row shows no other banner.
            val ivBanner = view.findViewById<ImageView>(ViewIds.iv_banner)
            intoVoteBanner(ivBanner, vote.banner)
        } else {
            view.findViewById<ImageView>(ViewIds.iv_banner)?.setImageDrawable(null)
        }

        // vote detail
        val cardVote = view.findViewById<CardView>(ViewIds.btn_vote)
        // A tap opens the ranking screen for this vote's id and title.
        setClickAnimationListener(cardVote) {
            openVoteRank(vote, it)
        }

        // vote date
        if (mTimerList.containsKey(position)) {
            mTimerList[position]?.cancel()
        }
        holder.timer?.cancel()
        holder.timer = null

        val btnView = view.findViewById<TextView>(ViewIds.tv_result_view)
        // Defaults are restored on every bind because the status branches below change them and a
        // recycled view keeps whatever the last bind set.
        btnView.visibility = View.VISIBLE

        val btnEnd = view.findViewById<TextView>(ViewIds.tv_end)
        btnEnd.text = mContext.getString(R.string.end_vote)

        // Status 1 hides the blind and starts the countdown; the label keeps the end_vote text set
        // above.
        if (vote.status == 1) {

            val layoutBlind = view.findViewById<LinearLayout>(ViewIds.layout_blind)
            layoutBlind?.visibility = View.GONE

            // Drawn once at once so the date is shown before the timer's first post reaches the UI
            // thread.
            updateEndDate(view, vote, this)

            /**
             * A timer can be used to schedule a task for single or repeated execution by a background thread
             */
            val timer = Timer(false)
            // Fixed rate with delay 0 and period 1000 ms: the first tick runs at once, and if the
            // thread falls behind, missed ticks run in quick succession.
            timer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    mContext.runOnUiThread(CountdownTask(view, vote, this@VoteAdapter))
                }
            }, 0, 1000)
            // Kept in both places so the next bind of this position or of this holder can cancel
            // it.
            mTimerList[position] = timer
            holder.timer = timer
        } else if (vote.status == 0/*before*/) {
            // Status 0 marks a vote not yet started: date hidden, blind shown, label swapped to
            // the ready text and the result link hidden.
            val tvDate = view.findViewById<TextView>(ViewIds.tv_date)
            tvDate?.visibility = View.GONE

            val layoutBlind = view.findViewById<LinearLayout>(ViewIds.layout_blind)
            layoutBlind?.visibility = View.VISIBLE
            btnEnd.text = mContext.getString(R.string.tv_ready)

            btnView.visibility = View.GONE

        } else {
            // Any other status hides the date and shows the blind, while the label stays end_vote
            // and the result link stays visible.
            val tvDate = view.findViewById<TextView>(ViewIds.tv_date)
            tvDate?.visibility = View.GONE

            val layoutBlind = view.findViewById<LinearLayout>(ViewIds.layout_blind)
            layoutBlind?.visibility = View.VISIBLE
        }
    }

    /**
     * Every row uses the same layout; fonts are applied once in the holder's init, not on each
     * bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_event_vote, parent, false)
        val holder = VoteViewHolder(mContext, view)
        return holder
    }

    /**
     * Holds the timer of the running vote last bound to this row, and sets fonts and the
     * underlined result label once when the row is created.
     */
    class VoteViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

        var timer: Timer? = null

        init {
            val tvEnd = itemView.findViewById<TextView>(ViewIds.tv_end)
            font(tvEnd, "NotoSansKR-Medium-Hestia.otf")

            val tvResultView = itemView.findViewById<TextView>(ViewIds.tv_result_view)
            font(tvResultView, "NotoSansKR-Regular-Hestia.otf")
            itemView.findViewById<TextView>(ViewIds.tv_result_view).text =
                    FontUtils.setUnderlineText(context.getString(R.string.tv_result_view))

            val tvDate = itemView.findViewById<TextView>(ViewIds.tv_date)
            font(tvDate, "NotoSansKR-Medium-Hestia.otf")
        }
    }

    private fun openVoteRank(vote: VoteData, view: View?) {
        EventVoteRankActivity.open(mContext, vote._id, vote.title)
    }

    companion object {

        /**
         * Called from onBindViewHolder and, through CountdownTask, once a second. It returns early
         * when the row has no tv_date view or the vote has no end date, and changes nothing when
         * parsing yields null.
         */
        @JvmStatic
        fun updateEndDate(view: View, data: VoteData, adapter: VoteAdapter) {
            val tvDate = view.findViewById<TextView>(ViewIds.tv_date) ?: return

            val eDate = data.edate
            if (StringUtil.isNotEmpty(eDate)) {
                // The pattern has no zone part, so the text is read in the formatter's default
                // (device) time zone. parse throws ParseException when the text does not start
                // with this pattern, and nothing in this method catches it.
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA)
                val endDate = format.parse(eDate)
                if (endDate != null) {
                    // The two parts are joined with ", " only when the calcEndDate part is
                    // non-empty, so the text reads "A, B" or just "B".
                    var dateString = DateUtil.calcEndDate(endDate)
                    if (StringUtil.isNotEmpty(dateString)) {
                        dateString += ", "
                    }

                    val remainTime = DateUtil.remainTime(endDate)
                    dateString += remainTime

                    // An empty result makes the row look finished, with the blind shown and the
                    // date hidden. A later tick that produces text shows the date again, but the
                    // blind stays visible until the next bind.
                    if (StringUtil.isEmpty(dateString)) {
                        val layoutBlind = view.findViewById<LinearLayout>(ViewIds.layout_blind)
                        layoutBlind?.visibility = View.VISIBLE

                        tvDate.visibility = View.GONE
                    } else {
                        // Resource label, a space, then the joined text.
                        tvDate.text = adapter.mContext.getString(R.string.tv_end_date) + " " + dateString
                        tvDate.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
