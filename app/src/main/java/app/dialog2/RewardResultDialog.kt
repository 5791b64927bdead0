/*
 * Shows a reward-result dialog that plays a staged celebration animation and then reports
 * completion. open hands DialogManager a layout and a RewardDialogCallback. When the view is
 * created, the callback hides the animated views, picks the coin image and point name from the
 * PointType, and starts playEntrance after 300 ms. Each stage is chained through
 * AnimatorStartEndListener callbacks: the box pops in, and its end starts the heart. The heart's
 * start schedules the fire and circle effects, and its end pulses the heart, shows the result text
 * and finally cancels the dialog.
 */
package app.dialog2

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat

import ads.AnimatorStartEndListener
import app.dialog.DialogManager
import com.dalnolin.mmt.R.id as ViewIds
import app.util.focusWord
import app.util.font
import app.util.toComma

import com.dalnolin.mmt.R

object RewardResultDialog {
    /**
     * Chooses both the coin image and the point-name string in onCreatedView. A null type matches
     * neither branch, so the image and name are left unset.
     */
    enum class PointType {
        POINT1, POINT2
    }

    interface CompletionListener {
        fun onComplete()
    }

    /**
     * Only builds the callback and passes the layout to DialogManager. All view work happens
     * later, in RewardDialogCallback, once DialogManager reports the created view.
     */
    fun open(context: Activity, type: PointType?, point: Int,
             listener: CompletionListener?) {
        DialogManager.show(context, R.layout.dialog_reward_result,
            RewardDialogCallback(type, context, point, listener)
        )
    }

