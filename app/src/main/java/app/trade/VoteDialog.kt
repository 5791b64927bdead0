/*
 * Shows a point-voting dialog for one ranked entry, submits the chosen amount and animates the
 * result. open either offers a not-enough-points prompt or shows the vote box through
 * DialogManager with a VoteDialogCallback. The callback keeps the selected amount, step size and
 * step count in its own fields, and the press-and-hold up and down buttons change them through a
 * main-looper Handler. Confirming sends the vote through ApiClient, and VoteResponseCallback then
 * runs the chain actionView, popEffect, showResult and revealResult, or shows the server message.
 * When the dialog is destroyed, the listener gets isUpdate, which is true once a vote response has
 * arrived.
 */
package app.trade

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.RequestVote
import com.dalnolin.mmt.network.model.VoteRankData
import kotlin.jvm.internal.Ref.BooleanRef
import org.greenrobot.eventbus.EventBus
import app.api.ApiCallback
import app.api.ApiClient
import okhttp3.ResponseBody as ApiResponse
import app.base.AnimatedActivity
import app.dialog.DialogManager
import app.dialog.ToastManager
import app.dialog2.ImageConfirmDialog
import app.dialog2.MessageBox
import app.event.EventMessage
import com.dalnolin.mmt.R.id as ViewIds
import app.loading.LoadingDialog
import app.util.focusWord
import app.util.font
import app.util.intoArtist
import app.util.toComma
import app.util2.AnimationHelper
import app.util2.PrefUtil

class VoteDialog {
    companion object {
        /**
         * Receives the prompt's answer and posts EventMessage(0) on the default EventBus only when
         * the user accepts it.
         */
        private object PointLackHandler : ((Boolean) -> Unit) {
            override fun invoke(p1: Boolean) {
                if (p1) {
                    EventBus.getDefault().post(EventMessage(0))
                }
            }
        }

        /**
         * Grows the effect image to three times its size with an overshoot over 500 ms, after a
         * 100 ms delay, and starts the next step as this animation begins.
         */
        fun popEffect(view: ImageView, dlg: Dialog) {
            view.animate()
                .scaleX(3f)
                .scaleY(3f)
                .setInterpolator(OvershootInterpolator())
                .withStartAction { showResult(view, dlg) }
                .setDuration(500)
                .setStartDelay(100)
        }

        /**
         * Makes the effect image visible, then scales the result text to its normal size over 600
         * ms after a 200 ms delay and shows it as that animation starts.
         */
        fun showResult(view: ImageView, dlg: Dialog) {
            view.visibility = View.VISIBLE

            dlg.findViewById<TextView>(ViewIds.tv_result).animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(OvershootInterpolator())
                .withStartAction { revealResult(dlg) }
                .setDuration(600)
                .setStartDelay(200)
        }

        fun revealResult(dlg: Dialog) {
            dlg.findViewById<TextView>(ViewIds.tv_result).visibility = View.VISIBLE
        }

        fun open(
            context: AnimatedActivity,
            myPoint: Long,
            vid: String,
            title: String,
            data: VoteRankData,
            isEvent: Boolean = false,
            listener: (Boolean) -> Unit
        ) {
            // A balance of zero or less never opens the vote box: the user gets the prompt
            // instead, and the listener is not called on this path.
            if (myPoint < 1) {
                ImageConfirmDialog.openFocusWord(
                    context.mContext,
                    context.getDrawable(R.mipmap.img_surprise),
                    null,
                    context.getString(
                        R.string.msg_not_enough_point,
                        context.getString(R.string.point2),
                        context.getString(R.string.point2)
                    ),
                    arrayOf(context.getString(R.string.point2) + " " + context.getString(R.string.point)),
                    arrayOf(R.color.underline_red2),
                    context.getString(R.string.yes_move),
                    context.getString(R.string.no),
                    PointLackHandler
                )
                return
            }

            // The flag goes into a BooleanRef so that applyPointChange can flip it and every later
            // step in this dialog sees the change.
            val tutorial = PrefUtil.getBoolean("TUTORIAL_BUTTON_INCREASE")

            DialogManager.show(
                context,
                R.layout.dialog_vote_box,
                VoteDialogCallback(
                    title,
                    myPoint,
                    data,
                    BooleanRef().apply { element = tutorial },
                    context,
                    isEvent,
                    vid,
                    listener
                )
            )
        }

        /**
         * Runs after a successful vote. It fades out the vote box, fills and places the result
         * text, then slides the artist image before starting popEffect.
         */
        fun actionView(name: String, point: Long, dlg: Dialog) {
            val view: ImageView? = dlg.findViewById(ViewIds.iv_effect);
            val layoutImage: FrameLayout = dlg.findViewById(ViewIds.layout_image);
            val rootView: FrameLayout = dlg.findViewById(ViewIds.layout_root);
            val layoutList: CardView = dlg.findViewById(ViewIds.layout_vote_box);

            layoutList.animate().alpha(0f);

            // The result text sits below the root's centre by the image height. For example, with
            // a root 1200 px tall and an image 300 px tall, y becomes 900.
            dlg.findViewById<TextView>(ViewIds.tv_result).y =
                rootView.height / 2f + layoutImage.height

            dlg.findViewById<TextView>(ViewIds.tv_result).font("NotoSansKR-Medium-Hestia.otf")

            dlg.findViewById<TextView>(ViewIds.tv_result).text =
                String.format(
                    dlg.context.getString(R.string.msg_vote),
                    point.toComma()
                )

            // With the same sizes, the image moves down by 600 - 300 = 300 px, which puts it just
            // above the result text.
            layoutImage.animate()
                .translationY(rootView.height / 2f - layoutImage.height)
                .setInterpolator(OvershootInterpolator())
                .withEndAction {
                    // The !! throws if the layout has no iv_effect view.
                    popEffect(view!!, dlg)
                }
                .setDuration(600)
        }
    }

