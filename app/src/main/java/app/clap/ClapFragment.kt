/*
 * Shows a clap lounge screen that either asks the user to pick an artist or loads lounge data from
 * the API into a list adapter. initLayout registers the EventBus subscriber and sets up the
 * RecyclerView, then initLounge picks the empty-artist state or schedules getLounge. getLounge
 * fetches data behind the mIsLoading guard and hands it to setLoungeData, which builds a header
 * section and a clap section and writes level and points back into UserSession. misFirstLounge
 * stays true until the first successful load; after that, every onResume reloads the lounge.
 * updateADID sends the advertising id until some response to that call has arrived.
 */
package app.clap

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.constants.AppConstants
import app.session.UserSession
import app.loading.LoadingDialog
import app.event.ClapTutorialEvent
import app.fragment.BaseListFragment
import com.dalnolin.mmt.R.id as ViewIds
import app.util.FontUtils
import app.util2.StringUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.clap.LoungeSectionClap
import com.dalnolin.mmt._frame._main.clap.LoungeSectionClapHeader
import com.dalnolin.mmt._frame.selector.MelviTixActivity
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.LoungeClapData
import com.dalnolin.mmt.network.model.RequestADID
import com.dalnolin.mmt.network.model.RequestSingleData
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import okhttp3.ResponseBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.IOException

class ClapFragment : BaseListFragment() {

    /**
     * Blocks overlapping getLounge calls; it is set before the request and cleared only inside the
     * response callback.
     */
    var mIsLoading: Boolean = false
    /**
     * Passed to getLounge as the clear flag for the delayed load, and checked in onResume so the
     * first resume does not repeat the load that initLayout already started.
     */
    var misFirstLounge = false
    /**
     * Set by ScrapAdidCallback once a response arrives, after which updateADID returns at once.
     */
    var mIsScrapAdid: Boolean = false

    var mAdapter: ClapLoungeAdapter? = null

    init {
        layout = R.layout.fragment_clap
        misFirstLounge = true
    }

    override fun initLayout() {
        // Paired with the unregister in onDestroyView, so openClapTutorial receives events only
        // while the view exists.
        EventBus.getDefault().register(this)

        mAdapter = ClapLoungeAdapter(mContext)
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = mAdapter
        requireView().findViewById<RecyclerView>(ViewIds.list).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(ViewIds.list).itemAnimator = null
        requireView().findViewById<RecyclerView>(ViewIds.list).layoutManager?.isItemPrefetchEnabled = true


        this.initLounge()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Stop the adapter's running animation and timer
        mContext.runOnUiThread {
            mAdapter?.mAnimator?.cancel()
            mAdapter?.mAnimator = null

            mAdapter?.mTimer?.cancel()
            mAdapter?.mTimer = null
        }

    }

    override fun onResume() {
        super.onResume()
        // Before the first successful load, initLayout has already called initLounge, so only
        // later resumes reload.
        if (!misFirstLounge)
            this.initLounge()
    }

    fun initLounge() {
        val data = UserSession.get()
        if (StringUtil.isEmpty(data.artist)) {
            requireView().findViewById<View>(ViewIds.layout_artist_empty).visibility = View.VISIBLE

            requireView().findViewById<Button>(ViewIds.btn_open_selector).setOnClickListener {
                MelviTixActivity.open(mContext, MelviTixActivity.MelviTixType.NEW)
            }

            val msg = getString(R.string.msg_artist_select, data.nick)
            requireView().findViewById<TextView>(ViewIds.tv_msg).text = msg
            FontUtils.focusWord(requireView().findViewById<TextView>(ViewIds.tv_msg), data.nick)
        } else {
            requireView().findViewById<View>(ViewIds.layout_artist_empty).visibility = View.GONE


            // Pull-to-refresh always requests with clear = true, which forces a redraw even if the
            // request fails.
            requireView().findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener {
                requireView().findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = true
                this.getLounge(true)
            }
            // The load starts only after AppConstants.TIME_PENDDING_PAGE_LOADING has passed; the
            // first load passes clear = true because misFirstLounge is still set.
            CoroutineScope(Dispatchers.Main).launch {
                delay(AppConstants.TIME_PENDDING_PAGE_LOADING)
                this@ClapFragment.getLounge(misFirstLounge)
            }
        }
    }