    /**
     * Carries the open arguments through the whole animation chain. The same type, point and name
     * reach HeartRewardAnimation, which writes the result text.
     */
    class RewardDialogCallback(
        private val type: PointType?,
        private val context: Activity,
        private val point: Int,
        private val listener: CompletionListener?
    ) : DialogManager.DialogListener {

        override fun onCreatedView(dlg: Dialog) {
            val layoutBox: FrameLayout = dlg.findViewById(R.id.layout_box)
            val layoutHeart: FrameLayout = dlg.findViewById(R.id.layout_heart)
            val ivImage: ImageView = dlg.findViewById(R.id.iv_image)
            val ivLeftFire: ImageView = dlg.findViewById(R.id.iv_left_fire)
            val ivRightFire: ImageView = dlg.findViewById(R.id.iv_right_fire)
            val ivBoxBottom: ImageView = dlg.findViewById(R.id.iv_box_bottom)
            val ivCircleFire1: ImageView = dlg.findViewById(R.id.iv_circle_fire1)
            val ivCircleFire2: ImageView = dlg.findViewById(R.id.iv_circle_fire2)
            val ivCircleFire3: ImageView = dlg.findViewById(R.id.iv_circle_fire3)

            // INVISIBLE rather than GONE keeps these views laid out with real sizes. The
            // translation offsets below read their heights and bottoms.
            layoutBox.visibility = View.INVISIBLE
            layoutHeart.visibility = View.INVISIBLE
            ivLeftFire.visibility = View.INVISIBLE
            ivRightFire.visibility = View.INVISIBLE
            ivCircleFire1.visibility = View.INVISIBLE
            ivCircleFire2.visibility = View.INVISIBLE
            ivCircleFire3.visibility = View.INVISIBLE
            
            var pointName: String = ""

            // The name picked here is used twice later: in the formatted result message and in the
            // phrase passed to focusWord.
            when(type) {
                PointType.POINT1 -> {
                    pointName = context.getString(R.string.point1)
                    ivImage.setImageResource(R.mipmap.img_clap_coin)
                }

                PointType.POINT2 -> {
                    pointName = context.getString(R.string.point2)
                    ivImage.setImageResource(R.mipmap.img_heart_coin)
                }

                else -> {}
            }

            // The entrance starts 300 ms after the view is created. The box click handler is only
            // attached inside playEntrance, so a tap on the box during this delay is not handled
            // here.
            layoutBox.postDelayed({
                playEntrance(layoutBox, dlg, layoutHeart,
                    ivBoxBottom, ivLeftFire, ivRightFire,
                    ivCircleFire1, ivCircleFire2, ivCircleFire3,
                context, pointName, point)
            }, 300)
        }

        /**
         * Forwards completion to the caller's listener whenever DialogManager reports the view
         * destroyed. That covers a tap dismissal as well as the automatic dismissal after the
         * pulse; a null listener is skipped.
         */
        override fun onDestroyedView(dlg: Dialog) {
            val listener = this.listener
            if(null != listener) {
                listener.onComplete()
            }
        }

        private fun dismissOnClick(dlg: Dialog, view: View) {
            dlg.cancel()
        }

        /**
         * First stage of the chain: scales the box from 0 to 1 over 500 ms. When that finishes, it
         * launches the heart stage, whose callback object drives everything after.
         */
        private fun playEntrance(layoutBox: FrameLayout, dlg: Dialog, layoutHeart: FrameLayout,
                                 ivBoxBottom: ImageView,
                                 ivLeftFire: ImageView, ivRightFire: ImageView,
                                 ivCircleFire1: ImageView, ivCircleFire2: ImageView,
                                 ivCircleFire3: ImageView,
                                 context:Activity, pointName:String, point:Int) {
            // Tapping the box cancels the dialog at any point once the entrance has begun, even
            // mid-animation.
            layoutBox.setOnClickListener {
                dismissOnClick(dlg, it)
            }

            val animation = ObjectAnimator.ofPropertyValuesHolder(layoutBox,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 1.0f),
            )

            animation.interpolator = OvershootInterpolator()
            animation.duration = 500
            // The box is made visible only when its scale animation starts, so it never shows at
            // full size before popping in.
            animation.addListener(AnimatorStartEndListener(
                object : AnimatorStartEndListener.StartEndCallback {
                    override fun OnStart() {
                        layoutBox.visibility = View.VISIBLE
                    }
                    override fun OnEnd() {
                        // The heart rises from the box's bottom while scaling up. Its start offset
                        // is boxBottom height minus heart height: with a 120 px bottom and a 200
                        // px heart, it starts at -80, 80 px above its place, and settles at 0.
                        val animation = ObjectAnimator.ofPropertyValuesHolder(layoutHeart,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 1.0f),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 1.0f),
                            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                                ivBoxBottom.height.toFloat() - layoutHeart.height, 0.0f)
                        )

                        animation.interpolator = OvershootInterpolator()
                        animation.duration = 700
                        animation.addListener(AnimatorStartEndListener(
                            HeartRewardAnimation(
                                layoutHeart, ivLeftFire, ivBoxBottom, ivRightFire,
                                ivCircleFire1, ivCircleFire2, ivCircleFire3,
                                dlg, context, pointName, point)
                        ))
                        animation.start()
                    }

                }
            ))
            animation.start()
        }

        /**
         * Second-stage callback. OnStart fires at the heart's start and schedules five effects,
         * with delays measured from that moment. OnEnd fires after the heart's 700 ms and starts
         * the pulse and result text while some effects are still running. Effects end at: left
         * 700+800=1500 ms, right 800+700=1500, circle1 1000+1000=2000, circle2 800+900=1700,
         * circle3 900+800=1700.
         */
        internal class HeartRewardAnimation(
            private val layoutHeart: FrameLayout,
            private val ivLeftFire: ImageView,
            private val ivBoxBottom: ImageView,
            private val ivRightFire: ImageView,
            private val ivCircleFire1: ImageView,
            private val ivCircleFire2: ImageView,
            private val ivCircleFire3: ImageView,
            private val dlg: Dialog,
            private val context:Activity, private val pointName:String, private val point:Int
        ) : AnimatorStartEndListener.StartEndCallback {
            /**
             * Makes the result text visible; called from the text animation's start action, so the
             * text appears only when its scale-in begins.
             */
            private fun showResultText(dlg: Dialog) {
                dlg.findViewById<TextView>(ViewIds.tv_result).visibility = View.VISIBLE
            }
            override fun OnStart() {
                layoutHeart.visibility = View.VISIBLE

                // 왼쪽 불꽃 애니메이션
                var animation = ObjectAnimator.ofPropertyValuesHolder(ivLeftFire,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 1.3f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 1.3f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.8f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                        ivBoxBottom.height.toFloat() - ivLeftFire.height, 0.0f)
                )
                // Like the heart, each fire starts offset by the box-bottom height minus its own
                // height. It grows to 1.3 scale and ends at 0.8 alpha.
                animation.interpolator = OvershootInterpolator()
                animation.duration = 800
                animation.addListener(AnimatorStartEndListener(
                    LeftFireAnimationListener(ivLeftFire)
                ))
                animation.startDelay = 700
                animation.start()

                // 오른쪽 불꽃 애니메이션
                animation = ObjectAnimator.ofPropertyValuesHolder(ivRightFire,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 1.3f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 1.3f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.8f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                        ivBoxBottom.height.toFloat() - ivRightFire.height, 0.0f)
                )
                animation.interpolator = OvershootInterpolator()
                animation.duration = 700
                animation.addListener(AnimatorStartEndListener(
                    RightFireAnimationListener(ivRightFire)
                ))
                animation.startDelay = 800
                animation.start()

                // circle 애니메이션
                animation = ObjectAnimator.ofPropertyValuesHolder(ivCircleFire1,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 0.2f, 0.2f, 0.2f, 1.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 0.2f, 0.2f, 0.2f, 1.0f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.8f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                        ivCircleFire1.bottom / 2.0f, 0.0f)
                )
                animation.interpolator = OvershootInterpolator()
                animation.duration = 1000
                animation.addListener(AnimatorStartEndListener(
                    CircleFire1AnimationListener(ivCircleFire1)
                ))
                animation.startDelay = 1000
                animation.start()

                // Unlike circle 1, circles 2 and 3 have no alpha holder, so they keep their
                // current alpha until their end listeners fade them.
                animation = ObjectAnimator.ofPropertyValuesHolder(ivCircleFire2,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 0.2f, 0.2f, 0.2f, 1.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 0.2f, 0.2f, 0.2f, 1.0f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                        ivCircleFire2.bottom / 2.0f, 0.0f)
                )
                animation.interpolator = OvershootInterpolator()
                animation.duration = 900
                animation.addListener(AnimatorStartEndListener(
                    CircleFire2AnimationListener(ivCircleFire2)
                ))
                animation.startDelay = 800
                animation.start()

                animation = ObjectAnimator.ofPropertyValuesHolder(ivCircleFire3,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 0.2f, 0.2f, 0.2f, 1.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 0.2f, 0.2f, 0.2f, 1.0f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                        ivCircleFire3.bottom / 2.0f, 0.0f)
                )
                animation.interpolator = OvershootInterpolator()
                animation.duration = 800
                animation.addListener(AnimatorStartEndListener(
                    CircleFire3AnimationListener(ivCircleFire3)
                ))
                animation.startDelay = 900
                animation.start()
            }

            /**
             * Third stage: pulses the heart between 1.0 and 1.1, then dismisses.
             */
            override fun OnEnd() {
                var animation = ObjectAnimator.ofPropertyValuesHolder(layoutHeart,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.1f)
                )

                animation.interpolator = AccelerateDecelerateInterpolator()
                animation.duration = 300
                animation.addListener(AnimatorStartEndListener(
                    DismissAnimationListener(dlg)
                ))
                // With REVERSE and a repeat count of 10, the animation runs 11 passes of 300 ms,
                // 3300 ms in all. Passes alternate direction and the last one runs forward, ending
                // at 1.1. Only then does DismissAnimationListener cancel the dialog.
                animation.repeatMode = ValueAnimator.REVERSE
                animation.repeatCount = 10
                animation.start()

                // Font, text and focus are all applied to the same tv_result view before its
                // scale-in. The font is set first, ahead of the text.
                dlg.findViewById<TextView>(ViewIds.tv_result).font(
                    "NotoSansKR-Medium-Hestia.otf")

                // The message is formatted from msg_result with the point name and the
                // comma-formatted point count.
                dlg.findViewById<TextView>(ViewIds.tv_result).text = context.getString(R.string.msg_result, pointName, point.toComma())

                // This phrase joins the name, the comma-formatted count and the point string with
                // spaces. It is handed to focusWord together with the underline_white color.
                dlg.findViewById<TextView>(ViewIds.tv_result).focusWord(
                    "${pointName} ${point.toComma()} ${context.getString(R.string.point)}",
                    R.color.underline_white,)

                // Scales the text to 1.0 after a 200 ms delay over 600 ms. The start action makes
                // it visible at that moment, not before.
                dlg.findViewById<TextView>(ViewIds.tv_result).animate()
                    .scaleX(1.0f).scaleY(1.0f)
                    .setInterpolator(OvershootInterpolator())
                    .setStartDelay(200)
                    .setDuration(600)
                    .withStartAction {
                        showResultText(dlg)
                    }
            }
        }

        /**
         * Final link of the chain: its start does nothing, and its end cancels the dialog once the
         * heart pulse has finished.
         */
        internal class DismissAnimationListener(private val dlg: Dialog) : AnimatorStartEndListener.StartEndCallback {
            override fun OnStart() {
            }

            override fun OnEnd() {
                dlg.cancel()
            }
        }
    }

    /**
     * Reveals the left fire when its grow animation starts. When that ends, it fades the fire
     * linearly from full alpha to 0 over 500 ms.
     */
    internal class LeftFireAnimationListener(private val ivImage: ImageView) : AnimatorStartEndListener.StartEndCallback {
        override fun OnStart() {
            ivImage.visibility = View.VISIBLE
        }

        override fun OnEnd() {
            val animation = ObjectAnimator.ofPropertyValuesHolder(ivImage,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f)
            )

            animation.interpolator = LinearInterpolator()
            animation.duration = 500
            animation.start()
        }

    }

    /**
     * Same as the left fire, but with a 600 ms fade.
     */
    internal class RightFireAnimationListener(private val ivImage: ImageView) : AnimatorStartEndListener.StartEndCallback {
        override fun OnStart() {
            ivImage.visibility = View.VISIBLE
        }

        override fun OnEnd() {
            val animation = ObjectAnimator.ofPropertyValuesHolder(ivImage,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f)
            )

            animation.interpolator = LinearInterpolator()
            animation.duration = 600
            animation.start()
        }

    }

    /**
     * Reveals circle 1 at its start. At its end, a ViewCompat animator fades it to alpha 0 over
     * 900 ms.
     */
    internal class CircleFire1AnimationListener(private val ivImage: ImageView) : AnimatorStartEndListener.StartEndCallback {
        override fun OnStart() {
            ivImage.visibility = View.VISIBLE
        }

        override fun OnEnd() {
            ViewCompat.animate(ivImage)
                .alpha(0.0f)
                .setDuration(900)
        }

    }

    /**
     * Same as circle 1, with a 500 ms fade.
     */
    internal class CircleFire2AnimationListener(private val ivImage: ImageView) : AnimatorStartEndListener.StartEndCallback {
        override fun OnStart() {
            ivImage.visibility = View.VISIBLE
        }

        override fun OnEnd() {
            ViewCompat.animate(ivImage)
                .alpha(0.0f)
                .setDuration(500)
        }

    }

    /**
     * Same as circle 1, with an 800 ms fade.
     */
    internal class CircleFire3AnimationListener(private val ivImage: ImageView) : AnimatorStartEndListener.StartEndCallback {
        override fun OnStart() {
            ivImage.visibility = View.VISIBLE
        }

        override fun OnEnd() {
            ViewCompat.animate(ivImage)
                .alpha(0.0f)
                .setDuration(800)
        }

    }
}
