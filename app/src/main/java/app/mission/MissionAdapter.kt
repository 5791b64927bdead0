/*
 * Shows a mission list in a RecyclerView. Position 0 uses the header layout and every later
 * position uses the mission row layout. Binding then branches on whether the item is a
 * MissionSummaryData or a MissionData. For each item it picks one of three states from its goal,
 * progress and clear flags, and sets the click either to claim a reward, to confirm a move to
 * another screen, or to show an explanation. Reward claims go through requestReward or
 * requestAllClearReward. Both share the mIsRunning flag, so only one claim runs at a time, and
 * both call updateListener after the result dialog completes so the owner can reload the list.
 */
package app.mission

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.dialog2.ImageConfirmDialog
import app.dialog2.RewardResultDialog
import app.event.EventMessage
import app.home.BaseListAdapter
import app.loading.LoadingDialog
import com.dalnolin.mmt.R.id as ViewIds
import app.session.UserSession
import app.util.FontUtils
import app.util.setClickAnimationListener
import app.util.toComma
import app.util2.ViewHelper
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt._frame.board.BoardCheerActivity
import com.dalnolin.mmt._frame.board.BoardListActivity
import com.dalnolin.mmt._frame.board.BoardPrivateActivity
import com.dalnolin.mmt._frame.certification.CertificationActivity
import com.dalnolin.mmt._frame.clap.ClapActivity
import com.dalnolin.mmt._frame.event.EventVoteRankActivity
import com.dalnolin.mmt.network.model.CustomerPointData
import com.dalnolin.mmt.network.model.MissionData
import com.dalnolin.mmt.network.model.MissionSummaryData
import com.dalnolin.mmt.network.model.RequestSingleData
import org.greenrobot.eventbus.EventBus

/**
 * The adapter holds its items as Any, so each bind checks the item's runtime type. An item that is
 * neither MissionData nor MissionSummaryData leaves its view as it was.
 */