    class VoteDialogCallback(
        private val title: String,
        private val myPoint: Long,
        private val data: VoteRankData,
        private val tutorial: BooleanRef,
        private val context: AnimatedActivity,
        private val isEvent: Boolean,
        private val vid: String,
        private val listener: (Boolean) -> Unit
    ) : DialogManager.DialogListener {
        /**
         * Drives the repeat while a button is held, and is created in onCreatedView.
         */
        private var handler: Handler? = null

        /**
         * isFinished blocks a second submit after the first tap. isUpdate is set by the response
         * callback and passed to the listener.
         */
        var isFinished = false
        var isUpdate = false
        /**
         * point is the selected amount, pointWeight counts steps since the last press or release,
         * and pointAdd is the current step size.
         */
        private var point = 0L
        private var pointWeight = 0L
        private var pointAdd = 1L

        @SuppressLint("ClickableViewAccessibility", "UseCompatLoadingForDrawables")
        override fun onCreatedView(dlg: Dialog) {
            //TODO 0. 다이얼로그 속성 지정
            dlg.setCancelable(true)

            //TODO 1. 환경 초기화
            dlg.findViewById<TextView>(ViewIds.tv_title)?.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                33f
            )
            dlg.findViewById<TextView>(ViewIds.ed_point)
                ?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f)
            dlg.findViewById<TextView>(ViewIds.tv_desc).text = title

            //TODO 2. 폰트 지정
            dlg.findViewById<TextView>(ViewIds.tv_title).font("DoHyeon-Regular.ttf")
            dlg.findViewById<TextView>(ViewIds.ed_point).font("Sora-SemiBold.ttf")
            dlg.findViewById<TextView>(ViewIds.btn_ok_text).font("NotoSansKR-Bold-Hestia.otf")
            dlg.findViewById<TextView>(ViewIds.tv_desc).font("DoHyeon-Regular.ttf")

            //TODO 3. 강조 문자열 적용
            dlg.findViewById<TextView>(ViewIds.tv_top_point2).text = myPoint.toComma()
            dlg.findViewById<TextView>(ViewIds.tv_title).text = data.name

            dlg.findViewById<TextView>(ViewIds.tv_top_point1)
                .font("NotoSansKR-Regular-Hestia.otf")
            dlg.findViewById<TextView>(ViewIds.tv_top_point2).font("Sora-SemiBold.ttf")
            dlg.findViewById<TextView>(ViewIds.tv_top_cash)
                .font("NotoSansKR-Regular-Hestia.otf")

