/*
 * Runs the Google Play in-app purchase of one product for the product passed in by open.
 * initActivity fills the price summary from the ItemProductData, connects a BillingClient, queries
 * the product's SkuDetails and launches the purchase flow. The store reports the outcome to
 * onPurchasesUpdated, which also handles setup failures. A completed purchase is sent through
 * PayloadCrypto.Enc to the server for validation, then consumed, then confirmed in a dialog. Every
 * result ends in a dialog or timer whose action finishes the activity, and billingClient is shared
 * by all these callbacks until onDestroy ends the connection.
 */
package com.dalnolin.mmt._frame.point.wrapper

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.widget.TextView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.loading.LoadingDialog
import app.dialog2.ImageConfirmDialog
import app.dialog2.MessageBox
import okhttp3.ResponseBody as ApiResponse
import com.dalnolin.mmt.R.id as ViewIds
import app.util.AsyncTimer
import app.util.focusWord
import app.util.font
import app.util.toComma
import app.util2.BundleUtils
import app.util2.PayloadCrypto
import app.util2.StringUtil
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.ItemProductData
import com.dalnolin.mmt.network.model.RequestPurchaseData

class GoogleBilling : AnimatedActivity(R.layout.activity_billing, AnimatedActivity.AnimationType.FADE), PurchasesUpdatedListener {

    companion object {

        /**
         * Starts this screen with the product as a parcelable extra, so any result comes back to
         * the caller's onActivityResult under RequestCodes.REQUEST.
         */
        fun open(context: AnimatedActivity, data: ItemProductData) {

            val intent = Intent(context, GoogleBilling::class.java)

            // With CLEAR_TOP, if this activity is already in the task, the activities above it are
            // closed and that instance gets the new intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(ExtraKeys.DATA, data)

            context.startActivityForResult(intent, RequestCodes.REQUEST)

        }

    }

    /**
     * Product being bought, read in initActivity and written back in onSaveInstanceState under the
     * same key.
     */
    var mData         : ItemProductData? = null

    /**
     * Bonus suffix for the completion message, empty when there is no bonus; set in initActivity
     * and read after consumption.
     */
    var mResultBonus  : String = ""

    /**
     * Store product id that is queried and must match the SkuDetails used to launch the flow.
     */
    var mPID          : String = ""

    /**
     * Assigned in initActivity; onDestroy and every purchase callback use it, so they depend on
     * initActivity having run.
     */
    lateinit var billingClient : BillingClient

