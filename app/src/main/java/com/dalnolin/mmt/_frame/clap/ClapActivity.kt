/*
 * Runs a screen where the user spends held points on claps for their artist, with animations for
 * each tap and a reward when a progress goal is reached. initActivity first shows values from the
 * session, then getPrepareClap loads the server state through setData and only then makes the
 * frame tappable. Each tap in progressClap moves CLAP_WEIGHT out of myPoint into the artist total,
 * the unsent total myUsePoint and the goal progress. Unsent points are sent in one batch by
 * saveClap, either when the goal is reached or when close runs. mProgressLock blocks taps and
 * closing while a reward or dialog is pending, and mIsUpdating keeps two saves from overlapping.
 */
package com.dalnolin.mmt._frame.clap

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.board.BoardDetailNoticeActivity
import com.dalnolin.mmt._frame.mission.MissionActivity
import com.dalnolin.mmt.common.widget.CircularProgressBar
import com.dalnolin.mmt.network.model.ClapPrepareData
import com.dalnolin.mmt.network.model.RequestSingleData
import app.dialog.ToastManager
import app.event.EventMessage
import app.constants.RequestCodes
import app.util2.AnimationHelper
import app.util2.PrefUtil
import app.util2.SharedPrefsHelper
import com.dalnolin.mmt.R.id as ViewIds
import app.loading.LoadingDialog
import org.greenrobot.eventbus.EventBus
import app.dialog2.ImageConfirmDialog
import app.session.UserSession
import app.util.AsyncTimer
import app.util.focusWord
import app.util.focusWordList
import app.util.font
import app.util.intoArtist
import app.util.setClickAnimationListener
import app.util.setTextSizeScreenRatio
import app.util.tintColor
import app.util.toComma
import app.util.write
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A single activity holds all clap state in mutable fields; the server reply in setData overwrites
 * most of them, while taps change them locally in between.
 */
@Suppress("MemberVisibilityCanBePrivate")
class ClapActivity : AnimatedActivity(R.layout.activity_clap) {
    /**
     * Assigned in onCreate; actionViberate reads it, so vibration must not be triggered before
     * onCreate has run.
     */
    lateinit var mVibrator: Vibrator
    /**
     * The clapping frame animation that is currently running; progressClap stops it and replaces
     * it on every tap.
     */
    var mAnim: AnimationDrawable? = null

    /**
     * Progress target for one reward cycle. The 50 is only a default until setData stores the goal
     * from the server; updateProgress divides by it.
     */
    var SIZE_GOAL = 50L
    var SIZE_BONUS_POINT2 = 1

    /**
     * Seeded from the session, then replaced by the server level; it is compared against the
     * LEVEL_LIMIT_* values.
     */
    var myLevel = 0

    var mArtistPoint : Long = 0 // 아티스트 점수
    var myPoint = 0L // 보유 점수
    var mMyPoint2 = 0L // 추가 점수
    /**
     * Clapped points not yet sent to the server; saveClap sends this total and resets it to 0 only
     * when the save succeeds.
     */
    var myUsePoint : Long = 0 // 사용될 점수

    /**
     * Points counted toward SIZE_GOAL in the current cycle; it is clamped to SIZE_GOAL when
     * reached.
     */
    var mProgress : Long = 0
    /**
     * Also set while the out-of-points dialog is open; while true, progressClap ignores taps and
     * close() does nothing.
     */
    var mProgressLock = false // progress lock. 목표달성하여 보상이 주어질 때 lock 한다.

    /**
     * Each tap moves exactly this amount. With "all" it holds the myPoint value from the moment
     * the button was pressed.
     */
    var CLAP_WEIGHT = 1L // 1점, 5점, 10점 또는 보유 점수 전체

    /**
     * Minimum levels for x5, x10 and all. A choice is refused only when the limit is greater than
     * myLevel, so a level equal to the limit passes; the defaults of 1 hold until setData.
     */
    var LEVEL_LIMIT_X5 = 1
    var LEVEL_LIMIT_X10 = 1
    var LEVEL_LIMIT_ALL = 1



    // Async Lock
    var mIsUpdating = AtomicBoolean(false)



    /**
     * Routes the close button through close(), so it follows the same lock and save rules as the
     * back key.
     */
    fun onCloseClick(v: View?) {
        close()
    }

