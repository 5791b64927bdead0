/*
 * Runs AdMob reward flows. The two request functions first ask the backend to validate a reward
 * id, and only on success initialise the Mobile Ads SDK and load a rewarded or
 * rewarded-interstitial ad; the roulette function skips validation. A BooleanRef created per
 * request is shared between the earned-reward listener and the full-screen callback, so that on
 * dismissal the code knows whether the reward was earned before it claims it from the backend.
 * Rewarded-flow failures, roulette failures and show failures go to
 * requestFailedLoadAdInterstitial, which tries a plain interstitial and reports a Boolean that
 * decides whether the reward is still granted. Paths end by hiding the loading dialog opened at
 * the start and passing the outcome to the caller's listener.
 */
package ads

import androidx.appcompat.app.AppCompatActivity
import app.api.ApiCallback
import app.api.ApiClient
import app.dialog2.MessageBox
import app.loading.LoadingDialog
import okhttp3.ResponseBody as ApiResponse
import app.util2.DebugLog
import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.RequestRewardData
import com.dalnolin.mmt.network.model.RequestSingleData
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlin.jvm.internal.Ref.BooleanRef

/**
 * Utility that orchestrates AdMob rewarded and rewarded-interstitial flows.
 * Encapsulates loading, UI feedback, and server-side reward validation.
 */
object RewardAdManager {

    /**
     * Executes the remote reward validation and, if it succeeds, displays a rewarded ad.
     *
     * @param mContext host activity for context or UI affordances
     * @param _id reward identifier sent to the backend
     * @param key AdMob ad unit key
     * @param pass indicates whether a failed fallback ad should still grant the reward
     * @param listener callback invoked with the reward completion status
     */
    fun requestRewardAds(mContext: AppCompatActivity, _id: String, key: String, pass: Boolean, listener: (Boolean) -> Unit) {
        // The loading dialog is not opened for a finishing activity, but the later paths still
        // call LoadingDialog.hide either way.
        if (!mContext.isFinishing) {
            LoadingDialog.show(mContext, 0)
        }
        // A holder is used instead of a local var so that callbacks created later can set the flag
        // and others can read it. It starts false, so a dismissal without an earned-reward event
        // reports false.
        val mRewardedComplete = BooleanRef().apply { element = false }

        // Validation runs before any ad work. On a failed response, RewardedRequestCallback hides
        // the loading dialog and reports false without initialising the SDK.
        val call = ApiClient.with()?.validateRequestReward(RequestSingleData(_id))
        // The empty object body subclasses the open callback without overriding anything, so its
        // behaviour is exactly that of RewardedRequestCallback.
        call?.enqueue(object : RewardedRequestCallback(mContext, key, mRewardedComplete, _id, listener, pass) {
        })
    }

    /**
     * Variant of [requestRewardAds] that displays a rewarded-interstitial ad after the
     * server-side validation.
     */
    fun requestRewardInterstitialAds(
        mContext: AppCompatActivity,
        _id: String,
        key: String,
        pass: Boolean,
        listener: (Boolean) -> Unit
    ) {
        if (!mContext.isFinishing) {
            LoadingDialog.show(mContext, 0)
        }
        val mRewardedComplete = BooleanRef().apply { element = false }

        // Uses the same validation endpoint as requestRewardAds; only the ad format loaded after
        // success differs.
        val call = ApiClient.with()?.validateRequestReward(RequestSingleData(_id))
        // This constructor takes pass before listener and the id last, unlike
        // RewardedRequestCallback, so the positional order matters.
        call?.enqueue(
            RewardedInterstitialRequestCallback(
                mContext,
                key,
                pass,
                listener,
                mRewardedComplete,
                _id
            )
        )
    }

    /**
     * Loads the rewarded-interstitial ad directly, without server-side validation, once the
     * Mobile Ads SDK has initialised.
     */
    fun requestRouletteInterstitialAds(mContext: AppCompatActivity, key: String, pass: Boolean, listener: (Boolean) -> Unit) {
        if (!mContext.isFinishing) {
            LoadingDialog.show(mContext, 0)
        }
        // Loading starts inside initialize's completion callback, so no ad request goes out before
        // the SDK reports its status. The status is forwarded but not read.
        MobileAds.initialize(mContext) {
            loadRewardedInterstitial(mContext, key, pass, listener, it)
        }
    }

