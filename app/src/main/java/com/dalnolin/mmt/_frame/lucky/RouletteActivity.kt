/*
 * Runs a screen with a single-round point roulette. Each resume fetches the roulette state from
 * the server, and that response decides whether the wheel can be spun or a countdown to the next
 * round is shown. A spin passes through a yes/no prompt, an interstitial ad and a server call that
 * picks a result index. A two-phase rotation then brings the wheel to the matching angle before
 * the reward dialog opens. Flags shared by the click handler, network callbacks and animation
 * listeners, mainly bRunning, keep the start button and back key blocked while any step is in
 * flight.
 */
package com.dalnolin.mmt._frame.lucky

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import ads.RewardAdManager
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.RequestSingleData
import com.dalnolin.mmt.network.model.RoulettePrepare
import app.constants.RequestCodes
import app.dialog2.ImageConfirmDialog
import app.dialog2.MessageBox
import app.dialog2.RewardResultDialog
import app.util.AsyncTimer
import app.util.focusWord
import app.util.font
import app.util.setClickAnimationListener
import app.loading.LoadingDialog
import okhttp3.ResponseBody
import com.dalnolin.mmt.R.id as ViewIds
import app.dialog.ToastManager
import app.util2.DateUtil
import app.util2.StringUtil
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class RouletteActivity : AnimatedActivity(R.layout.activity_roulette) {

    /**
     * While true, both the start button and onBackPressed do nothing, so every path that ends a
     * step must clear it.
     */
    var bRunning: Boolean = false
    /**
     * Taken from the prepare response and only passed on to the ad requests.
     */
    var mFDPass: Boolean = false
    /**
     * Becomes true on the first prepare response, whether it succeeded or not; until then a tap on
     * the start button only shows a toast.
     */
    var mInitPrepare: Boolean = false
    /**
     * True when the server reports the round inactive, or after the reward dialog closes; a tap
     * then leaves the screen, and spin() returns at once.
     */
    var mIsCompleted: Boolean = false
    /**
     * Keeps questionReduce from opening a second offer while one is in progress; each way the
     * offer ends clears it.
     */
    var mIsOpendQuestion: Boolean = false
    /**
     * Number from the prepare response, formatted into the reduction offer and its completion
     * message.
     */
    var mTime: Int = 0
    /**
     * Countdown timer; it is cancelled and nulled before a new one is made and on pause, so this
     * class keeps at most one running.
     */
    var mTimer: Timer? = null
    /**
     * Points shown for each result index; entry i belongs with ROTATE_VALUE[i].
     */
    val REWARD_VALUE = intArrayOf(50, 5, 10, 5, 20, 5, 15, 5)
    /**
     * Final wheel angles, 7200 minus 45 per index: twenty full turns plus one of eight 45-degree
     * steps; for example, index 2 gives 7110, which rests at 270 degrees.
     */
    val ROTATE_VALUE = intArrayOf(7200, 7155, 7110, 7065, 7020, 6975, 6930, 6885)

    /**
     * Key from the prepare response, handed to each interstitial request.
     */
    var mAdsKey: String = ""

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initActivity(savedInstanceState: Bundle?) {

        findViewById<TextView>(ViewIds.tv_title).text = getString(R.string.title_lucky)
        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener { finish() }
        findViewById<TextView>(ViewIds.tv_desc).font("NotoSansKR-Medium-Hestia.otf")
        // The checks run in order: not yet prepared, already busy, round used up. bRunning is set
        // only after all three pass, so a second tap while the prompt is open is ignored.
        findViewById<ImageView>(ViewIds.iv_start)?.setClickAnimationListener {

            if (mInitPrepare.not()) {
                ToastManager.show(mContext, getString(R.string.msg_prepare_ads))
                return@setClickAnimationListener
            }

            if (bRunning)
                return@setClickAnimationListener

            if (mIsCompleted) {
                mContext.runOnUiThread { onBackPressed() }
                return@setClickAnimationListener
            }

            bRunning = true

            MessageBox.open(
                mContext,
                getString(R.string.msg_roulette_start),
                getString(R.string.yes),
                getString(R.string.no),
                object : MessageBox.YesNoListener {
                    override fun OnYes() {
                        // The ad result is posted to the UI thread before the loading dialog is
                        // hidden. On success the spin starts 250 ms later; a failed ad only clears
                        // bRunning, so the button works again.
                        RewardAdManager.requestRouletteInterstitialAds(
                            mContext,
                            mAdsKey,
                            mFDPass
                        ) { isSuccess ->
                            mContext.runOnUiThread {
                                LoadingDialog.hide()
                                if (isSuccess) {
                                    AsyncTimer(250, ({ spin() }))
                                } else {
                                    bRunning = false
                                }
                            }
                        }
                    }

                    // Declining releases the button without making any request.
                    override fun OnNo() {
                        bRunning = false
                    }
                }
            )
        }


        // Keeps the screen locked until a successful prepare response carrying data clears the
        // flag in loadRoulettePrepare.
        bRunning = true

        // Pull-to-refresh sends the same prepare request that onResume makes.
        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener {
            findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = true
            loadRoulettePrepare()
        }
    }

    fun loadRoulettePrepare() {

        // On failure, or on success without data, the only changes are mInitPrepare and the
        // refresh spinner; all other state comes from a single response.
        ApiClient.with()?.getPointRoulettePrepare()?.enqueue(object : ApiCallback<RoulettePrepare>(mContext, true) {
            override fun onResponse(isSuccess: Boolean, data: RoulettePrepare?, errMsg: String?) {

                // Set before the success check, so even a failed load lets later taps reach the
                // busy and completed checks.
                mInitPrepare = true
                findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false

                if (isSuccess) {
                    if (data != null) {

                        // 다음 룰렛까지 남은 시간 표시, 시간이 다 되면 타이머 종료
                        fun updateTime(prepare: RoulettePrepare) {
                            // Runs on the UI thread once per timer tick. It parses next with a
                            // fixed pattern and Korean locale. If next is empty, the text is left
                            // as it was. When DateUtil.remainTime returns empty text, the ready
                            // message replaces the countdown and the timer stops itself.
                            val view = findViewById<TextView>(ViewIds.tv_desc)
                            if (view != null) {
                                if (StringUtil.isNotEmpty(prepare.next)) {
                                    val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA).parse(prepare.next)
                                    if (date != null) {
                                        val remain = DateUtil.remainTime(date)
                                        if (StringUtil.isEmpty(remain)) {
                                            findViewById<TextView>(ViewIds.tv_desc)?.text = getString(R.string.desc_roulette_ready)
                                            if (mTimer != null) {
                                                mTimer?.cancel()
                                                mTimer = null
                                            }
                                            return
                                        }
                                        view.text = mContext.getString(R.string.tv_remain_roulette_inpage, remain)
                                    }
                                }
                            }
                        }

                        mAdsKey = data.key
                        mTime = data.time
                        bRunning = false
                        // An inactive round counts as used up, so a tap on the start button leaves
                        // the screen instead of spinning.
                        mIsCompleted = data.active.not()
                        mFDPass = data.fdpass

                        if (data.active.not()) {

                            // The old timer is cancelled first; loads repeat on every resume and
                            // refresh, and a second timer would otherwise keep ticking.
                            if (mTimer != null) {

                                mTimer?.cancel()
                                mTimer = null
                            }

                            findViewById<ImageView>(ViewIds.iv_start)?.setImageResource(R.mipmap.roulette_circle_in_3)

                            // fixedRateTimer ticks on its own background thread, starting
                            // immediately, so each tick posts updateTime to the UI thread to write
                            // the view. It captures this response's data, so the countdown target
                            // changes only on the next load.
                            mTimer = fixedRateTimer(initialDelay = 0L, period = 1000L) {
                                mContext.runOnUiThread { updateTime(data) }
                            }

                            // The reduction offer opens 250 ms after the response;
                            // mIsOpendQuestion keeps repeated loads from stacking offers.
                            if (data.reduce)
                                AsyncTimer(250, ({ questionReduce() }))
                        }
                        else  {
                            findViewById<ImageView>(ViewIds.iv_start)?.setImageResource(R.mipmap.roulette_circle_in)

                            // The delay text is built once, so that exactly this string can be
                            // underlined by focusWord inside the full description.
                            val delayTime = getString(R.string.desc_roulette_delay, data.delay)

                            findViewById<TextView>(ViewIds.tv_desc)?.text = getString(
                                R.string.desc_roulette,
                                delayTime
                            )

                            findViewById<TextView>(ViewIds.tv_desc)?.let{
                                it.focusWord(
                                    delayTime,
                                    R.color.underline_yellow,
                                    36
                                )
                            }
                        }

                        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false
                    }
                }
            }
        })
    }

    /**
     * Ignored while a step is running, and after the activity is destroyed.
     */
    override fun onBackPressed() {
        if (bRunning)
            return

        if (isDestroyed)
            return

        finish()
    }

    /**
     * The countdown stops when the screen leaves the foreground; onResume reloads, and if the
     * round is still inactive a fresh timer starts.
     */
    override fun onPause() {
        super.onPause()

        if (mTimer != null) {
            mTimer?.cancel()
            mTimer = null
        }
    }

    override fun onResume() {
        super.onResume()

        loadRoulettePrepare()
    }

    // 룰렛 돌리기
    @SuppressLint("UseCompatLoadingForDrawables")
    fun spin() {

        // 완료되었으면,
        if (mIsCompleted) {
            bRunning = false
            return;
        }

        // The close button fades out for the spin and comes back in restoreSpinStart or at the end
        // of spinTo.
        ViewCompat.animate(findViewById<ImageView>(ViewIds.btn_close)).alpha(0.0f)

        // Crossfades the wheel centre from the idle image to the spinning image over 300 ms.
        val td = TransitionDrawable(
            arrayOf<Drawable?>(
                mContext.resources.getDrawable(R.mipmap.roulette_circle_in, null),
                mContext.resources.getDrawable(R.mipmap.roulette_circle_in_2, null)
            )
        )
        findViewById<ImageView>(ViewIds.iv_start)?.setImageDrawable(td)
        td.startTransition(300)

        // Also set here so the lock holds for the whole server call, whatever the caller left it
        // at.
        bRunning = true

        ApiClient.with()?.getRoulette()?.enqueue(object : ApiCallback<RequestSingleData>(mContext, true) {
            override fun onResponse(isSuccess: Boolean, data: RequestSingleData?, errMsg: String?) {
                if (isSuccess) {
                    // The result comes as text and is read through Double, so "3.0" becomes 3. It
                    // is used as an index into both arrays: one outside 0..7 ends the spin.
                    data?.data?.toDoubleOrNull()?.toInt()?.takeIf { it in ROTATE_VALUE.indices }?.let { spinTo(it) } ?: run { restoreSpinStart() }
                }
                else restoreSpinStart()
            }
        })
    }

    // Returns the close button and wheel image to their state before the spin.
    private fun restoreSpinStart() {
        // Clearing the flag re-enables the start button and back key; the close button and image
        // undo the changes spin() made before its request.
        bRunning = false
        ViewCompat.animate(findViewById<ImageView>(ViewIds.btn_close)).alpha(1.0f)
        findViewById<ImageView>(ViewIds.iv_start)?.setImageResource(R.mipmap.roulette_circle_in)
    }

    // 광고 보고 시간 감축하기
    fun questionReduce() {
        if (mIsOpendQuestion)
            return

        mIsOpendQuestion = true

        // Both strings take the same number; focusTxt is the part highlighted inside mainTxt.
        val mainTxt = getString(R.string.msg_roulette_reduce, mTime)
        val focusTxt = mContext.getString(R.string.msg_roulette_reduce_focus, mTime)

        ImageConfirmDialog.openFocusWord(
            mContext,
            null,
            msg = mainTxt,
            keyword = focusTxt,
            ok = getString(R.string.yes),
            cancel = getString(R.string.no)
        ) { isYes ->
            if (isYes) {
                // The loading dialog stays up until the reduction response arrives or the ad
                // fails.
                LoadingDialog.show(mContext, 0L)
                RewardAdManager.requestRouletteInterstitialAds(
                    mContext,
                    mAdsKey,
                    mFDPass
                ) { isSuccess ->
                    mContext.runOnUiThread {
                        if (isSuccess) {
                            // The reduction is requested only after the ad succeeds. On the
                            // response, the flag and loading dialog clear whatever the outcome. On
                            // success, a confirmation opens whose OK reloads the prepare state, so
                            // the countdown picks up the new time.
                            ApiClient.with()?.reduceRoulette()
                                ?.enqueue(object: ApiCallback<ResponseBody>(mContext, true) {
                                    override fun onResponse(
                                        isSuccess: Boolean,
                                        data: ResponseBody?,
                                        errMsg: String?
                                    ) {
                                        mIsOpendQuestion = false
                                        LoadingDialog.hide()

                                        if (isSuccess)
                                            AsyncTimer(250, ({
                                                ImageConfirmDialog.openFocusWord(
                                                    mContext,
                                                    null,
                                                    msg = mContext.getString(R.string.msg_reduce_complete, mTime),
                                                    keyword = mContext.getString(R.string.msg_roulette_reduce_focus, mTime),
                                                    ok = mContext.getString(R.string.ok)
                                                ) {
                                                    loadRoulettePrepare()
                                                }
                                            }))
                                    }
                                })

                        } else  {
                            // The ad failed: release both locks and drop the loading dialog
                            // without calling the server.
                            mIsOpendQuestion = false
                            bRunning = false
                            LoadingDialog.hide()
                        }
                    }
                }


            } else {
                // Declined: only the offer lock is released.
                mIsOpendQuestion = false
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun changeToSpinningImage() {
        // Second half of the image sequence, from spinning to the image an inactive round also
        // uses, so the centre matches the state that follows.
        val td = TransitionDrawable(arrayOf<Drawable>(
            mContext.resources.getDrawable(R.mipmap.roulette_circle_in_2, null),
            mContext.resources.getDrawable(R.mipmap.roulette_circle_in_3, null)
        ))
        findViewById<ImageView>(ViewIds.iv_start).setImageDrawable(td)
        td.startTransition(300)
    }

    /**
     * nResult must lie within ROTATE_VALUE.indices; spin() only calls this after checking that.
     */
    fun spinTo(nResult: Int) {
        val frame = findViewById<FrameLayout>(ViewIds.layout_roulette)
        // Phase one always starts from rotation 0, so a wheel left at a previous spin's angle
        // jumps back to 0 when a new spin begins.
        val rt1 = PropertyValuesHolder.ofFloat(View.ROTATION, 0f, 1000f)

        ObjectAnimator.ofPropertyValuesHolder(frame, rt1).apply {
            duration = 1000
            interpolator = AccelerateInterpolator()
            addListener(object: Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {

                    // Math.random() * 44 truncates to 0..43, so nRand runs from -22 to 21 degrees,
                    // less than half of a 45-degree step. For index 2 the wheel stops between 7088
                    // and 7131.
                    var nRand = (Math.random() * 44).toInt() - 22
                    // Starts at 1000, where phase one ended, so the hand-over between phases shows
                    // no jump.
                    val rt2 = PropertyValuesHolder.ofFloat(View.ROTATION, 1000f, (ROTATE_VALUE[nResult] + nRand).toFloat())
                    ObjectAnimator.ofPropertyValuesHolder(findViewById<FrameLayout>(ViewIds.layout_roulette), rt2).apply {
                        duration = 3000
                        interpolator = DecelerateInterpolator()
                        addListener(object: Animator.AnimatorListener{
                            override fun onAnimationStart(animation: Animator) {}
                            override fun onAnimationEnd(animation: Animator) {
                                ViewCompat.animate(findViewById<ImageView>(ViewIds.btn_close)).alpha(1.0f)

                                changeToSpinningImage()

                                // The 300 ms wait matches the image crossfade before the reward
                                // dialog opens.
                                AsyncTimer(300, ({


                                    RewardResultDialog.open(
                                        mContext,
                                        RewardResultDialog.PointType.POINT1,
                                        REWARD_VALUE[nResult],
                                        object: RewardResultDialog.CompletionListener {
                                            // Closing the dialog marks the round done and reloads,
                                            // which turns on the countdown for the next round.
                                            override fun onComplete() {

                                                bRunning = false
                                                mIsCompleted = true
                                                loadRoulettePrepare()
                                            }
                                        }
                                    )
                                }))

                            }
                            // A cancelled phase two releases the lock.
                            override fun onAnimationCancel(animation: Animator) {
                                bRunning = false
                            }
                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }.start()
                }

                // A cancelled phase one releases the lock as well.
                override fun onAnimationCancel(animation: Animator) {
                    bRunning = false
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }.start()
    }

    companion object {
        /**
         * Starts the screen with an empty bundle, under RequestCodes.REQUEST, so the caller gets a
         * result callback when it closes.
         */
        fun open(context: AppCompatActivity) {
            val bundle = Bundle()

            context.startActivityForResult(
                Intent(context, RouletteActivity::class.java).putExtras(bundle), RequestCodes.REQUEST
            )
        }
    }

}
