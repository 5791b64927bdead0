/*
 * Shows a point-earning screen in a RecyclerView with four row kinds: a banner, a summary of point
 * balances, stamp cards whose button claims a reward through an ad or the free pass, and a card
 * for buying or tracking that pass. getItemViewType maps each item's class to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Stamp and pass
 * rows each keep a per-holder Timer that refreshes a countdown every second on the UI thread; it
 * restarts on bind and attach and is cancelled on detach. Adapter fields connect the rows:
 * myStarPoint, set by the summary row, is checked before a pass purchase; mFreePassActive, only
 * read here, decides whether a reward skips the ad; and mIsRunning blocks a second reward request
 * until the first ends.
 */
package app.point.shop

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.asksira.loopingviewpager.LoopingViewPager
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.point.PointPurchaseActivity
import com.dalnolin.mmt.common.model.LoungeSectionBanner
import com.dalnolin.mmt.network.model.PointData
import com.dalnolin.mmt.network.model.PointFreePassData
import com.dalnolin.mmt.network.model.PointFreePrepare
import com.dalnolin.mmt.network.model.RequestRewardData
import com.dalnolin.mmt.network.model.RequestSingleData
import ads.BannerController
import ads.RewardAdManager
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.dialog2.ImageConfirmDialog
import app.home.BaseListAdapter
import app.loading.LoadingDialog
import app.point.stamp.PointStampAdapter
import app.util.FontUtils
import app.util.setClickAnimationListener
import app.util.toComma
import app.util2.AnimationHelper
import app.util2.DateUtil
import app.util2.PrefUtil
import app.util2.StringUtil
import app.util2.ViewHelper
import okhttp3.ResponseBody as ApiResponse
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

/**
 * mListener(result, reload) reports outcomes to the host: (true, false) after a reward dialog is
 * confirmed and (true, true) after a pass purchase is confirmed.
 */