    fun onHelpClick(v: View?) {
        BoardDetailNoticeActivity.help(mContext, "5f92dc51f414515b4961d3ac")
    }

    /**
     * Picking x1 while x1 is already active also opens a help dialog about clapping. Example: with
     * weight 5, a tap on x1 just selects 1; a second tap shows the dialog.
     */
    fun onWeight1Click(v: View?) {
        if (CLAP_WEIGHT == 1L) {
            val msg = getString(R.string.msg_clap_help)
            ImageConfirmDialog.open(mContext, mContext.getDrawable(R.mipmap.img_surprise), msg = msg, ok = mContext.getString(R.string.ok)) {}
        }
        setClapWeight(1)
    }

    /**
     * Level gate example: LEVEL_LIMIT_X5 = 3 and myLevel = 2 shake the weight row and show a
     * message formatted with 5, 3 and 2; the weight is left unchanged.
     */
    fun onWeight5Click(v: View?) {
        if (LEVEL_LIMIT_X5 > myLevel) {
            AnimationHelper.makeShake(findViewById(ViewIds.layout_weight))
            val msg = getString(R.string.msg_clap_level_limit, 5, LEVEL_LIMIT_X5, myLevel)
            ImageConfirmDialog.open(mContext, mContext.getDrawable(R.mipmap.img_crying), msg = msg, ok = mContext.getString(R.string.ok)) {}
            return
        }

        setClapWeight(5)
    }

    fun onWeight10Click(v: View?) {
        if (LEVEL_LIMIT_X10 > myLevel) {
            AnimationHelper.makeShake(findViewById(ViewIds.layout_weight))
            val msg = getString(R.string.msg_clap_level_limit, 10, LEVEL_LIMIT_X10, myLevel)
            ImageConfirmDialog.open(mContext, mContext.getDrawable(R.mipmap.img_crying), msg = msg, ok = mContext.getString(R.string.ok)) {}
            return
        }

        setClapWeight(10)
    }

    /**
     * Uses the balance at this moment as the weight. Example: myPoint 120 gives weight 120. After
     * one tap myPoint is 0 while the weight stays 120, so the next tap goes to the
     * not-enough-points branch.
     */
    fun onWeightAllClick(v: View?) {
        if (LEVEL_LIMIT_ALL > myLevel) {
            AnimationHelper.makeShake(findViewById(ViewIds.layout_weight))
            val msg = getString(R.string.msg_clap_level_limit_all, LEVEL_LIMIT_ALL, myLevel)
            ImageConfirmDialog.open(mContext, mContext.getDrawable(R.mipmap.img_crying), msg = msg, ok = mContext.getString(R.string.ok)) {}
            return
        }

        setClapWeight(myPoint, true)
    }



    /**
     * Runs at the end of the guide fade in progressClap. It swaps the guide for the point labels
     * and stores a flag per user, keyed by session seq. The key must match the one initActivity
     * reads, or the guide would come back on later visits.
     */
    private fun hideTutorialGuide() {
        findViewById<TextView>(ViewIds.tv_guide).visibility = View.GONE
        findViewById<TextView>(ViewIds.tv_point1).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.tv_point2).visibility = View.VISIBLE