            dlg.findViewById<TextView>(ViewIds.tv_title).focusWord()
            dlg.findViewById<TextView>(ViewIds.tv_desc).focusWord(
                defaultColor = R.color.underline_yellow
            )

            dlg.findViewById<ImageView>(ViewIds.iv_image).intoArtist(data.pic, false)

            updatePointViews(myPoint, dlg)

            //TODO 4. 이벤트 할당 및 포인트 형식화
            handler = Handler(
                Looper.getMainLooper(),
                Handler.Callback { message: Message ->
                    applyPointChange(tutorial, context, this, myPoint, dlg, message.what)

                    handler?.sendEmptyMessageDelayed(message.what, 1L)
                    false
                }
            )
            // These locals are the same objects as the fields, and the release handlers pass them
            // to applyPointChange.
            val callback = this
            val tutorialRef = tutorial;
            val activity = context;
            val maxPoint = myPoint;

            dlg.findViewById<ImageView>(ViewIds.btn_up)
                .setOnTouchListener { view, motionEvent ->
                    when (motionEvent.action) {
                        // Resets the step size, shrinks the button and starts the repeat only
                        // after 200 ms, so a short tap adds no repeated steps.
                        MotionEvent.ACTION_DOWN -> {
                            pointAdd = 1L
                            pointWeight = 0L

                            view.scaleX = 0.9f
                            view.scaleY = 0.9f

                            handler?.sendEmptyMessageDelayed(10, 200L)
                        }

                        // Stops the repeat and applies one more step. Because pointWeight was just
                        // reset, that step is always 1. A tap therefore changes the amount by
                        // exactly 1, and a hold gives its repeated steps plus 1.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            pointAdd = 1L
                            pointWeight = 0L

                            view.scaleX = 1f
                            view.scaleY = 1f

                            handler?.removeMessages(10)

                            applyPointChange(tutorialRef, activity, callback, maxPoint, dlg, 10)
                        }
                    }