class PointFreeAdapter(val mContext: AnimatedActivity, val mListener: (result: Boolean, reload: Boolean) -> Unit)
    : BaseListAdapter<Any>() {

    // 보상 광고
    var mIsRunning = false
    // 광고 제거권
    var mFreePassActive = false
    // 포인트
    var myStarPoint = 0L

    // 배너
    var mBanner = BannerController(mContext)
    /**
     * Built once from the activity and used for every row in onCreateViewHolder.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)


    // 포인트 헤더 뷰 홀더
    inner class PointSummaryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Fonts and gradients are applied once when the holder is created, not on each bind;
        // binding only changes the numbers.
        init {
            FontUtils.font(view.findViewById<TextView>(R.id.tv_point1), "Sora-Medium.ttf")
            FontUtils.font(view.findViewById<TextView>(R.id.tv_point2), "Sora-Medium.ttf")
            FontUtils.font(view.findViewById<TextView>(R.id.tv_cash), "Sora-Medium.ttf")
            FontUtils.font(view.findViewById<TextView>(R.id.tv_point1_name), "NotoSansKR-Medium-Hestia.otf")
            FontUtils.font(view.findViewById<TextView>(R.id.tv_point2_name), "NotoSansKR-Medium-Hestia.otf")
            FontUtils.font(view.findViewById<TextView>(R.id.tv_cash_name), "NotoSansKR-Medium-Hestia.otf")

            // Each pair is a two-stop gradient, the first colour at position 0 and the second at
            // position 1 of the label text.
            val point1Colors = intArrayOf(Color.parseColor("#00efd1"), Color.parseColor("#0086b6"))
            val point2Colors = intArrayOf(Color.parseColor("#fb39c4"), Color.parseColor("#8400ff"))
            val cashColors = intArrayOf(Color.parseColor("#fffc00"), Color.parseColor("#ff8500"))

            ViewHelper.setLinearGradientText(view.findViewById(R.id.tv_point1_name), point1Colors, floatArrayOf(0f, 1f))
            ViewHelper.setLinearGradientText(view.findViewById(R.id.tv_point2_name), point2Colors, floatArrayOf(0f, 1f))
            ViewHelper.setLinearGradientText(view.findViewById(R.id.tv_cash_name), cashColors, floatArrayOf(0f, 1f))
        }
    }

    // 스탬프
    inner class PointViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // 타이머
        var mTimer: Timer? = null
        /**
         * Fonts and listeners are set up once per holder; the item-specific content, stamps and
         * click handler come from onBindViewHolder.
         */
        init {
            FontUtils.font(view.findViewById<TextView>(R.id.tv_title), "DoHyeon-Regular.ttf")
            FontUtils.font(view.findViewById<TextView>(R.id.tv_sub), "NotoSansKR-Light-Hestia.otf")
            FontUtils.font(view.findViewById<Button>(R.id.btn_request_reward), "NotoSansKR-Medium-Hestia.otf")

            // The inner stamp grid passes every touch on to the row view and returns false, so it
            // never claims the gesture and the row still reacts to touches that start on a stamp.
            view.findViewById<RecyclerView>(R.id.list).addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                }
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    view.onTouchEvent(e)
                    return false
                }
                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                }
            })

            // On attach, a recycled or scrolled-back row resumes its countdown; on detach, the
            // timer is stopped so an off-screen view gets no more ticks.
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // A timer starts only if none is running and the holder is bound to a
                    // position; for any other item class the safe cast gives null and nothing
                    // starts.
                    val item = if (mTimer == null && adapterPosition != RecyclerView.NO_POSITION) getItem(adapterPosition) as? PointFreePrepare else null
                    if (item != null) startRewardTimer(v, item, this@PointViewHolder)
                }
                override fun onViewDetachedFromWindow(v: View) {
                    // Clearing the field lets the next attach pass the mTimer == null check and
                    // start a fresh timer.
                    mTimer?.cancel()
                    mTimer = null
                }
            })
        }
    }

    // 광고 제거권 뷰 홀더
    inner class PassViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // 타이머
        var mTimer: Timer? = null
        init {
            FontUtils.font(view.findViewById<TextView>(R.id.tv_title), "DoHyeon-Regular.ttf")
            FontUtils.font(view.findViewById<TextView>(R.id.tv_sub), "NotoSansKR-Light-Hestia.otf")
            FontUtils.font(view.findViewById<Button>(R.id.btn_request_buy), "NotoSansKR-Medium-Hestia.otf")

            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // The pass countdown starts only for an active pass; an inactive pass row
                    // shows the buy offer and needs no timer.
                    val item = if (mTimer == null && adapterPosition != RecyclerView.NO_POSITION) getItem(adapterPosition) as? PointFreePassData else null
                    if (item != null && item.active) startPassTimer(item, this@PassViewHolder)
                }
                override fun onViewDetachedFromWindow(v: View) {
                    // Cleared so a later attach can start a new timer.
                    mTimer?.cancel()
                    mTimer = null
                }
            })
        }
    }


    /**
     * The numbers must match onCreateViewHolder: 0 banner, 1 stamp card, 2 point summary, 3 pass.
     * Any other item class throws, so only these four classes may be added to the list.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is LoungeSectionBanner -> {
                0
            }
            is PointFreePrepare -> {
                1
            }
            is PointData -> {
                2
            }
            is PointFreePassData -> {
                3
            }
            else -> {
                throw IllegalArgumentException("error")
            }
        }
    }


    /**
     * The banner controller is cleared before the base list is emptied.
     */
    override fun clear() {
        mBanner.clear()

        super.clear()
    }


    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The base class binds first; the type-specific content below then fills the row.
        super.onBindViewHolder(viewHolder, position)

        val view = viewHolder.itemView

        if (viewHolder.itemViewType == 0) {
            val banner = getItem(position) as LoungeSectionBanner
            // The pager's adapter is read but not used in this branch.
            val mAdapter = view.findViewById<LoopingViewPager>(R.id.pager_section).adapter

            // The banner controller fills the looping pager in this row with the item's banner
            // list.
            mBanner.setPager(view, banner.banner)

        } else if (viewHolder.itemViewType == 1) {
            val holder = viewHolder as PointViewHolder
            val item = getItem(position) as PointFreePrepare
            view.findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
            // Type 0 uses the point1 name and every other type uses point2; this name appears in
            // the subtitle and the reward dialogs.
            val appName = mContext.getString(if (item.type == 0) R.string.point1 else R.string.point2)

            view.findViewById<TextView>(R.id.tv_title).text = item.name
            // The subtitle is filled with the app name, the reward with thousands separators, and
            // the stamp count.
            view.findViewById<TextView>(R.id.tv_sub).text = mContext.getString(R.string.title_point_free_desc, appName, toComma(item.point), item.max.toString())


            // The title underline is applied only when the stored SETTING_SCALE value is below 1.
            if (PrefUtil.getInt("SETTING_SCALE") < 1) FontUtils.focusWord(view.findViewById<TextView>(R.id.tv_title), color = R.color.underline_white)

            // 스탬프
            val mStampAdapter = PointStampAdapter(mContext, item.type)
            // One stamp is added per step, and stamp i is filled when pg > i. With max 7 and pg 3,
            // three stamps are filled and four are empty, laid out 5 + 2 with a span of 5. With
            // max 0 the range 0..-1 is empty and no stamps are added (the grid keeps a span of 1).
            val max = item.max
            for (i in 0..(max - 1)) {
                mStampAdapter.add(item.pg > i)
            }

            (view.findViewById<RecyclerView>(R.id.list).layoutManager as GridLayoutManager).spanCount = if (max > 5) 5 else maxOf(max, 1)
            // Each bind installs a new stamp adapter, replacing the one from the holder's previous
            // item.
            view.findViewById<RecyclerView>(R.id.list).adapter = mStampAdapter

            // 버튼 복구
            holder.mTimer?.cancel()
            // The button is refreshed right away so a recycled row does not show the previous
            // item's text until the timer's first posted tick.
            updateRewardButton(view, item, this, holder)

            // 새로운 타이머 동작
            startRewardTimer(view, item, holder)

            // 보상 광고
            val button = view.findViewById<Button>(R.id.btn_request_reward)
            // The click handler is replaced on each bind so it acts on this position's item and
            // app name.
            button.setClickAnimationListener {
                onRewardClicked(this, item, appName, it)
            }

        } else if (viewHolder.itemViewType == 2) {
            // Type 2 is the balance summary row.
            val data = getItem(position) as PointData

            // 내 포인트 정보 업데이트
            view.findViewById<TextView>(R.id.tv_point1).text = toComma(data.point1)
            view.findViewById<TextView>(R.id.tv_point2).text = toComma(data.point2)
            view.findViewById<TextView>(R.id.tv_cash).text = toComma(data.cash)

            // This value is what onPassBuyClicked compares with the pass price; until this row
            // binds it stays 0, so any pass with a positive price counts as unaffordable.
            myStarPoint = data.cash

            // Size depends on all three values together: if each is at most 9999 the underline
            // uses size 36, but if any is larger, for example cash 12000, all three shrink to
            // 24dip text with a size-28 underline.
            if (data.point1 <= 9999L && data.point2 <= 9999L && data.cash <= 9999L) {
                if (view.findViewById<TextView>(R.id.tv_point1) != null)
                    FontUtils.focusWord(view.findViewById<TextView>(R.id.tv_point1), color = R.color.underline_mint, fontSize = 36)
                if (view.findViewById<TextView>(R.id.tv_point2) != null)
                    FontUtils.focusWord(view.findViewById<TextView>(R.id.tv_point2), color = R.color.underline_red, fontSize = 36)
                if (view.findViewById<TextView>(R.id.tv_cash) != null)
                    FontUtils.focusWord(view.findViewById<TextView>(R.id.tv_cash), color = R.color.underline_yellow, fontSize = 36)
            }
            else {
                // Smaller text is set first, and then the underline is applied at the matching
                // smaller size.
                if (view.findViewById<TextView>(R.id.tv_point1) != null) view.findViewById<TextView>(R.id.tv_point1).setTextSize(TypedValue.COMPLEX_UNIT_DIP,24.0f)
                if (view.findViewById<TextView>(R.id.tv_point2) != null) view.findViewById<TextView>(R.id.tv_point2).setTextSize(TypedValue.COMPLEX_UNIT_DIP,24.0f)
                if (view.findViewById<TextView>(R.id.tv_cash) != null) view.findViewById<TextView>(R.id.tv_cash).setTextSize(TypedValue.COMPLEX_UNIT_DIP,24.0f)

                if (view.findViewById<TextView>(R.id.tv_point1) != null)
                    FontUtils.focusWord(view.findViewById<TextView>(R.id.tv_point1), color = R.color.underline_mint, fontSize = 28)
                if (view.findViewById<TextView>(R.id.tv_point2) != null)
                    FontUtils.focusWord(view.findViewById<TextView>(R.id.tv_point2), color = R.color.underline_red, fontSize = 28)
                if (view.findViewById<TextView>(R.id.tv_cash) != null)
                    FontUtils.focusWord(view.findViewById<TextView>(R.id.tv_cash), color = R.color.underline_yellow, fontSize = 28)
            }

        } else if (viewHolder.itemViewType == 3) {
            // Type 3 is the pass row, which has two states depending on item.active.
            val item = getItem(position) as PointFreePassData
            val holder = viewHolder as PassViewHolder

            // As for the stamp title, the underline is applied only when SETTING_SCALE is below 1.
            if (PrefUtil.getInt("SETTING_SCALE") < 1) FontUtils.focusWord(view.findViewById<TextView>(R.id.tv_title), color = R.color.underline_white)

            // 버튼 복구
            holder.mTimer?.cancel()

            // Active: the buy button is hidden and the subtitle counts down the remaining time.
            // Inactive: the buy button shows the price and the subtitle shows the range, with no
            // timer, because the old one was cancelled above.
            if (item.active) {
                view.findViewById<Button>(R.id.btn_request_buy).visibility = View.GONE
                updatePassButton(item, this, holder)

                // 타이머 동작
                startPassTimer(item, holder)

            } else {
                view.findViewById<Button>(R.id.btn_request_buy).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_sub).text = mContext.getString(R.string.title_point_free_pass_desc, toComma(item.range))
                view.findViewById<Button>(R.id.btn_request_buy).text = mContext.getString(R.string.btn_buy_point_free_pass, toComma(item.price))

                // 광고 제거권 구매
                val button = view.findViewById<Button>(R.id.btn_request_buy)
                // Replaced on each bind so the dialog uses this item's price and range.
                button.setClickAnimationListener {
                    onPassBuyClicked(item, this, it)
                }
            }

        }
    }


    /**
     * The view types come from getItemViewType; the banner holder is created by the banner
     * controller, the others by this adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        when (viewType) {
            0 -> return mBanner.BannerViewHolder(parent.context, inflater.inflate(R.layout.section_banner, parent, false))
            1 -> return PointViewHolder(inflater.inflate(R.layout.item_point_free, parent, false))
            2 -> return PointSummaryViewHolder(inflater.inflate(R.layout.section_point_header, parent, false))
            3 -> return PassViewHolder(inflater.inflate(R.layout.item_point_free_pass, parent, false))
            else -> throw IllegalArgumentException("error")
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 광고 제거권
     */
    private fun onPassBuyClicked(item: PointFreePassData, adapter: PointFreeAdapter, view: View) {


        // The cash label joins the price with separators and two strings; it is passed as the
        // highlighted word inside the description.
        val cash = toComma(item.price) + " " + adapter.mContext.getString(R.string.cash) + " " + adapter.mContext.getString(R.string.point)
        // The message template is filled with the price and range, both with thousands separators.
        val description = adapter.mContext.getString(R.string.msg_buy_ads_free).format(toComma(item.price), toComma(item.range))

        ImageConfirmDialog.openFocusWord(adapter.mContext,
            adapter.mContext.getDrawable(R.mipmap.img_tickets), null,
            description, arrayOf(cash), arrayOf(R.color.underline_red2),
            adapter.mContext.getString(R.string.buy_freepass), adapter.mContext.getString(R.string.no), {
                // Nothing happens unless the user confirms the first dialog.
                if (it) {
                    // 광고 제거권 구매 2단계
                    if (adapter.mContext != null) {
                        // If the balance from the summary row is below the price, for example 500
                        // against 1000, a second dialog offers to open PointPurchaseActivity;
                        // otherwise the purchase request is sent.
                        if (adapter.myStarPoint < item.price) {
                            // 충전 하러 가기
                            ImageConfirmDialog.openFocusWord(adapter.mContext.mContext,
                                adapter.mContext.getDrawable(R.mipmap.img_surprise), null,
                                adapter.mContext.getString(R.string.msg_not_enough_point, adapter.mContext.getString(R.string.cash), adapter.mContext.getString(R.string.cash)),
                                arrayOf(adapter.mContext.getString(R.string.cash) + " " + adapter.mContext.getString(R.string.point)), arrayOf(R.color.underline_red2),
                                adapter.mContext.getString(R.string.yes_move), adapter.mContext.getString(R.string.no), {
                                    if (it) {
                                        PointPurchaseActivity.open(adapter.mContext.mContext)
                                    }
                                })

                        } else {
                            // The loading dialog stays up until onResponse, which hides it whether
                            // or not the call succeeds.
                            LoadingDialog.show(adapter.mContext.mContext, 0L)

                            // 구매 요청
                            ApiClient.with()?.buyPointFreePassTicket()?.enqueue(object : ApiCallback<ApiResponse>(adapter.mContext.mContext, true) {
                                // Only a successful response opens the completion dialog;
                                // confirming it calls mListener(true, true), asking the host to
                                // reload.
                                override fun onResponse(success: Boolean, response: ApiResponse?, errorMessage: String?) {
                                    LoadingDialog.hide()

                                    if (success) {
                                        ImageConfirmDialog.openFocusWord(adapter.mContext.mContext,
                                            adapter.mContext.getDrawable(R.mipmap.img_tickets), null,
                                            adapter.mContext.getString(R.string.msg_buy_complete_ads_free), null, null) {
                                                if (it)
                                                    adapter.mListener(true, true)
                                            }
                                    }
                                }
                            })
                        }
                    }
                }
            })
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 남은 기간 설명 업데이트
     */
    private fun updatePassButton(item: PointFreePassData, adapter: PointFreeAdapter, holder: PassViewHolder) {
        // Reads the view from the holder each time, because the timer calls this method every
        // second as well as at bind.
        val tvDesc = holder.itemView.findViewById<TextView>(R.id.tv_sub)

        // Returns early if the row's view has no tv_sub.
        if (tvDesc == null)
            return

        if (StringUtil.isNotEmpty(item.remain)) {
            // The remaining-time value is parsed with a new formatter on each call, using the
            // yyyy-MM-dd'T'HH:mm:ss pattern.
            val dateRemain = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA).parse(item.remain)

            if (dateRemain != null) {
                val endDate = DateUtil.calcEndDate(dateRemain)
                // When endDate has text, the result is endDate, a comma and the remaining time;
                // when endDate is empty, the result is just the remaining time. If both are empty,
                // the end message is shown below.
                val endRemain = (if (StringUtil.isNotEmpty(endDate)) endDate + ", " else endDate) + DateUtil.remainTime(dateRemain)

                if (StringUtil.isEmpty(endRemain))
                    tvDesc.text = adapter.mContext.getString(R.string.title_point_free_pass_end_desc)

                else
                    tvDesc.text = adapter.mContext.getString(R.string.title_point_free_pass_active_desc, endRemain)
            }
        }
    }


    /**
     * 버튼 업데이트
     */
    private fun updateRewardButton(view: View, item: PointFreePrepare, adapter: PointFreeAdapter, holder: PointViewHolder) {
        // The view comes from the bind call and is captured by the timer, so every tick updates
        // the same row view.
        val button = view.findViewById<Button>(R.id.btn_request_reward)

        if (button == null)
            return

        // When next is unparsable, the button text and timer are left as they are. When next is
        // empty, the button text is left as it is and the timer stops.
        if (StringUtil.isNotEmpty(item.next)) {
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA).parse(item.next)

            if (date != null) {
                // 새로운 버튼 텍스트
                val newText = DateUtil.remainOnlyTime(date)

                // While remainOnlyTime returns text, the button shows that countdown; once it
                // returns empty, the default label is restored and the timer stops itself.
                if (StringUtil.isNotEmpty(newText)) {
                    button.text = newText

                } else {
                    // 버튼 초기 텍스트
                    val defaultText = if (adapter.mFreePassActive && item.pass)
                        adapter.mContext.getString(R.string.reward_ad_pass_get)
                    else
                        adapter.mContext.getString(R.string.reward_ad_get)

                    // The pass label is used only when the pass is active and the item allows it;
                    // this matches the branch in onRewardClicked that skips the ad.
                    button.text = defaultText

                    // 타이머 해제
                    holder.mTimer?.cancel()
                    // Cleared so that a later attach can start a new timer when needed.
                    holder.mTimer = null
                }
            }
        } else {
            holder.mTimer?.cancel()
            holder.mTimer = null
        }
    }


    /**
     * fixedRateTimer ticks on its own thread, first at 0 ms and then every 1000 ms, so view updates
     * are posted to the UI thread. The timer is not a daemon and runs until it is cancelled; it is
     * kept on the holder so that the next bind, a detach, or the end of the countdown in
     * updateRewardButton can cancel it.
     */
    private fun startRewardTimer(view: View, item: PointFreePrepare, holder: PointViewHolder) {
        // Any existing timer is cancelled first, so each holder runs at most one countdown.
        holder.mTimer?.cancel()
        holder.mTimer = fixedRateTimer(null, false, 0L, 1000L) {
            mContext.runOnUiThread {
                // The item and view are captured at bind time; a later bind cancels this timer
                // before it can update the wrong row.
                updateRewardButton(view, item, this@PointFreeAdapter, holder)
            }
        }
    }


    /**
     * Uses the same one-second pattern as startRewardTimer, but updatePassButton never cancels it,
     * so it runs until the next bind or a detach.
     */
    private fun startPassTimer(item: PointFreePassData, holder: PassViewHolder) {
        holder.mTimer?.cancel()
        holder.mTimer = fixedRateTimer(null, false, 0L, 1000L) {
            mContext.runOnUiThread {
                updatePassButton(item, this@PointFreeAdapter, holder)
            }
        }
    }


    /**
     * 보상 받기 요청
     */
    private fun onRewardClicked(adapter: PointFreeAdapter, item: PointFreePrepare, appName: String, view: View) {
        // mIsRunning is shared by every stamp row, so one pending reward blocks taps on all of
        // them.
        if (adapter.mIsRunning) {
            // 광고가 수행중이면 무시
            return
        }

        // Set before any async work; it is reset in the pass response below and in
        // showRewardResult.
        adapter.mIsRunning = true

        /**
         * 광고 체크 하지 않음.
         * 광고 제거권만 체크
         */
        if (adapter.mFreePassActive && item.pass) {
            // With an active pass and an eligible item, no ad is shown; the reward is requested
            // directly with the item's _id.
            LoadingDialog.show(adapter.mContext, 0L)

            // 보상 요청
            ApiClient.with()?.requestReward(RequestRewardData(item._id))?.enqueue(object : ApiCallback<RequestSingleData>(adapter.mContext, true) {
                override fun onResponse(success: Boolean, response: RequestSingleData?, errorMessage: String?) {
                    LoadingDialog.hide()

                    if (success && response != null) {
                        // The amount shown comes from response.data, not item.point, so the dialog
                        // reflects what the server granted.
                        val rewardDesc = "$appName ${response.data}${adapter.mContext.getString(R.string.point)}"
                        val description = adapter.mContext.getString(R.string.msg_ads_reward_result).format(appName, response.data)

                        ImageConfirmDialog.openFocusWord(adapter.mContext, adapter.mContext.getDrawable(R.mipmap.img_fireworks),
                            item.name, description, arrayOf(rewardDesc), arrayOf(R.color.underline_red2)) {
                                adapter.mListener(true, false)
                            }
                    }

                    // Reset after any response, successful or not, so another reward can be
                    // requested.
                    adapter.mIsRunning = false
                }
            })

        } else {
            // ads == 1 requests an interstitial; any other value requests a rewarded ad. Both pass
            // _id, key and fdpass and send the boolean result to showRewardResult.
            if (item.ads == 1) {
                // 전면 광고
                RewardAdManager.requestRewardInterstitialAds(adapter.mContext, item._id, item.key, item.fdpass, {
                    showRewardResult(appName, item, adapter, view, it)
                })

            } else {
                // 보상 광고
                RewardAdManager.requestRewardAds(adapter.mContext, item._id, item.key, item.fdpass, {
                    showRewardResult(appName, item, adapter, view, it)
                })
            }
        }

    }


    /**
     * Final step of the ad path: a true result opens the reward dialog using item.point, and a
     * false result shakes the tapped button.
     */
    private fun showRewardResult(appName: String, item: PointFreePrepare, adapter: PointFreeAdapter, view: View, result: Boolean) {
        if (result) {
            val rewardDesc = "$appName ${item.point}${adapter.mContext.getString(R.string.point)}"
            val description = adapter.mContext.getString(R.string.msg_ads_reward_result).format(appName, item.point)

            ImageConfirmDialog.openFocusWord(adapter.mContext, adapter.mContext.getDrawable(R.mipmap.img_fireworks), item.name, description,
                arrayOf(rewardDesc), arrayOf(R.color.underline_red2)) {
                    // Confirming calls mListener(true, false), reporting success without asking
                    // for a reload.
                    adapter.mListener(true, false)
                }

        } else {
            AnimationHelper.makeShake(view)
        }

        // Reset on both outcomes, so the next tap can start another request.
        adapter.mIsRunning = false
    }

}