        write(mContext, "${UserSession.get().seq}_TUTORIAL_CLAP_HIDE", true)
    }

    /**
     * Vibrates only when the setting equals 1. On API 26 and above it plays one 10 ms pulse at
     * amplitude 50; below that it uses a 0 ms delay and a 2 ms pulse. In both cases -1 means no
     * repeat.
     */
    fun actionViberate() {
        if (PrefUtil.getInt("SETTING_VIBE_V2") != 1) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val timings = longArrayOf(10)
            val amplitudes = intArrayOf(50)
            mVibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1))
        } else {
            mVibrator.vibrate(longArrayOf(0, 2), -1)
        }
    }



    /**
     * Returns at once while mProgressLock is set, so neither back nor the close button can leave
     * during a reward or the points dialog.
     */
    fun close() {
        if (mProgressLock) return

        if (myUsePoint > 0) {
            // finish runs inside the save callback. On failure saveClap still calls the listener
            // with null, so the screen closes. If the save is skipped, the listener is not called
            // and the screen stays open.
            saveClap { finish() }
        } else {
            finish()
        }
    }

    /**
     * Shows loading, then fetches the server state. On failure or a null payload the listener is
     * not called, so the tap handler from initActivity is never attached.
     */
    fun getPrepareClap(listener: () -> Unit) {
        LoadingDialog.show(mContext, 0)
        ApiClient.with()?.getPrepareClap()?.enqueue(object : ApiCallback<ClapPrepareData>(mContext  , true) {
            override fun onResponse(isSuccess: Boolean, payload: ClapPrepareData?, message: String?) {
                LoadingDialog.hide()
                if(!isSuccess || payload == null) return
                setData(payload)
                listener()
            }
        })
    }



    /**
     * Gets the vibrator after super.onCreate so it is ready before any tap can trigger
     * actionViberate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mVibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
    }

    /**
     * Seeds level and balances from the session so the screen has values before the server
     * replies. setClapWeight() with its defaults resets the weight to 1 and highlights x1.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        setClickAnimationListener(findViewById(ViewIds.btn_close), View.OnClickListener{ onCloseClick(it) })

        setFonts()

        val myData = UserSession.get()
        myLevel = myData.lv
        myPoint = myData.point1
        mMyPoint2 = myData.point2

        findViewById<ImageView>(ViewIds.iv_image).intoArtist(myData.artist_pic, false)
        findViewById<TextView>(ViewIds.tv_name).text = myData.artist
        findViewById<TextView>(ViewIds.tv_name).focusWord(myData.artist)


        findViewById<ImageView>(ViewIds.btn_help).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.btn_help).setOnClickListener{ onHelpClick(it) }


        // check tutorial guide.
        findViewById<TextView>(ViewIds.tv_point1).focusWord()

        // The guide shows until hideTutorialGuide stores the flag. Its text includes the artist
        // name, and the two focus words get underline colours in matching array order.
        if (!SharedPrefsHelper.readBoolean(mContext, "${myData.seq}_TUTORIAL_CLAP_HIDE")) {
            findViewById<TextView>(ViewIds.tv_guide).text = String.format(getString(R.string.hint_clap), myData.artist)
            findViewById<TextView>(ViewIds.tv_guide).focusWordList(
                arrayOf(getString(R.string.hint_clap_focus), myData.artist),
                arrayOf(R.color.underline_red, R.color.underline_default))

            findViewById<TextView>(ViewIds.tv_guide).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.tv_guide).visibility = View.GONE
        }



        // Stroke width is five times the one-dp dimension.
        findViewById<CircularProgressBar>(ViewIds.progress_circular).setProgressWidth(resources.getDimensionPixelSize(R.dimen.dp) * 5)
        findViewById<CircularProgressBar>(ViewIds.progress_circular).useRoundedCorners(true)
        findViewById<CircularProgressBar>(ViewIds.progress_circular).showProgressText(false)


        setClickAnimationListener(findViewById(ViewIds.tv_x1), View.OnClickListener { onWeight1Click(it) })
        setClickAnimationListener(findViewById(ViewIds.tv_x5), View.OnClickListener { onWeight5Click(it) })
        setClickAnimationListener(findViewById(ViewIds.tv_x10), View.OnClickListener { onWeight10Click(it) })
        setClickAnimationListener(findViewById(ViewIds.tv_all), View.OnClickListener { onWeightAllClick(it) })
        setClapWeight()



        // The effect image starts at scale 0, so it stays hidden until the pulse in progressClap
        // grows it.
        findViewById<ImageView>(ViewIds.effect).scaleX = 0f
        findViewById<ImageView>(ViewIds.effect).scaleY = 0f


        // Taps are accepted only after the prepare call succeeds, so claps always count against
        // server-loaded values; while locked, taps are ignored.
        getPrepareClap {
            val layout = findViewById<ConstraintLayout>(ViewIds.layout_frame)
            layout.setOnClickListener { if(!mProgressLock) progressClap() }
        }
    }



    /**
     * Back goes through close(), so any unsent claps are saved before the screen finishes.
     */
    override fun onBackPressed() {
        close()
    }


    /**
     * Handles one tap. The hands animation and the random effect image are set before the lock and
     * balance checks, so even refused taps animate the hands. Only accepted taps run the timed
     * animations, change the counters and may trigger the goal save.
     */
    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    fun progressClap() {
        // 튜토리얼 메시지 감추기
        if (findViewById<TextView>(ViewIds.tv_guide).visibility == View.VISIBLE) {
            // 튜토리얼 가이드 감추기
            findViewById<TextView>(ViewIds.tv_guide).animate().alpha(0f).setDuration(300).withEndAction {
                hideTutorialGuide()
            }
        }

        // 손뼉치기
        if (mAnim != null) {
            // Stopping the animation and clearing the image first makes the frame animation
            // restart from its first frame on each tap.
            mAnim?.stop()
            findViewById<ImageView>(ViewIds.iv_hands).setImageResource(0)
        }
        findViewById<ImageView>(ViewIds.iv_hands).setImageResource(R.drawable.anim_clapping)
        mAnim = findViewById<ImageView>(ViewIds.iv_hands).drawable as AnimationDrawable
        mAnim?.start()

        // Gives 0, 1 or 2; 0 falls to the else branch and picks the first image.
        val random = (Math.random() * 3).toInt()
        val resource: Int = when (random) {
            1 -> R.mipmap.img_clap_eff_fire_02
            2 -> R.mipmap.img_clap_eff_fire_03
            else -> R.mipmap.img_clap_eff_fire_01
        }
        findViewById<ImageView>(ViewIds.effect).setImageResource(resource)

        if (mProgressLock) return

        // There are two refusal cases. Example: myPoint 3 with weight 5 shows a toast and shakes
        // the rows. With 0 points the user is asked to go earn more; choosing "all" with 0 points
        // gives weight 0, which CLAP_WEIGHT < 1 catches and sends to the dialog.
        if (myPoint < CLAP_WEIGHT || CLAP_WEIGHT < 1) {
            if (myPoint > 0L) {
                ToastManager.show(mContext, getString(R.string.msg_not_enough_point1_1))

                AnimationHelper.makeShake(findViewById(ViewIds.layout_weight))
                AnimationHelper.makeShake(findViewById(ViewIds.layout_point))
            } else {
                if (mProgressLock) return

                // The lock keeps taps and close() out while the dialog is open; the dialog
                // callback clears it.
                mProgressLock = true

                ImageConfirmDialog.openFocusWord(mContext, getDrawable(R.mipmap.img_surprise),
                    null,
                    getString(R.string.msg_not_enough_point, getString(R.string.point1), getString(R.string.point1)),
                    arrayOf("${getString(R.string.point1)} ${getString(R.string.point)}"),
                    arrayOf(R.color.underline_red2),
                    getString(R.string.yes_move),
                    getString(R.string.no)) { isYes ->
                    mProgressLock = false

                    if (isYes) {
                        // A session exp below 1 opens the mission screen; otherwise it posts
                        // EventMessage(0). close() then saves any unsent claps, since the lock was
                        // already cleared.
                        if (UserSession.get().exp < 1L) MissionActivity.open(mContext) else EventBus.getDefault().post(EventMessage(0))

                        close()
                    }
                }
            }

            return
        }

        // The effect waits 220 ms, grows from 0 to 1 over 100 ms with overshoot, then reverses
        // once back to 0. Vibration fires when this animation starts, so it lines up with the
        // visual hit and not with the touch.
        val pulseAnimForEffect = ObjectAnimator.ofPropertyValuesHolder(
            findViewById<ImageView>(ViewIds.effect),
            PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f)
        )
        pulseAnimForEffect.startDelay = 220
        pulseAnimForEffect.interpolator = OvershootInterpolator()
        pulseAnimForEffect.duration = 100
        pulseAnimForEffect.repeatCount = 1
        pulseAnimForEffect.repeatMode = ValueAnimator.REVERSE

        pulseAnimForEffect.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                actionViberate()
            }
            override fun onAnimationCancel(animation: Animator) { }
            override fun onAnimationEnd(animation: Animator) { }
            override fun onAnimationRepeat(animation: Animator) { }
        })

        pulseAnimForEffect.start()


        // The hands shrink to 95% and back, on the same delay and timing as the effect pulse.
        val pulseAnimForHands = ObjectAnimator.ofPropertyValuesHolder(
            findViewById<ImageView>(ViewIds.iv_hands),
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.95f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.95f)
        )
        pulseAnimForHands.startDelay = 220
        pulseAnimForHands.interpolator = AccelerateDecelerateInterpolator()
        pulseAnimForHands.duration = 100
        pulseAnimForHands.repeatCount = 1
        pulseAnimForHands.repeatMode = ValueAnimator.REVERSE
        pulseAnimForHands.start()



        // A random rotation makes each burst look different.
        val rotation = (Math.random() * 360).toFloat()
        findViewById<ImageView>(ViewIds.effect).rotation = rotation

        // Each tap adds its own "+weight" label to layout_like; the listener below removes it on
        // end or cancel, so labels do not pile up.
        val effect = LayoutInflater.from(this).inflate(R.layout.layout_like_effect, null)
        effect.findViewById<TextView>(ViewIds.tv_value).text = "+$CLAP_WEIGHT"
        effect.findViewById<TextView>(ViewIds.tv_value).font("Sora-Medium.ttf")


        // add Animation.
        findViewById<FrameLayout>(ViewIds.layout_like).addView(effect)

        // Kept invisible until the animation starts after its 200 ms delay; otherwise it would sit
        // visible at its resting spot during the delay.
        effect.visibility = View.INVISIBLE

        val param = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        param.gravity = Gravity.BOTTOM
        effect.layoutParams = param
        // The horizontal drift is random in [-maxWidth/2, maxWidth/2). Example: hands 400 px wide
        // give maxWidth 200 and an offset from -100 up to just under +100.
        val maxWidth = findViewById<ImageView>(ViewIds.iv_hands).width / 2


        // The label rises by the frame height minus the artist image height divided by 1.8.
        // Keyframes are spread evenly over 1000 ms, so it fades out over the last fifth and only
        // spins on Y over the last sixth.
        val efflectAnim = ObjectAnimator.ofPropertyValuesHolder(
            effect,
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -(findViewById<FrameLayout>(ViewIds.layout_like).height - findViewById<ImageView>(ViewIds.iv_image).height / 1.8f)),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, Math.floor((Math.random() * maxWidth)).toFloat() - (maxWidth / 2)),
            PropertyValuesHolder.ofFloat(View.ALPHA, 0f, .5f, 1f, 1f, 1f, 0f),
            PropertyValuesHolder.ofFloat(View.SCALE_X,0f, .5f, 1f, 2f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y,0f, .5f, 1f, 2f, 1f),
            PropertyValuesHolder.ofFloat(View.ROTATION_Y, 0f, 0f, 0f, 0f, 0f, 0f, 360f))
        efflectAnim.startDelay = 200
        efflectAnim.interpolator = DecelerateInterpolator()
        efflectAnim.duration = 1000
        efflectAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                effect.visibility = View.VISIBLE
            }
            override fun onAnimationCancel(animation: Animator) {
                findViewById<FrameLayout>(ViewIds.layout_like).removeView(effect)
            }
            override fun onAnimationEnd(animation: Animator) {
                findViewById<FrameLayout>(ViewIds.layout_like).removeView(effect)
            }
            override fun onAnimationRepeat(animation: Animator) { }
        })
        efflectAnim.start()

        // At 900 ms the artist image pulses; its end or cancel calls updateData, so the artist
        // total on screen refreshes after the label has mostly finished. The counters themselves
        // change at once below.
        val pulseAnim = ObjectAnimator.ofPropertyValuesHolder(findViewById<ImageView>(ViewIds.iv_image),
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.02f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.02f))
        pulseAnim.startDelay = 900
        pulseAnim.interpolator = AccelerateDecelerateInterpolator()
        pulseAnim.duration = 100
        pulseAnim.repeatCount = 1
        pulseAnim.repeatMode = ValueAnimator.REVERSE
        pulseAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                updateData()
            }
            override fun onAnimationCancel(animation: Animator) {
                updateData()
            }
            override fun onAnimationRepeat(animation: Animator) {}
        })
        pulseAnim.start()


        // progress data.
        mArtistPoint += CLAP_WEIGHT
        // Bookkeeping happens right away and locally; the server learns of it only through
        // saveClap. Example with weight 5: myPoint 100 becomes 95, myUsePoint 0 becomes 5,
        // mProgress 48 becomes 53.
        myUsePoint += CLAP_WEIGHT
        myPoint -= CLAP_WEIGHT
        mProgress += CLAP_WEIGHT


        // update point info.
        findViewById<TextView>(ViewIds.tv_point2).text = toComma(myPoint)

        // 목표달성!
        if (mProgress >= SIZE_GOAL) {
            // Clamps progress. With goal 50 and progress 53, it is set to 50; the server reply in
            // setData later sets the real new progress.
            mProgress = SIZE_GOAL
            mProgressLock = true

            // Sends the whole pending myUsePoint total, not just this tap.
            saveClap { obj ->
                if (obj != null) {
                    // Draws the full circle before the reward dialog appears.
                    updateProgress()

                    // After 500 ms the bonus is added to mMyPoint2 only for the message, which
                    // shows the bonus and the new total.
                    AsyncTimer(500) {
                        mMyPoint2 += obj.bonus

                        val highlightText = getString(R.string.point2) + " " + toComma(obj.bonus) + getString(R.string.point)
                        val msg1 = getString(R.string.msg_cheer_goal1)
                        val msg2 = String.format(getString(R.string.msg_cheer_goal2), toComma(obj.bonus), toComma(mMyPoint2))

                        ImageConfirmDialog.openFocusWord(mContext,
                            getDrawable(R.mipmap.img_fireworks),
                            msg1,
                            msg2,
                            arrayOf(highlightText),
                            arrayOf(R.color.underline_red2)){
                            // Once the dialog is dismissed, it waits 200 ms and then loads the
                            // reply before unlocking, so the next tap already uses the new goal
                            // and progress.
                            AsyncTimer(200) {
                                setData(obj)
                                mProgressLock = false
                            }
                        }
                    }
                } else {
                    // On a failed save, taps are unlocked again. myUsePoint was not reset, so the
                    // same points go into the next save.
                    mProgressLock = false
                }
            }
        }
    }

    /**
     * Returns without calling the listener when a save is already running or nothing is pending.
     * mIsUpdating is set before the request and cleared after the listener has run. The pending
     * total is sent as a string.
     */
    fun saveClap(listener: (ClapPrepareData?) -> Unit) {
        if (mIsUpdating.get()) return
        if (myUsePoint < 1) return
        mIsUpdating.set(true)

        LoadingDialog.show(mContext)
        ApiClient.with()?.applyClap(RequestSingleData(myUsePoint.toString()))?.enqueue(object : ApiCallback<ClapPrepareData>(mContext, true) {
            override fun onResponse(isSuccess: Boolean, payload: ClapPrepareData?, message: String?) {
                LoadingDialog.hide()

                if (isSuccess) {
                    // Cleared only on success, so a failed batch stays pending.
                    myUsePoint = 0
                    listener(payload)
                } else {
                    listener(null)
                }

                mIsUpdating.set(false)
            }
        })
    }

    /**
     * With isAll, the All button is highlighted whatever the amount. Otherwise only 1, 5 and 10
     * change the tints; any other value changes the weight but leaves the highlights as they were.
     */
    fun setClapWeight(newWeight: Long = 1, isAll: Boolean = false) {
        CLAP_WEIGHT = newWeight

        if (isAll) {
            findViewById<TextView>(ViewIds.tv_all).background.tintColor(ContextCompat.getColor(this, R.color.focus))
            findViewById<TextView>(ViewIds.tv_x1).background.tintColor(Color.parseColor("#55ffffff"))
            findViewById<TextView>(ViewIds.tv_x5).background.tintColor(Color.parseColor("#55ffffff"))
            findViewById<TextView>(ViewIds.tv_x10).background.tintColor(Color.parseColor("#55ffffff"))

            return
        }

        when (newWeight) {

            1L -> {
                findViewById<TextView>(ViewIds.tv_x1).background.tintColor(ContextCompat.getColor(this, R.color.focus))
                findViewById<TextView>(ViewIds.tv_x5).background.tintColor(Color.parseColor("#55ffffff"))
                findViewById<TextView>(ViewIds.tv_x10).background.tintColor(Color.parseColor("#55ffffff"))
                findViewById<TextView>(ViewIds.tv_all).background.tintColor(Color.parseColor("#55ffffff"))
            }

            5L -> {
                findViewById<TextView>(ViewIds.tv_x5).background.tintColor(ContextCompat.getColor(this, R.color.focus))
                findViewById<TextView>(ViewIds.tv_x1).background.tintColor(Color.parseColor("#55ffffff"))
                findViewById<TextView>(ViewIds.tv_x10).background.tintColor(Color.parseColor("#55ffffff"))
                findViewById<TextView>(ViewIds.tv_all).background.tintColor(Color.parseColor("#55ffffff"))
            }

            10L -> {
                findViewById<TextView>(ViewIds.tv_x10).background.tintColor(ContextCompat.getColor(this, R.color.focus))
                findViewById<TextView>(ViewIds.tv_x1).background.tintColor(Color.parseColor("#55ffffff"))
                findViewById<TextView>(ViewIds.tv_x5).background.tintColor(Color.parseColor("#55ffffff"))
                findViewById<TextView>(ViewIds.tv_all).background.tintColor(Color.parseColor("#55ffffff"))
            }
        }
    }

    /**
     * The weight buttons get fixed dp sizes, while the artist total is sized relative to the
     * screen.
     */
    fun setFonts() {
        findViewById<TextView>(ViewIds.tv_name).font("DoHyeon-Regular.ttf")

        findViewById<TextView>(ViewIds.tv_point).font("Sora-ExtraBold.ttf")
        findViewById<TextView>(ViewIds.tv_point1).font("NotoSansKR-Medium-Hestia.otf")
        findViewById<TextView>(ViewIds.tv_point2).font("Sora-ExtraBold.ttf")
        findViewById<TextView>(ViewIds.tv_guide).font("NotoSansKR-Medium-Hestia.otf")

        findViewById<TextView>(ViewIds.tv_point).setTextSizeScreenRatio(10f)
        findViewById<TextView>(ViewIds.tv_x1).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        findViewById<TextView>(ViewIds.tv_x5).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        findViewById<TextView>(ViewIds.tv_x10).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        findViewById<TextView>(ViewIds.tv_all).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)

        findViewById<TextView>(ViewIds.tv_x1).font("NotoSansKR-Regular-Hestia.otf")
        findViewById<TextView>(ViewIds.tv_x5).font("NotoSansKR-Regular-Hestia.otf")
        findViewById<TextView>(ViewIds.tv_x10).font("NotoSansKR-Regular-Hestia.otf")
        findViewById<TextView>(ViewIds.tv_all).font("NotoSansKR-Regular-Hestia.otf")
    }

    /**
     * Replaces level, goal, balances, progress and level limits with the server values, then
     * redraws. CLAP_WEIGHT, myUsePoint and the button tints are left unchanged.
     */
    fun setData(obj: ClapPrepareData) {
        myLevel = obj.lv

        SIZE_GOAL = obj.goal
        SIZE_BONUS_POINT2 = obj.bonus
        mArtistPoint = obj.clap
        myPoint = obj.point1
        mProgress = obj.pg
        mMyPoint2 = obj.point2

        LEVEL_LIMIT_X5 = obj.limit1
        LEVEL_LIMIT_X10 = obj.limit2
        LEVEL_LIMIT_ALL = obj.limit3

        updateData()
    }

    fun updateData() {
        findViewById<TextView>(ViewIds.tv_point).text = toComma(mArtistPoint)
        findViewById<TextView>(ViewIds.tv_point2).text = toComma(myPoint)

        updateProgress()
    }

    fun updateProgress() {
        // The percentage is rounded to two decimals, then truncated by toLong. Example: 37 of 50
        // gives 74.0 and 74; 1 of 3 gives 33.333…, then 33.33, then 33.
        val progressRatio = Math.round(((mProgress / SIZE_GOAL.toDouble() * 100) * 100).toDouble()) / 100.toDouble()

        findViewById<CircularProgressBar>(ViewIds.progress_circular).setProgress(progressRatio.toLong(), false, true)
    }

    companion object {
        /**
         * Starts the screen for a result with RequestCodes.REQUEST and an empty bundle; the caller
         * must be an AnimatedActivity.
         */
        fun open(context: AnimatedActivity) {
            val bundle = Bundle()
            val code = RequestCodes.REQUEST

            val ints = Intent(context, ClapActivity::class.java)
            ints.putExtras(bundle)
            context.startActivityForResult(ints, code)
        }
    }
}