    override fun initActivity(bundle: Bundle?) {

        // The non-null cast means the DATA parcelable has to be found, in the saved bundle or the
        // launch intent, when the activity starts.
        mData = BundleUtils.getParcelable(this, bundle, ExtraKeys.DATA) as ItemProductData

        mData?.pid?.let {

            mPID = it

        }

        // A missing or empty pid gives a single-button dialog whose OnYes finishes the activity.
        if (StringUtil.isEmpty(mPID)) {

            MessageBox.openSingle(
                context = mContext,
                msg = getString(R.string.error_purchase_init),
                listener = object: MessageBox.YesListener {
                override fun OnYes() {
                    mContext.finish()
                }
            })

        }

        // Typefaces are applied to each text view before the product values are filled in below.
        with(findViewById<TextView>(ViewIds.tv_name)) {

            font("NotoSansKR-Bold-Hestia.otf")

        }

        with(findViewById<TextView>(ViewIds.tv1)) {

            font("NotoSansKR-Regular-Hestia.otf")

        }

        with(findViewById<TextView>(ViewIds.tv2)) {

            font("NotoSansKR-Regular-Hestia.otf")

        }

        with(findViewById<TextView>(ViewIds.tv3)) {

            font("NotoSansKR-Regular-Hestia.otf")

        }

        with(findViewById<TextView>(ViewIds.tv_value)) {

            font("Sora-Medium.ttf")

        }

        with(findViewById<TextView>(ViewIds.tv_bonus)) {

            font("Sora-Medium.ttf")

        }

        with(findViewById<TextView>(ViewIds.tv_total)) {

            font("Sora-SemiBold.ttf")

        }

        mData?.let{

            // The event bonus wins when positive: ev_bonus 500 and bonus 300 gives 500, and
            // ev_bonus 0 and bonus 300 gives 300.
            val eventBonus = if (it.ev_bonus > 0) it.ev_bonus else it.bonus

            findViewById<TextView>(ViewIds.tv_name).text    = it.name

            findViewById<TextView>(ViewIds.tv_value).text   = toComma(it.value)

            findViewById<TextView>(ViewIds.tv_bonus).text   = "+ ${toComma(eventBonus)}"

            // For a bonus of 300 this becomes " + " then the toComma form of 300, a space, and the
            // cash string. For a bonus of 0 it stays empty, so the completion message adds
            // nothing.
            mResultBonus = if (eventBonus > 0) { " + ${toComma(eventBonus)} ${mContext.getString(R.string.cash)}" } else { "" }

            // The total is the base value plus the chosen bonus, e.g. value 10000 and bonus 300
            // show toComma(10300).
            findViewById<TextView>(ViewIds.tv_total).text   = toComma(it.value + eventBonus)

        }

        // Runs after the name text is set at the top of the mData block.
        with(findViewById<TextView>(ViewIds.tv_name)) {

            focusWord(
                color = R.color.underline_white
            )
        }

        // setListener(this) sends every purchase result, including the one from launchBillingFlow,
        // to onPurchasesUpdated. The library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()

        billingClient.startConnection(object: BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Setup must report OK and the client must be ready; a failed setup (no store to
                // bind) ends with the purchase error, as other billing errors do.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && billingClient.isReady) {

                    val skuDetailsParams = SkuDetailsParams.newBuilder()

                    // Asks for the single pid as a one-time in-app product.
                    skuDetailsParams.setSkusList(arrayListOf(mPID)).setType(BillingClient.SkuType.INAPP)

                    billingClient.querySkuDetailsAsync(skuDetailsParams.build()) { billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>? ->

                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {

                            // Only a detail whose sku equals mPID launches the flow; if none
                            // matches, nothing is launched and no dialog opens.
                            skuDetailsList.filter { it.sku == mPID }.firstOrNull()?.let {

                                val flowParams = BillingFlowParams.newBuilder().setSkuDetails(it).build()
                                // The flow's result arrives later in onPurchasesUpdated, not here.
                                billingClient.launchBillingFlow(mContext, flowParams)

                            }

                        } else {

                            // The error text is the purchase-error string followed by the numeric
                            // response code.
                            MessageBox.open(
                                context = mContext,
                                msg = SpannableString(getString(R.string.error_erorr_purchase) + billingResult.responseCode),
                                yes = getString(R.string.ok),
                                no = null,
                                twoButton = false,
                                bDialogCancel = false,
                                listener = MessageBox().getListener(object : MessageBox.YesListener {
                                    override fun OnYes() {
                                        finish()
                                    }
                                })
                            )

                        }
                    }
                } else if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    // Passes the failed setup result with a null list, so the response code alone
                    // selects the branch in onPurchasesUpdated (usually the final else dialog).
                    onPurchasesUpdated(billingResult, null)
                }
            }
            override fun onBillingServiceDisconnected() {
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()

        // Ends the connection made in initActivity so the client is released with the activity.
        billingClient.endConnection()

    }

