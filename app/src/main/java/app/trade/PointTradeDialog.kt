/*
 * Shows a dialog for trading a balance of cash or point2 into point1 or point2 at a fixed ratio,
 * and sends the chosen amount to the server. open picks the source balance from the trade type,
 * stops with a notice when it is below 1, and otherwise hands a TradeDialogListener to
 * DialogManager. The listener keeps the chosen amount in its own fields. The up and down buttons
 * change it through a main-looper Handler and the private adjustPoint and updateExchangeText
 * helpers, which also refresh the displayed values. The OK button enqueues a trade request, and
 * onDestroyedView tells the caller whether any reply arrived.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.dialog.DialogManager
import app.dialog.ToastManager
import app.dialog2.ImageConfirmDialog
import app.dialog2.MessageBox
import app.loading.LoadingDialog
import app.model.TradeType
import okhttp3.ResponseBody as ApiResponse
import com.dalnolin.mmt.R.id as ViewIds
import app.session.UserSession
import app.util.focusWord
import app.util.font
import app.util.toComma
import app.util2.AnimationHelper
import app.util2.PrefUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.ItemTradeData
import com.dalnolin.mmt.network.model.RequestTradePoint

class PointTradeDialog {

    companion object {

        fun open(context: AnimatedActivity, obj: ItemTradeData, listener: (Boolean) -> Unit) {
            val user = UserSession.get()
            // Units of the target currency received per unit of the source balance;
            // updateExchangeText multiplies the chosen amount by it.
            val ratio = obj.ratio.toLong()
            var myPoint = user.cash
            var msgNoPoint = context.getString(R.string.msg_not_enough_point_cash)
            var pointName = context.getString(R.string.cash)
            // Only POINT2_T_POINT1 spends point2; every other type spends cash, and the
            // low-balance message and name follow the same choice.
            if (obj.type == TradeType.POINT2_T_POINT1.ordinal) {
                myPoint = user.point2
                msgNoPoint = context.getString(R.string.msg_not_enough_point_point2)
                pointName = context.getString(R.string.point2)
            }

            // With a balance below 1 nothing can be traded, so a notice is shown and no trade
            // dialog opens.
            if (myPoint < 1) {
                ImageConfirmDialog.openFocusWord(
                    context,
                    context.getDrawable(R.mipmap.img_surprise),
                    null,
                    msgNoPoint,
                    "${pointName} ${context.getString(R.string.point)}",
                    R.color.underline_red2,
                    context.getString(R.string.ok)
                )
                return
            }


            // The tutorial toast in adjustPoint appears only while this preference reads false.
            var tutorial = false
            if (PrefUtil.getBoolean("TUTORIAL_BUTTON_INCREASE")) {
                tutorial = true
            }

            // The balance and ratio are captured once here; they are not re-read from UserSession
            // while the dialog is open.
            DialogManager.show(context,R.layout.dialog_trade_box, TradeDialogListener(myPoint,obj,context, ratio,tutorial,listener ))
        }


        /**
         * Builds the trade view, holds the chosen amount and its button-repeat state, and sends
         * the trade; myPoint and ratio come from open.
         */
        private class TradeDialogListener(
            private val myPoint:Long,
            private val obj:ItemTradeData,
            private val context: AnimatedActivity,
            private val ratio:Long,
            var tutorial:Boolean,
            private val listener: (Boolean) -> Unit
            ): DialogManager.DialogListener {

            /**
             * Chosen amount of the source balance, kept between 0 and myPoint by
             * updateExchangeText.
             */
            private var point:Long = 0
            /**
             * Step added or removed per adjustment while a button is held; reset to 1 on every
             * press and release.
             */
            private var point_add:Long = 1
            /**
             * Counts adjustments since the last press or release and drives the step growth in
             * adjustPoint.
             */
            private var point_weight:Long = 0
            /**
             * Guards the OK button against sending a second request.
             */
            var isFinished = false
            /**
             * Set by TradeResponseCallback on any reply and passed to the caller when the view is
             * destroyed.
             */
            var isUpdate = false
            /**
             * Formatted amount the user receives, recomputed on every update and shown in the
             * result dialog.
             */
            var exchanged = ""

            /**
             * Created in onCreatedView on the main looper; carries what 10 for up and 20 for down.
             */
            private var mHandler: Handler? = null

            @SuppressLint("ClickableViewAccessibility", "UseCompatLoadingForDrawables")
            override fun onCreatedView(dlg: Dialog) {
                dlg.setCancelable(true)

                // Sizes are set in dp, so the system font scale does not change them.
                dlg.findViewById<TextView?>(ViewIds.tv_title)?.let { titleView ->
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 33f)
                }

                dlg.findViewById<TextView?>(ViewIds.ed_point)?.let {pointView ->  
                    pointView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f)
                }

                dlg.findViewById<TextView>(ViewIds.tv_title).font("DoHyeon-Regular.ttf")
                dlg.findViewById<TextView>(ViewIds.ed_point).font("Sora-SemiBold.ttf")
                dlg.findViewById<TextView>(ViewIds.btn_ok_text).font("NotoSansKR-Bold-Hestia.otf")

                dlg.findViewById<TextView>(ViewIds.tv_desc).font("DoHyeon-Regular.ttf")
                dlg.findViewById<TextView>(ViewIds.tv_desc2).font("NotoSansKR-Light-Hestia.otf")

                dlg.findViewById<TextView>(ViewIds.tv_top_point1).font("NotoSansKR-Regular-Hestia.otf")
                dlg.findViewById<TextView>(ViewIds.tv_top_point2).font("Sora-SemiBold.ttf")

                dlg.findViewById<TextView>(ViewIds.tv_top_cash).font("NotoSansKR-Regular-Hestia.otf")

                dlg.findViewById<TextView>(ViewIds.tv_top_point2).text = myPoint.toComma()

                var pointName = ""
                var title = ""
                // The type chooses the target currency, title, ratio text, coin images and the
                // source label in tv_top_point1, which reads point2 only for POINT2_T_POINT1 and
                // cash otherwise, matching the balance open chose.
                if (obj.type == TradeType.CASH_T_POINT1.ordinal) {
                    pointName = context.getString(R.string.point1)
                    title = context.getString(R.string.point1) + " " + context.getString(R.string.title_point_purchase1)
                    dlg.findViewById<TextView>(ViewIds.tv_top_point1).text = context.getString(R.string.cash)
                    dlg.findViewById<TextView>(ViewIds.tv_title).text = title
                    dlg.findViewById<TextView>(ViewIds.tv_desc).text = context.getString(R.string.point1_trade,ratio)
                    dlg.findViewById<ImageView>(ViewIds.iv_point).setImageResource(R.mipmap.img_clap_coin)
                    dlg.findViewById<TextView>(ViewIds.tv_title).focusWord()

                    dlg.findViewById<TextView>(ViewIds.tv_desc2).text = context.getString(R.string.point1_trade_desc)
                    dlg.findViewById<ImageView>(ViewIds.iv_trade_point).setImageResource(R.mipmap.img_star_coin)
                }
                else if (obj.type == TradeType.CASH_T_POINT2.ordinal) {
                    pointName = context.getString(R.string.point2)
                    title = context.getString(R.string.point2) + " " + context.getString(R.string.title_point_purchase1)
                    dlg.findViewById<TextView>(ViewIds.tv_title).text = title
                    dlg.findViewById<TextView>(ViewIds.tv_desc).text = context.getString(R.string.point2_trade,ratio)
                    dlg.findViewById<TextView>(ViewIds.tv_top_point1).text = context.getString(R.string.cash)
                    dlg.findViewById<TextView>(ViewIds.tv_title).focusWord(color = R.color.underline_red)
                    dlg.findViewById<ImageView>(ViewIds.iv_point).setImageResource(R.mipmap.img_heart_coin)

                    dlg.findViewById<TextView>(ViewIds.tv_desc2).text = context.getString(R.string.point2_trade_desc)
                    dlg.findViewById<ImageView>(ViewIds.iv_trade_point).setImageResource(R.mipmap.img_star_coin)

                }
                else if (obj.type == TradeType.POINT2_T_POINT1.ordinal) {
                    pointName = context.getString(R.string.point1)
                    title = context.getString(R.string.point1) + " " + context.getString(R.string.title_point_purchase1)
                    dlg.findViewById<TextView>(ViewIds.tv_title).text = title
                    dlg.findViewById<TextView>(ViewIds.tv_desc).text = context.getString(R.string.point3_trade,ratio)
                    dlg.findViewById<TextView>(ViewIds.tv_top_point1).text = context.getString(R.string.point2)
                    dlg.findViewById<ImageView>(ViewIds.iv_point).setImageResource(R.mipmap.img_clap_coin)
                    dlg.findViewById<TextView>(ViewIds.tv_title).focusWord()

                    dlg.findViewById<TextView>(ViewIds.tv_desc2).text = context.getString(R.string.point3_trade_desc)
                    dlg.findViewById<ImageView>(ViewIds.iv_trade_point).setImageResource(R.mipmap.img_heart_coin)
                }
                else {
                    // Any other trade type stops setup with an exception, so open must be called
                    // with one of the three handled types.
                    throw java.lang.IllegalArgumentException("error")
                }

                dlg.findViewById<TextView>(ViewIds.tv_desc).focusWord(color = R.color.underline_yellow)

                // Sets the starting display: with the amount at 0, ed_point shows 0 and
                // tv_top_point2 the full balance.
                updateExchangeText(this,myPoint,ratio,dlg)

                // While a button is held, the message re-posts itself to keep adjusting the amount
                mHandler = Handler(
                    Looper.getMainLooper(),
                    object : Handler.Callback {
                        override fun handleMessage(msg: Message): Boolean {
                            adjustPoint(tutorial,context, this@TradeDialogListener,myPoint,ratio,dlg,msg.what)

                            // Re-posting after 1 ms keeps the held button repeating about as fast
                            // as the main looper allows; only removeMessages on release stops the
                            // loop.
                            mHandler?.sendEmptyMessageDelayed(msg.what, 1)

                            return false
                        }
                    }
                )

                dlg.findViewById<ImageView>(ViewIds.btn_up).setOnTouchListener { view: View?, motionEvent: MotionEvent ->
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {
                            point_add = 1
                            point_weight = 0
                            view?.scaleX = 0.9f
                            view?.scaleY = 0.9f
                            // The first step waits 200 ms, so a tap released sooner is handled
                            // only by the single adjustPoint call on release, while a longer hold
                            // starts the repeating loop.
                            mHandler?.sendEmptyMessageDelayed(10, 200)
                        }
                        MotionEvent.ACTION_CANCEL,MotionEvent.ACTION_UP -> {
                            point_add = 1
                            point_weight = 0
                            view?.scaleX = 1f
                            view?.scaleY = 1f
                            mHandler?.removeMessages(10)
                            // point_add and point_weight are reset just before, so this final call
                            // always moves the amount by exactly 1: for a quick tap that is the
                            // whole change, after a hold it adds one more step.
                            adjustPoint(tutorial,context, this,myPoint,ratio,dlg,10)
                        }
                    }
                    true
                }

                // Mirrors btn_up with what 20, which adjustPoint treats as a decrease.
                dlg.findViewById<ImageView>(ViewIds.btn_down).setOnTouchListener { view: View?, motionEvent: MotionEvent ->
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {
                            point_add = 1
                            point_weight = 0
                            view?.scaleX = 0.9f
                            view?.scaleY = 0.9f
                            mHandler?.sendEmptyMessageDelayed(20, 200)
                        }
                        MotionEvent.ACTION_CANCEL,MotionEvent.ACTION_UP -> {
                            point_add = 1
                            point_weight = 0
                            view?.scaleX = 1f
                            view?.scaleY = 1f
                            mHandler?.removeMessages(20)
                            adjustPoint(tutorial,context, this,myPoint,ratio,dlg,20)
                        }
                    }
                    true
                }

                dlg.findViewById<ImageView>(ViewIds.btn_cancel).setOnClickListener { dlg.cancel() }

                // Copied into vals so the click handler and the response callback get the names
                // chosen above.
                val pointString = pointName
                val titleString = title
                dlg.findViewById<LinearLayout>(ViewIds.btn_ok).setOnClickListener {
                    // An amount of 0 is never sent; the amount row shakes instead.
                    if (point < 1 ) {
                        val layoutPoint = dlg.findViewById<LinearLayout>(ViewIds.layout_point)
                        AnimationHelper.makeShake(layoutPoint)
                        return@setOnClickListener
                    }
                    // Set before the request is sent so that repeated taps cannot submit the same
                    // trade twice. It is cleared here only when the request cannot be created.
                    if (isFinished) {
                        return@setOnClickListener
                    }
                    isFinished = true

                    LoadingDialog.show(context)

                    // If no client or call can be made, the loading overlay is hidden and
                    // isFinished cleared, so the user can tap again.
                    val apiService = ApiClient.with()?:run { LoadingDialog.hide(); isFinished = false; return@setOnClickListener }
                    val call = apiService.requestTradePoint(RequestTradePoint(obj.type,point) )?:run { LoadingDialog.hide(); isFinished = false; return@setOnClickListener }

                    // TradeResponseCallback reads exchanged from this listener when the reply
                    // comes and keeps the dialog so it can close it.
                    call.enqueue(TradeResponseCallback(context,this, pointString,titleString, dlg,listener))
                }
            }

            /**
             * Handles the trade reply: hides the loading overlay, marks the listener as updated,
             * and either shows the result and closes the dialog or shows the server's message.
             */
            private class TradeResponseCallback(
                private val hostContext: AnimatedActivity,
                private val tradeListener: TradeDialogListener,
                private val pointName: String,
                private val titleText: String,
                private val dialog: Dialog,
                private val listener: (Boolean) -> Unit):
                ApiCallback<ApiResponse>(hostContext,false) {

                override fun onResponse(success: Boolean, response: ApiResponse?, message: String?    ) {
                    LoadingDialog.hide()
                    // isUpdate is set for any reply, success or not, and isFinished is not
                    // cleared, so after a reply further OK taps are ignored.
                    tradeListener.isUpdate = true

                    if (success) {
                        // The phrase highlighted in the result message, built from the target
                        // currency name and the received amount.
                        val pointValue = pointName + " " + tradeListener.exchanged + hostContext.getString(R.string.point)
                        ImageConfirmDialog.openFocusWord(
                            hostContext,
                            hostContext.getDrawable(R.mipmap.img_fireworks),
                            titleText,
                            String.format(hostContext.getString(R.string.msg_trade_result),pointName,tradeListener.exchanged),
                            arrayOf(pointValue),
                            arrayOf(R.color.underline_red2)
                        ) { yes ->
                            dialog.cancel()
                            // The trade dialog is cancelled before the caller's listener receives
                            // the answer from the confirmation dialog.
                            listener(yes)
                        }
                    }
                    else {
                        // A failure without a message shows nothing and leaves the dialog open;
                        // with a message, DialogManager.reset runs first and the dialog closes
                        // once the box is confirmed.
                        message?.let {
                            DialogManager.reset()
                            MessageBox.openSingle(hostContext,message,object :MessageBox.YesListener {
                                override fun OnYes() {
                                    dialog.cancel()
                                }
                            })
                        }
                    }
                }
            }


            /**
             * Tells the caller, through isUpdate, whether a server reply arrived while the dialog
             * was open.
             */
            override fun onDestroyedView(dlg: Dialog) {
                listener(isUpdate)
            }
            private companion object {

                // what == 10 raises the amount, anything else lowers it; the step grows the longer the button is held
                private fun adjustPoint(tutorial:Boolean,context: AnimatedActivity, a1:TradeDialogListener, myPoint:Long,ratio:Long,dlg:Dialog,what:Int) {
                    // Callers pass the listener's own tutorial property, so once it is set here
                    // the toast and preference write happen only on the first adjustment in this
                    // dialog.
                    if (!tutorial) {
                        a1.tutorial = true
                        PrefUtil.write("TUTORIAL_BUTTON_INCREASE",true)
                        ToastManager.show(context,context.getString(R.string.msg_tutorial_increase), Gravity.CENTER, 1)
                    }

                    // The when runs only its first matching branch, so the step climbs one level
                    // at a time: 1 for calls 1 to 100, 10 from the 101st, 100 from the 201st, 1000
                    // from the 301st and 10000 from the 401st.
                    a1.point_weight++
                    when {
                        a1.point_weight > 100 && a1.point_add < 10 -> a1.point_add = 10
                        a1.point_weight > 200 && a1.point_add < 100 -> a1.point_add = 100
                        a1.point_weight > 300 && a1.point_add < 1000 -> a1.point_add = 1000
                        a1.point_weight > 400 && a1.point_add < 10000 -> a1.point_add = 10000
                    }

                    // Any what other than 10, including btn_down's 20, subtracts; the result may
                    // leave the valid range until updateExchangeText clamps it.
                    if (what == 10)
                        a1.point += a1.point_add
                    else
                        a1.point -= a1.point_add

                    updateExchangeText(a1,myPoint,ratio,dlg)
                }

                private fun updateExchangeText(a1:TradeDialogListener, myPoint:Long,ratio:Long,dlg:Dialog) {
                    // Clamps the amount to 0..myPoint, so a large step stops at the balance: with
                    // myPoint 1500, point 1200 and step 1000 the sum 2200 is cut back to 1500.
                    if (a1.point > myPoint)
                        a1.point = myPoint
                    else if (a1.point <=0) {
                        a1.point = 0
                    }

                    // The received amount in toComma form: ratio 10 and point 30 give 300.
                    a1.exchanged = (a1.point * ratio).toComma()

                    dlg.findViewById<TextView>(ViewIds.ed_point).text = a1.exchanged

                    // The top counter shows the balance left after the trade, for example 500 - 30
                    // = 470.
                    val myTradeValuePoint = (myPoint - a1.point).toComma()

                    dlg.findViewById<TextView>(ViewIds.tv_top_point2).text = myTradeValuePoint
                }
            }
        }
    }
}