    /**
     * Helper that loads and shows the rewarded-interstitial ad for the roulette flow.
     */
    private fun loadRewardedInterstitial(
        mContext: AppCompatActivity,
        key: String,
        pass: Boolean,
        listener: (Boolean) -> Unit,
        status: InitializationStatus
    ) {
        val adRequest = AdRequest.Builder().build()

        // A new callback is built for every load, so its reward flag starts false on every
        // roulette call.
        RewardedInterstitialAd.load(mContext, key, adRequest, RewardedInterstitialLoadCallback(mContext, pass, listener))
    }

    /**
     * Logs the ad error and falls back to a plain interstitial ad; if that cannot be loaded
     * either, an error prompt is shown unless [pass] is set.
     */
    fun requestFailedLoadAdInterstitial(
        mContext: AppCompatActivity,
        pass: Boolean,
        e: AdError?,
        listener: (Boolean) -> Unit
    ) {
        // When the caller had no error object, e is null and each of these four logs prints
        // "null".
        DebugLog("error cause : " + e?.cause)
        DebugLog("error code : " + e?.code)
        DebugLog("error message : " + e?.message)
        DebugLog("error domain : " + e?.domain)
        val adRequest = AdRequest.Builder().build()

        // The fallback always uses the interstitial unit from the app's resources, not the key the
        // caller passed in.
        InterstitialAd.load(
            mContext,
            mContext.getString(R.string.admob_interstial),
            adRequest,
            InterstitialLoadCallback(mContext, listener, pass, e)
        )
    }