    /**
     * Handles results from the purchase flow and from failed setup. It branches on the response
     * code: OK validates and consumes, USER_CANCELED closes, ITEM_ALREADY_OWNED consumes an owned
     * record, and all other codes show an error.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?)
    {
        when(billingResult.responseCode)
        {
            BillingClient.BillingResponseCode.OK ->
            {
                list?.let {

                    // Only the first purchase of the update is handled
                    val purchase = it.first { true }

                    // Purchases in any other state, such as pending, get no handling and no
                    // dialog.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

                        // The loading dialog stays up across the server call and the consume call;
                        // each path after this hides it.
                        LoadingDialog.show(mContext, 0L)

                        // The purchase's raw JSON goes through PayloadCrypto.Enc before it is sent
                        // to the server.
                        val payload = PayloadCrypto.Enc(purchase.originalJson)

                        // The server request pairs the encoded payload with the product's _id.
                        ApiClient.with()?.validatedPlayStorePayment(RequestPurchaseData(payload, mData?._id))?.enqueue(
                            object : ApiCallback<ApiResponse>(mContext, false) {
                                override fun onResponse(success: Boolean, response: ApiResponse?, message: String?) {
                                    if (success) {
                                        // Consumption happens only after the server accepts the
                                        // purchase, so an unvalidated purchase stays unconsumed.
                                        billingClient.consumeAsync(

                                            ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()

                                        ) { billingResult2: BillingResult, billingToken: String ->

                                            LoadingDialog.hide()

                                            // A failed consume after a successful validation still
                                            // shows the error dialog with the consume response
                                            // code.
                                            if (billingResult2.responseCode == BillingClient.BillingResponseCode.OK) {

                                                // Success dialog: the message is formatted with the
                                                // product name and mResultBonus, and closing it
                                                // finishes the activity.
                                                ImageConfirmDialog.open(
                                                    context = mContext,
                                                    res = getDrawable(R.mipmap.img_fireworks),
                                                    title = null,
                                                    msg = mContext.getString(R.string.msg_puchase_complete, mData?.name, mResultBonus),
                                                    ok = getString(R.string.ok),
                                                    listener = { finish() })

                                            } else {

                                                MessageBox.open(
                                                    context = mContext,
                                                    msg = SpannableString(getString(R.string.error_erorr_purchase) + billingResult2.responseCode),
                                                    yes = getString(R.string.ok),
                                                    no = null,
                                                    twoButton = false,
                                                    bDialogCancel = false,
                                                    listener = MessageBox().getListener(object: MessageBox.YesListener {
                                                        override fun OnYes() {
                                                            finish()
                                                        }
                                                    })
                                                )

                                            }

                                        }
                                    } else {

                                        // The server rejected the purchase or the call failed, so
                                        // the purchase is left unconsumed.
                                        LoadingDialog.hide()

                                        MessageBox.open(
                                            context = mContext,
                                            msg = SpannableString(getString(R.string.error_erorr_purchase) + billingResult.responseCode),
                                            yes = getString(R.string.ok),
                                            no = null,
                                            twoButton = false,
                                            bDialogCancel = false,
                                            listener = MessageBox().getListener(object: MessageBox.YesListener {
                                                override fun OnYes() {
                                                    finish()
                                                }
                                            })
                                        )

                                    }
                                }
                            })
                    }
                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {

                // Finishing is deferred through AsyncTimer rather than done at once inside the
                // billing callback.
                AsyncTimer(150L) {

                    this.finish()

                }

            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {

                // Consume the last owned purchase so the item can be bought again
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { billingResult, historyRecordList ->

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !historyRecordList.isNullOrEmpty())
                    {
                        historyRecordList.firstOrNull()?.let {

                            // The consume outcome is not checked; the retry message is shown
                            // whether or not it succeeds.
                            billingClient.consumeAsync(

                                ConsumeParams.newBuilder().setPurchaseToken(it.purchaseToken).build()) { billingResult2: BillingResult, billingToken: String ->

                                AsyncTimer {

                                    // Shown through AsyncTimer, and its OK button finishes the
                                    // activity so the user starts the purchase again.
                                    MessageBox.open(
                                        context = mContext,
                                        msg = SpannableString(getString(R.string.error_purchase_retry)),
                                        yes = getString(R.string.ok),
                                        no = null,
                                        twoButton = false,
                                        bDialogCancel = false,
                                        listener = MessageBox().getListener(object: MessageBox.YesListener {
                                            override fun OnYes() {
                                                finish()
                                            }
                                        }))

                                }

                            }

                        }
                    }
                }

            }

            else ->
                MessageBox.open(
                    context = mContext,
                    msg = SpannableString(getString(R.string.error_purchase_init) + " error code : ${billingResult.responseCode}"),
                    yes = getString(R.string.ok),
                    no = null,
                    twoButton = false,
                    bDialogCancel = false,
                    listener = MessageBox().getListener(object: MessageBox.YesListener {
                        // Codes with no branch of their own show the init-error text plus the raw
                        // code; OK finishes the activity.
                        override fun OnYes() {
                            finish()
                        }
                    })
                )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)

        // Saves the product so that after a restart initActivity can read it back through
        // BundleUtils.getParcelable with the same key.
        outState.putParcelable(ExtraKeys.DATA, mData)

    }

}