    private inner class ScrapAdidCallback(pActivity: AnimatedActivity) : ApiCallback<ResponseBody>(pActivity, false) {

        public override fun onResponse(success: Boolean, data: ResponseBody?, message: String?) {
            // Success and failure both set the flag, so the id is not sent again by this fragment.
            mIsScrapAdid = true
        }
    }

    fun getLounge(clear: Boolean = false) {

        // Returns before mIsLoading is set, so a later call can still load.
        if (mContext.isFinishing)
            return

        if (mIsLoading)
            return
        mIsLoading = true
        LoadingDialog.show(mContext)

        val requestData = RequestSingleData("Y")
        ApiClient.with()?.getLoungeClap(requestData)?.enqueue(object : ApiCallback<LoungeClapData>(mContext, true) {
            public override fun onResponse(success: Boolean, data: LoungeClapData?, message: String?) {
                LoadingDialog.hide()

                // The adapter is emptied only on a successful response, before any new
                // sections are added.
                if (success && data != null) mAdapter?.clear()

                // With clear set, the list is redrawn even on a failed request; on success the
                // adapter has just been emptied, so the redraw shows an empty list until
                // setLoungeData fills it.
                if (clear) mAdapter?.notifyDataSetChanged()

                if (success && data != null) {
                    setLoungeData(clear, data)
                    misFirstLounge = false
                }

                // The view is gone when the screen closed while the lounge was loading.
                view?.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false
                mIsLoading = false
            }
        })
    }

    fun setLoungeData(isFirst: Boolean, data: LoungeClapData) {

        // Always exactly two sections, in order: header first, then the clap section.
        val sectionList = ArrayList<Any>()

        val userData = UserSession.get()
        // The session copy is changed here but saved only by the UserSession.set at the end of
        // this method.
        userData.lv = data.lv
        userData.point1 = data.point1

        var item: Any = LoungeSectionClapHeader(userData.artist, userData.artist_pic, data.fan, data.m_day, data.point1, data.birth, data.nu)

        sectionList.add(item)


        item = LoungeSectionClap(userData.artist, data.clap, data.clap_r, data.n_m,
                data.m_clap, data.m_clap_t_r, data.m_clap_r, data.dday, userData.code, userData.artist_pic, data.fan, data.bp, data.limit, data.like, data.total, data.today)

        sectionList.add(item)

        mAdapter?.addAll(sectionList)
        // A full redraw follows addAll because both sections are new.
        mAdapter?.notifyDataSetChanged()

        UserSession.set(userData)
    }

    fun updateADID() {
        // Skips the lookup entirely once any response to the update has come back.
        if (mIsScrapAdid)
            return

        val user = UserSession.get()
        val seq = user.seq
        if (mContext.checkGoogleService()) {
            // The advertising id lookup blocks, so it runs off the main thread
            Thread(Runnable {
                try {
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext)
                    val adId = adInfo.id
                    // Only a non-null, non-empty id is sent; otherwise the thread ends without a
                    // request.
                    if (adId != null && StringUtil.isNotEmpty(adId)) {
                        ApiClient.with()?.updateADID(RequestADID(seq, adId))?.enqueue(ScrapAdidCallback(mContext))
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }).start()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openClapTutorial(obj: ClapTutorialEvent) {
        // The tutorial flag is only ever turned on here, so repeated events after the first cause
        // no further redraws.
        mAdapter?.also {
            if (!it.mIsVisibleTutorial) {
                it.mIsVisibleTutorial = true
                it.notifyDataSetChanged()
            }
        }
    }
}