                    true
                }

            dlg.findViewById<ImageView>(ViewIds.btn_down)
                .setOnTouchListener { view, motionEvent ->
                    when (motionEvent.action) {
                        // Works like the up button, but uses what 20, which applyPointChange
                        // treats as a decrease.
                        MotionEvent.ACTION_DOWN -> {
                            pointAdd = 1L
                            pointWeight = 0L

                            view.scaleX = 0.9f
                            view.scaleY = 0.9f

                            handler?.sendEmptyMessageDelayed(20, 200L)
                        }

                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            pointAdd = 1L
                            pointWeight = 0L

                            view.scaleX = 1f
                            view.scaleY = 1f

                            handler?.removeMessages(20)

                            applyPointChange(tutorialRef, activity, callback, maxPoint, dlg, 20)
                        }
                    }

                    true
                }

            //TODO 5. 버튼 이벤트 바인딩
            dlg.findViewById<ImageView>(ViewIds.btn_cancel).setOnClickListener {
                dlg.cancel()
            }

            dlg.findViewById<LinearLayout>(ViewIds.btn_ok).setOnClickListener {
                // An amount below 1 is never sent: the point area shakes instead.
                if (point < 1) {
                    val shakeView = dlg.findViewById<LinearLayout>(ViewIds.layout_point)

                    AnimationHelper.makeShake(shakeView)
                } else {
                    if (isFinished) {
                        return@setOnClickListener;
                    }

                    // Set before the request goes out, so taps made while the request is pending
                    // are ignored.
                    isFinished = true

                    LoadingDialog.show(context)

                    // isEvent only chooses between the voteEvent and vote endpoints. Both send the
                    // same RequestVote and use the same response callback.
                    if (isEvent) {
                        ApiClient.with()?.voteEvent(
                            RequestVote(
                                data.code,
                                vid,
                                point
                            )
                        )?.enqueue(
                            VoteResponseCallback(
                                context,
                                this,
                                data,
                                dlg
                            )
                        )
                    } else {
                        ApiClient.with()?.vote(
                            RequestVote(
                                data.code,
                                vid,
                                point
                            )
                        )?.enqueue(
                            VoteResponseCallback(
                                context,
                                this,
                                data,
                                dlg
                            )
                        )
                    }
                }
            }
        }

        /**
         * Keeps the selected amount within 0 and the balance passed in as point, then shows the
         * amount and the remaining balance. For example, with a balance of 500, a selection of 520
         * becomes 500 and 0 remains, and a selection of -10 becomes 0 and 500 remains.
         */
        private fun updatePointViews(point: Long, dlg: Dialog) {
            if (this.point > point) {
                this.point = point
            } else if (this.point <= 0L) {
                this.point = 0L
            }

            dlg.findViewById<TextView>(ViewIds.ed_point).text = this.point.toComma()
            dlg.findViewById<TextView>(ViewIds.tv_top_point2).text = (point - this.point).toComma()
        }

        /**
         * Reports isUpdate, which is true only if a vote response arrived while this dialog was
         * open.
         */
        override fun onDestroyedView(dlg: Dialog) {
            listener(isUpdate)
        }

        companion object {
            /**
             * Applies one step for the what code: 10 increases the amount and any other value
             * decreases it. Clamping is left to updatePointViews.
             */
            private fun applyPointChange(
                tutorial: BooleanRef,
                context: AnimatedActivity,
                outer: VoteDialogCallback,
                myPoint: Long,
                dlg: Dialog,
                what: Int
            ) {
                // Shows the increase tip the first time a step happens, saves that it has been
                // seen, and sets the shared flag so it does not show again.
                if (!tutorial.element) {
                    tutorial.element = true

                    PrefUtil.write("TUTORIAL_BUTTON_INCREASE", true)
                    ToastManager.show(
                        context,
                        context.getString(R.string.msg_tutorial_increase),
                        Gravity.CENTER,
                        Toast.LENGTH_LONG
                    )
                }

                // The step grows as a hold goes on. Steps 1 to 100 add 1, steps 101 to 200 add 10,
                // 201 to 300 add 100, 301 to 400 add 1000, and later steps add 10000. Because of
                // the else-if order, each step raises pointAdd by at most one level. For example,
                // at step 201, pointAdd is already 10, so the first test fails and the second sets
                // 100.
                outer.pointWeight++
                if (outer.pointWeight > 100 && outer.pointAdd < 10) {
                    outer.pointAdd = 10
                } else if (outer.pointWeight > 200 && outer.pointAdd < 100) {
                    outer.pointAdd = 100
                } else if (outer.pointWeight > 300 && outer.pointAdd < 1000) {
                    outer.pointAdd = 1000
                } else if (outer.pointWeight > 400 && outer.pointAdd < 10000) {
                    outer.pointAdd = 10000
                }

                if (what == 10) {
                    outer.point += outer.pointAdd;
                } else {
                    outer.point -= outer.pointAdd;
                }

                outer.updatePointViews(myPoint, dlg)
            }
        }

        /**
         * Handles the vote reply: it hides the loader, marks the dialog as updated and then shows
         * either the result animation or the server's message.
         */
        class VoteResponseCallback(
            private val context: AnimatedActivity,
            private val outer: VoteDialogCallback,
            private val data: VoteRankData,
            private val dlg: Dialog
        ) : ApiCallback<ApiResponse>(context, false) {
            /**
             * Cancels the vote dialog when the user confirms the error message.
             */
            class DialogCancelListener(private val dlg: Dialog) : MessageBox.YesListener {
                override fun OnYes() {
                    dlg.cancel()
                }
            }

            override fun onResponse(isSuccess: Boolean, t: ApiResponse?, message: String?) {
                //TODO 1. 로딩 바 종료
                LoadingDialog.hide()

                //TODO 2. 업데이트 여부 기록
                outer.isUpdate = true

                //TODO 3. 응답 결과에 따른 출력
                if (isSuccess) {
                    // The animation shows the amount that was sent, read from outer.point.
                    actionView(data.name, outer.point, dlg)
                } else if (message != null) {
                    // DialogManager is reset before the error box opens, and closing that box
                    // cancels the vote dialog. A failure without a message shows nothing further.
                    DialogManager.reset()
                    MessageBox.openSingle(
                        context,
                        message,
                        DialogCancelListener(dlg)
                    )
                }
            }
        }
    }
}