    /**
     * Reports to listener true when the fallback ad is closed or fails to show, and also when
     * loading fails with pass set. It reports false only after the user confirms the error dialog.
     */
    private class InterstitialLoadCallback(
        private val mContext: AppCompatActivity,
        private val listener: (Boolean) -> Unit,
        private val pass: Boolean,
        private val adError: AdError?
    ) : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            // Without pass, the listener call waits until the user presses yes. The message shows
            // the code of the error that led to the fallback, not the fallback's own load error.
            if (!pass) {
                mContext.runOnUiThread { showErrorDialog(mContext, adError, listener) }
            } else {
                mContext.runOnUiThread { hideLoading() }
                // The hide is posted to the UI thread, while listener runs at once on the current
                // thread, so it may run before the dialog is gone.
                listener(true)
            }
        }

        override fun onAdLoaded(interstialAd: InterstitialAd) {
            super.onAdLoaded(interstialAd)
            // The callback is attached before show so that both dismissal and a failure to display
            // reach the listener.
            interstialAd.fullScreenContentCallback = InterstitialDismissCallback(listener)
            interstialAd.show(mContext)
        }

        companion object {
            /**
             * Hides loading first, then opens a single-button box titled ADMOB. For an error with
             * code 3 the text is the error_ad_load string, a newline and "Error code : 3"; for a
             * null error it ends in "Error code : null".
             */
            private fun showErrorDialog(
                mContext: AppCompatActivity,
                e: AdError?,
                listener: (Boolean) -> Unit
            ) {
                hideLoading()
                MessageBox.openSingleFragment(
                    mContext, "ADMOB", mContext.getString(R.string.error_ad_load) + "\nError code : ${e?.code}",
                    object : MessageBox.YesListener {
                        override fun OnYes() {
                            listener(false)
                        }
                    })
            }

            private fun hideLoading() {
                LoadingDialog.hide()
            }
        }

        /**
         * A plain interstitial raises no earned-reward event, so closing it and failing to show it
         * both count as success for the caller.
         */
        class InterstitialDismissCallback(private val listener: (Boolean) -> Unit) : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
            }

            override fun onAdFailedToShowFullScreenContent(e: AdError?) {

                listener(true)
            }

            override fun onAdDismissedFullScreenContent() {
                listener(true)
            }

        }

    }

    /**
     * Handles the validation response for requestRewardAds. The flag, id and pass are passed on
     * unchanged to ad loading and to the claim callbacks.
     */
    private open class RewardedRequestCallback(
        private val mContext: AppCompatActivity,
        private val key: String,
        private val mRewardedComplete: BooleanRef,
        private val _id: String,
        private val listener: (Boolean) -> Unit,
        private val pass: Boolean
    ) : ApiCallback<ApiResponse?>(mContext, true) {
        override fun onResponse(success: Boolean, data: ApiResponse?, message: String?) {
            if (success) {
                MobileAds.initialize(mContext) {
                    loadRewardedAd(mContext, key, mRewardedComplete, _id, listener, pass, it)
                }
            } else {
                mContext.runOnUiThread { dismissWithFailure(listener) }
            }
        }

        companion object {
            private fun loadRewardedAd(
                mContext: AppCompatActivity,
                key: String,
                mRewardedComplete: BooleanRef,
                _id: String,
                listener: (Boolean) -> Unit,
                pass: Boolean,
                initStatus: InitializationStatus
            ) {
                val request = AdRequest.Builder().build()

                // A load failure goes to the interstitial fallback. A loaded ad gets its
                // full-screen callback before it is shown.
                RewardedAd.load(mContext, key, request, object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // When the fallback reports true (shown, or pass set), the flag is set and
                        // a claim is sent with false as its third argument. When it reports false,
                        // loading is hidden and false is reported without a claim.
                        requestFailedLoadAdInterstitial(mContext, pass, adError) {
                            if (!it) {
                                mContext.runOnUiThread { hideLoading() }
                                listener(false)
                                return@requestFailedLoadAdInterstitial
                            }
                            mRewardedComplete.element = true
                            ApiClient.with()?.requestReward(
                                RequestRewardData(
                                    _id,
                                    null,
                                    false
                                )
                            )
                                ?.enqueue(object : ApiCallback<RequestSingleData?>(mContext, true) {
                                    override fun onResponse(
                                        success: Boolean,
                                        data: RequestSingleData?,
                                        message: String?
                                    ) {
                                        // The listener gets the claim call's success, so a
                                        // rejected claim reports false even after an ad was shown.
                                        mContext.runOnUiThread { hideLoading() }
                                        listener(success)
                                    }
                                })
                        }
                    }

                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        rewardedAd.fullScreenContentCallback =
                            RewardFullScreenCallback(
                                mRewardedComplete,
                                _id,
                                mContext,
                                listener,
                                pass
                            )

                        // The earned-reward listener only sets the shared flag. The backend claim
                        // waits for the dismissal callback, which reads that flag.
                        rewardedAd.show(
                            mContext,
                            OnUserEarnedRewardListener { mRewardedComplete.element = true })
                    }
                })
            }

            /**
             * Callers post this to the UI thread; it hides the spinner and then reports false.
             */
            private fun dismissWithFailure(listener: (Boolean) -> Unit) {
                hideLoading()
                listener(false)
            }


            private fun hideLoading() {
                LoadingDialog.hide()
            }
        }

        /**
         * Holds the same BooleanRef instance given to the earned-reward listener in
         * loadRewardedAd, which is how dismissal sees the reward state.
         */
        private class RewardFullScreenCallback(
            private val mRewardedComplete: BooleanRef,
            private val _id: String,
            private val mContext: AppCompatActivity,
            private val listener: (Boolean) -> Unit,
            private val pass: Boolean
        ) : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // The reward is claimed only if the earned-reward listener fired before the ad was
                // closed. Closing early hides the loading dialog and reports false.
                if (mRewardedComplete.element) {
                    // Here the claim after a normal view sends true as its third argument, while
                    // the fallback claims in this flow send false.
                    ApiClient.with()?.requestReward(
                        RequestRewardData(_id, null, true)
                    )?.enqueue(RewardClaimCallback(mContext, listener))

                } else {
                    mContext.runOnUiThread { hideLoading() }
                    listener(false)
                }
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                // Same fallback handling as the load-failure path in loadRewardedAd, reached when
                // a loaded ad cannot be displayed.
                requestFailedLoadAdInterstitial(mContext, pass, adError) {
                    if (!it) {
                        mContext.runOnUiThread { hideLoading() }
                        listener(false)
                        return@requestFailedLoadAdInterstitial
                    }
                    mRewardedComplete.element = true
                    ApiClient.with()?.requestReward(
                        RequestRewardData(
                            _id,
                            null,
                            false
                        )
                    )
                        ?.enqueue(object : ApiCallback<RequestSingleData?>(mContext, true) {
                            override fun onResponse(
                                success: Boolean,
                                data: RequestSingleData?,
                                message: String?
                            ) {
                                mContext.runOnUiThread { hideLoading() }
                                listener(success)
                            }
                        })
                }
            }

            override fun onAdShowedFullScreenContent() {
            }

            /**
             * Last step of a normal rewarded view: it hides loading and forwards the claim's
             * success to the listener.
             */
            private class RewardClaimCallback(
                private val mContext: AppCompatActivity,
                private val listener: (Boolean) -> Unit
            ) : ApiCallback<RequestSingleData?>(mContext, true) {
                override fun onResponse(
                    success: Boolean,
                    data: RequestSingleData?,
                    message: String?
                ) {
                    mContext.runOnUiThread { hideLoading() }
                    listener(success)
                }

                companion object {
                    private fun hideLoading() {
                        LoadingDialog.hide()
                    }
                }
            }
        }

    }

    /**
     * Counterpart of RewardedRequestCallback for rewarded-interstitial ads: it validates first,
     * then initialises the SDK and loads the ad with the same shared flag and id.
     */
    private open class RewardedInterstitialRequestCallback(
        private val mContext: AppCompatActivity,
        private val key: String,
        private val pass: Boolean,
        private val listener: (Boolean) -> Unit,
        private val mRewardedComplete: BooleanRef,
        private val _id: String
    ) : ApiCallback<ApiResponse?>(mContext, true) {
        override fun onResponse(success: Boolean, data: ApiResponse?, message: String?) {
            if (success) {
                MobileAds.initialize(mContext) {
                    loadRewardedInterstitialAd(
                        mContext,
                        key,
                        pass,
                        listener,
                        mRewardedComplete,
                        _id,
                        it
                    )
                }
            } else {
                mContext.runOnUiThread { dismissWithFailure(listener) }
            }
        }

        companion object {
            private fun loadRewardedInterstitialAd(
                mContext: AppCompatActivity,
                key: String,
                pass: Boolean,
                listener: (Boolean) -> Unit,
                mRewardedComplete: BooleanRef,
                _id: String,
                initStatus: InitializationStatus
            ) {
                val request = AdRequest.Builder().build()

                RewardedInterstitialAd.load(
                    mContext,
                    key,
                    request,
                    object : RewardedInterstitialAdLoadCallback() {
                        // Unlike the rewarded flow, a load failure here does not try the fallback
                        // interstitial and always reports false, whatever pass is.
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            super.onAdFailedToLoad(loadAdError)
                            mContext.runOnUiThread { dismissWithFailure(listener) }
                        }

                        override fun onAdLoaded(ad: RewardedInterstitialAd) {
                            super.onAdLoaded(ad)
                            ad.fullScreenContentCallback = InterstitialFullScreenCallback(
                                mContext,
                                pass,
                                listener,
                                mRewardedComplete,
                                _id
                            )
                            ad.show(
                                mContext,
                                OnUserEarnedRewardListener { mRewardedComplete.element = true })
                        }
                    })
            }

            private fun dismissWithFailure(listener: (Boolean) -> Unit) {
                hideLoading()
                listener(false)
            }


            private fun hideLoading() {
                LoadingDialog.hide()
            }
        }

        private class InterstitialFullScreenCallback(
            private val mContext: AppCompatActivity,
            private val pass: Boolean,
            private val listener: (Boolean) -> Unit,
            private val mRewardedComplete: BooleanRef,
            private val _id: String
        ) : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // A claim is sent only when the reward was earned. Otherwise dismissal hides the
                // loading dialog and reports false.
                if (mRewardedComplete.element) {
                    // The claim after a normal view sends false as its third argument, and the
                    // show-failure fallback below sends true. This is the reverse of the rewarded
                    // flow.
                    ApiClient.with()?.requestReward(RequestRewardData(_id, null, false))
                        ?.enqueue(InterstitialRewardCallback(mContext, listener))


                } else {
                    mContext.runOnUiThread { hideLoading() }
                    listener(false)
                }
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                requestFailedLoadAdInterstitial(mContext, pass, adError) {
                    // Inside this branch it is always false, so listener(it) reports false.
                    if (!it) {
                        mContext.runOnUiThread { hideLoading() }
                        listener(it)
                        return@requestFailedLoadAdInterstitial
                    }
                    mRewardedComplete.element = true
                    ApiClient.with()?.requestReward(
                        RequestRewardData(
                            _id,
                            null,
                            true
                        )
                    )
                        ?.enqueue(object : ApiCallback<RequestSingleData?>(mContext, true) {
                            override fun onResponse(
                                success: Boolean,
                                data: RequestSingleData?,
                                message: String?
                            ) {
                                mContext.runOnUiThread { hideLoading() }
                                listener(success)
                            }
                        })
                }
            }

            override fun onAdShowedFullScreenContent() {
            }

            private class InterstitialRewardCallback(
                private val mContext: AppCompatActivity,
                private val listener: (Boolean) -> Unit
            ) : ApiCallback<RequestSingleData?>(mContext, true) {
                override fun onResponse(
                    success: Boolean,
                    data: RequestSingleData?,
                    message: String?
                ) {
                    mContext.runOnUiThread { hideLoading() }
                    listener(success)
                }

                companion object {
                    private fun hideLoading() {
                        LoadingDialog.hide()
                    }
                }
            }
        }
    }

    /**
     * Roulette callback: no backend claim is made, and the listener gets the reward state
     * directly. The flag is a plain field, one per load, shared with the inner full-screen
     * callback.
     */
    private class RewardedInterstitialLoadCallback(
        private val mContext: AppCompatActivity,
        private val pass: Boolean,
        private val listener: (Boolean) -> Unit
    ) : RewardedInterstitialAdLoadCallback() {
        var mRewardedComplete = false

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            // Fallback results decide the outcome here, since nothing is validated or claimed on
            // the server.
            requestFailedLoadAdInterstitial(mContext, pass, loadAdError) {
                if (!it) {
                    mContext.runOnUiThread { LoadingDialog.hide() }
                    // This branch runs only when pass is false, because with pass set the fallback
                    // reports true, so the value passed is false.
                    listener(pass)
                    return@requestFailedLoadAdInterstitial
                }
                // A shown fallback interstitial counts as an earned reward, so the listener gets
                // true.
                mRewardedComplete = true
                listener(mRewardedComplete)
            }
        }

        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            super.onAdLoaded(ad)
            ad.fullScreenContentCallback = RewardedFullScreenCallback(mContext, pass, listener)
            // The earned-reward event only sets the field; the result is delivered on dismissal.
            ad.show(mContext, OnUserEarnedRewardListener { mRewardedComplete = true })
        }

        /**
         * Declared inner so it reads and writes the enclosing load callback's mRewardedComplete.
         */
        private inner class RewardedFullScreenCallback(
            private val mContext: AppCompatActivity,
            private val pass: Boolean,
            private val listener: (Boolean) -> Unit
        ) : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Reports whether the earned event fired before the ad closed; closing the ad
                // early reports false. Loading is not hidden on this path.
                listener(mRewardedComplete)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Same handling as onAdFailedToLoad in the enclosing class, so a load failure and
                // a show failure give the same result for a given pass.
                requestFailedLoadAdInterstitial(mContext, pass, adError) {
                    if (!it) {
                        mContext.runOnUiThread { LoadingDialog.hide() }
                        listener(pass)
                        return@requestFailedLoadAdInterstitial
                    }
                    mRewardedComplete = true
                    listener(mRewardedComplete)
                }
            }

            override fun onAdShowedFullScreenContent() {
            }
        }
    }
}