class MissionAdapter(
    val mContext: AnimatedActivity,
    val updateListener: (() -> Unit)? = null
) :
    BaseListAdapter<Any>() {
    /**
     * The session user is read once, when the adapter is created. Its artist and code fill the
     * titles and arguments of the screens opened from onMissionMoveClick.
     */
    val user = UserSession.get()
    private val inflater = LayoutInflater.from(mContext)
    /**
     * Set while a reward request or its result dialog is in progress. Both request methods check
     * it to drop repeated taps.
     */
    var mIsRunning = false

    /**
     * Only position 0 gets view type 0, which onCreateViewHolder maps to the header layout. All
     * other positions get type 1 and the mission row layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            else -> 1
        }
    }
    /**
     * Fonts are set once per inflated view, so rebinding a recycled holder does not repeat the
     * work.
     */
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            FontUtils.font(view.findViewById<TextView>(ViewIds.tv_goal), "NotoSansKR-Light-Hestia.otf")
            FontUtils.font(view.findViewById<TextView>(ViewIds.tv_goal_per), "Sora-ExtraLight.ttf")
            FontUtils.font(view.findViewById<TextView>(ViewIds.tv_progress), "Sora-Bold.ttf")
        }
    }
    inner class MissionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            FontUtils.font(view.findViewById<TextView>(ViewIds.tv_reward), "Sora-Medium.ttf")
            FontUtils.font(view.findViewById<TextView>(ViewIds.tv_title), "NotoSansKR-Regular-Hestia.otf")
            FontUtils.font(view.findViewById<TextView>(ViewIds.tv_sub), "NotoSansKR-Regular-Hestia.otf")
        }
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The base class binding runs first. The code below looks up the views on itemView at
        // every bind instead of keeping them in the holder.
        super.onBindViewHolder(viewHolder, position)
        val item = getItem(position)
        viewHolder.itemView.apply {
            if (item is MissionData) {// 미션 리스트
                findViewById<TextView>(ViewIds.tv_title).text = item.name
                // A mission is claimable when progress has reached the goal and the reward is not
                // yet taken. For example, goal 5, progress 5 and clear false is claimable, and
                // progress above the goal also counts.
                if (item.goal <= item.progress && !item.clear) {// 보상 가능한 상태
                    findViewById<TextView>(ViewIds.tv_sub).text = mContext.getString(R.string.reward_ready)
                    findViewById<TextView>(ViewIds.tv_reward).text = item.reward.toString()
                    findViewById<TextView>(ViewIds.tv_reward).visibility = View.VISIBLE
                    findViewById<ImageView>(ViewIds.iv_icon).alpha = 0.7F
                    findViewById<ImageView>(ViewIds.iv_check).visibility = View.GONE
                    findViewById<ImageView>(ViewIds.iv_icon).visibility = View.VISIBLE
                    // The whole row is the click target. Its listener is set again on every bind
                    // because rows are recycled between items in different states.
                    setClickAnimationListener(this@apply) { // 보상 받기
                        onRewardClick(item)
                    }
                } else if (item.goal <= item.progress && item.clear) {//보상 완료
                    findViewById<TextView>(ViewIds.tv_sub).text = mContext.getString(R.string.reward_complete)
                    findViewById<TextView>(ViewIds.tv_reward).visibility = View.GONE
                    findViewById<ImageView>(ViewIds.iv_icon).alpha = 1F
                    findViewById<ImageView>(ViewIds.iv_check).visibility = View.VISIBLE
                    findViewById<ImageView>(ViewIds.iv_icon).visibility = View.GONE
                    // Removes any listener a recycled row may still hold from a claimable or
                    // in-progress binding, so a taken reward cannot be tapped again.
                    setOnClickListener(null)
                } else { // 진행중
                    // For example, progress 2 and goal 5 show "2 / 5" followed by the progress
                    // label.
                    findViewById<TextView>(ViewIds.tv_sub).text = "${item.progress} / ${item.goal} ${mContext.getString(R.string.progress)}"
                    findViewById<TextView>(ViewIds.tv_reward).text = item.reward.toString()
                    findViewById<TextView>(ViewIds.tv_reward).visibility = View.VISIBLE
                    findViewById<ImageView>(ViewIds.iv_icon).alpha = 0.7F
                    findViewById<ImageView>(ViewIds.iv_check).visibility = View.GONE
                    findViewById<ImageView>(ViewIds.iv_icon).visibility = View.VISIBLE
                    setClickAnimationListener(this@apply) { // 미션 화면으로 이동
                        onMissionMoveClick(item)
                    }
                }
                // Max is set before progress so the bar clamps the progress to this item's goal.
                // For example, progress 7 with goal 5 shows a full bar.
                findViewById<ProgressBar>(ViewIds.pg_mission).max = item.goal.toInt()
                findViewById<ProgressBar>(ViewIds.pg_mission).progress = item.progress.toInt()

            } else if (item is MissionSummaryData) {
                // Percentage as a double. For example, progress 1 of goal 3 gives 33.333...
                val per = (item.progress.toDouble() / item.goal.toDouble()) * 100.0
                findViewById<TextView>(ViewIds.tv_goal).text = mContext.getString(R.string.tv_mission_goal)
                // Rounds to two decimals: 33.333... times 100 is 3333.33, Math.round gives 3333,
                // and dividing by 100.0 gives 33.33, which fills the string's format argument.
                findViewById<TextView>(ViewIds.tv_goal_per).text =
                    mContext.getString(R.string.tv_mission_goal_per, (Math.round(100 * per) / 100.0).toString())
                findViewById<TextView>(ViewIds.tv_progress).text =
                    "${item.progress.toComma()} / ${item.goal.toComma()}"
                findViewById<ProgressBar>(ViewIds.pg_goal).max = item.goal.toInt()
                findViewById<ProgressBar>(ViewIds.pg_goal).progress = item.progress.toInt()
                // Reset to full opacity first, because a recycled header may still carry the 0.5
                // alpha from an earlier binding.
                findViewById<Button>(ViewIds.btn_clear_mission).alpha = 1F
                when {
                    // Checked before all_clear, so once the reward is taken the button stays
                    // dimmed and inert even when all_clear is also true.
                    item.clear -> { //할당 보상 받고 클리어
                        findViewById<Button>(ViewIds.btn_clear_mission).alpha = 0.5F
                        findViewById<Button>(ViewIds.btn_clear_mission).text = mContext.getString(R.string.reward_get_clear)
                        // Removes any tint left on the background by the all_clear branch, which
                        // colors the button.
                        findViewById<Button>(ViewIds.btn_clear_mission).background.clearColorFilter()
                        findViewById<Button>(ViewIds.btn_clear_mission).setOnClickListener(null)
                    }
                    item.all_clear -> { // 다 모았지만 보상은 수령 안했음
                        // Colors the button with the action color and makes it claim the all-clear
                        // reward, using the item's clear_reward amount.
                        ViewHelper.setLayoutColor(mContext, findViewById<Button>(ViewIds.btn_clear_mission), R.color.action)
                        setClickAnimationListener(findViewById<Button>(ViewIds.btn_clear_mission)) {
                            onAllClearClick(item)
                        }
                    }
                    else -> { // 진행중..
                        // While missions are in progress the button is dimmed but still clickable;
                        // a tap only opens an information dialog.
                        findViewById<Button>(ViewIds.btn_clear_mission).alpha = 0.5F
                        findViewById<Button>(ViewIds.btn_clear_mission).background.clearColorFilter()
                        setClickAnimationListener(findViewById<Button>(ViewIds.btn_clear_mission)) {
                            onClearMissionClick()
                        }
                    }
                }
            }
        }
    }

    /**
     * viewType comes from getItemViewType. Inflating with attachToRoot false leaves attaching the
     * view to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                HeaderViewHolder(inflater.inflate(R.layout.item_mission_header, parent, false))
            }
            else -> {
                MissionViewHolder(inflater.inflate(R.layout.item_mission, parent, false))
            }
        }
    }

    fun requestAllClearReward(reward: Int) {
        // Allows only one reward request at a time, so a second tap cannot claim twice. The flag
        // clears after the result dialog closes, or at once when no dialog opens.
        if(mIsRunning){
            return
        }
        mIsRunning = true
        LoadingDialog.show(mContext)
        // The callback hides the loading dialog first, on both the success and the failure path,
        // before deciding whether to open the result dialog.
        ApiClient.with()?.requestAllClearReward()
            ?.enqueue(object :
                ApiCallback<CustomerPointData>(mContext, true) {
                override fun onResponse(
                    success: Boolean,
                    data: CustomerPointData?,
                    message: String?
                ) {
                    LoadingDialog.hide()
                    if (success) {
                        if (data == null) mIsRunning = false
                        data?.let {
                            RewardResultDialog.open(mContext, RewardResultDialog.PointType.POINT2, reward,
                                object : RewardResultDialog.CompletionListener {
                                    override fun onComplete() {
                                        // The owner's refresh callback runs only when the result
                                        // dialog reports completion. Taps are allowed again right
                                        // after it.
                                        updateListener?.invoke()
                                        mIsRunning = false
                                    }
                                })
                        }
                    } else {
                        mIsRunning = false
                    }
                }

            })
    }

    /**
     * Claims one mission's reward by its code, with the same flow as requestAllClearReward.
     * Because both use the same mIsRunning flag, a pending claim of either kind blocks the other.
     * The reward value is only shown in the result dialog and is not sent; only the code goes into
     * the request.
     */
    fun requestReward(code: String, reward: Int) {
        if(mIsRunning){
            return
        }
        mIsRunning = true
        LoadingDialog.show(mContext)
        ApiClient.with()?.requestMissionReward(RequestSingleData(code))
            ?.enqueue(object :
                ApiCallback<CustomerPointData>(mContext, true) {
                override fun onResponse(
                    success: Boolean,
                    data: CustomerPointData?,
                    message: String?
                ) {
                    LoadingDialog.hide()
                    if (success) {
                        if (data == null) mIsRunning = false
                        data?.let {
                            // POINT1 here, against POINT2 in the all-clear claim, selects which
                            // point type the result dialog shows.
                            RewardResultDialog.open(mContext, RewardResultDialog.PointType.POINT1, reward,
                                object : RewardResultDialog.CompletionListener {
                                    override fun onComplete() {
                                        updateListener?.invoke()
                                        mIsRunning = false
                                    }
                                })
                        }
                    } else {
                        mIsRunning = false
                    }
                }

            })
    }



    /**
     * Only the claimable branch of a mission row calls this, so the item is always a MissionData.
     */
    private fun onRewardClick(clicked: Any?) {
        val item = clicked as MissionData
        requestReward(item.code, item.reward)
    }
    private fun onMissionMoveClick(clicked: Any?) {
        val item = clicked as MissionData

        // Asks for confirmation first; navigation happens only when the dialog callback receives
        // true.
        ImageConfirmDialog.openFocusWord(
            mContext,
            mContext.getDrawable(R.mipmap.img_surprise),
            null,
            mContext.getString(R.string.msg_move_mission),
            arrayOf(mContext.getString(R.string.mission)),
            arrayOf(R.color.underline_red2),
            mContext.getString(R.string.yes_move), mContext.getString(R.string.no)
        ) {
            if (it) {
                        // Routes by the mission's code to the screen where that mission is done.
                        // After confirming, a code not listed here does nothing.
                        when (item.code) {
                            "A0" -> {
                                BoardListActivity.open(
                                    mContext.mContext,
                                    ArtistBoardType.FREE,
                                    mContext.mContext.getString(R.string.title_board_free)
                                )
                            }
                            "A1" -> {
                                // Board titles are formatted with the session user's artist, and
                                // the board is opened for user.code.
                                val artist = mContext.mContext.getString(
                                    R.string.title_board_artist1,
                                    user.artist
                                )
                                BoardListActivity.open(
                                    mContext.mContext,
                                    ArtistBoardType.ARTIST,
                                    artist,
                                    user.code
                                )
                            }
                            "A2" -> {
                                val artist = mContext.mContext.getString(
                                    R.string.title_board_artist3,
                                    user.artist
                                )
                                BoardListActivity.open(
                                    mContext.mContext,
                                    ArtistBoardType.PLAY,
                                    artist,
                                    user.code
                                )
                            }
                            "B1" -> {
                                ClapActivity.open(mContext.mContext)
                            }

                            "B2" -> {
                                val artist = mContext.mContext.getString(
                                    R.string.title_board_artist2,
                                    user.artist
                                )
                                // Unlike the other branches, this call passes mContext itself
                                // rather than mContext.mContext.
                                BoardCheerActivity.open(mContext, artist, user.code)
                            }

                            "B3" -> {
                                // Codes B3, B4 and B5 share this behavior: they post
                                // EventMessage(1) on the default EventBus for its subscribers,
                                // then close the current activity.
                                EventBus.getDefault().post(EventMessage(1))
                                mContext.finish()
                            }

                            "B4" -> {
                                EventBus.getDefault().post(EventMessage(1))
                                mContext.finish()
                            }

                            "B5" -> {
                                EventBus.getDefault().post(EventMessage(1))
                                mContext.finish()
                            }

                            "C1" -> {
                                EventVoteRankActivity.open(mContext.mContext)
                            }

                            "C2" -> {
                                val artist = mContext.mContext.getString(
                                    R.string.title_board_artist6,
                                    user.artist
                                )
                                BoardPrivateActivity.open(mContext.mContext, artist)
                            }

                            "C3" -> {
                                // A null artist_pic is replaced by an empty string before the
                                // call.
                                CertificationActivity.open(
                                    mContext.mContext,
                                    user.code,
                                    user.artist,
                                    user.artist_pic ?: ""
                                )
                            }

                        }
            }
        }
    }



    /**
     * Only the all_clear branch of the header calls this, so the item is always a
     * MissionSummaryData.
     */
    private fun onAllClearClick(clicked: Any?) {
        val item = clicked as MissionSummaryData
        requestAllClearReward(item.clear_reward)
    }
    /**
     * Shown while missions are still in progress. The dialog has a single OK button and an empty
     * callback, so closing it changes nothing and sends no request.
     */
    private fun onClearMissionClick() {
        ImageConfirmDialog.openFocusWord(
            mContext,
            mContext.getDrawable(R.mipmap.img_surprise),
            null,
            mContext.getString(R.string.msg_request_reward_clear),
            mContext.getString(R.string.msg_vote_focus),
            mContext.getString(R.string.ok),
            null
        ) {
        }
    }

}
