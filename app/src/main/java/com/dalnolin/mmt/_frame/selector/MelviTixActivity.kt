/*
 * Lets the user search a paged artist list and pick one, then changes the user's artist on the
 * server and restarts the app at the intro screen. initLayout builds the adapter, wires bottom
 * load-more to onLoadMore and search typing to a debounced SearchDebounceTask, then loads the
 * first page. getArtistList shares the mIsLoading flag, the LIST_SKIP offset and the adapter with
 * onLoadMore, so a new page request starts only after the previous one has answered. A pick goes
 * through selectedComplete, guarded by mSelectedFinish so only one change request is in flight.
 */
package com.dalnolin.mmt._frame.selector

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.melvitix.MelviTixAdapter
import app.base.AnimatedActivity
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.constants.AppConstants
import app.session.UserSession
import app.loading.LoadingDialog
import okhttp3.ResponseBody as ApiResponse
import app.util2.BundleUtils
import app.util2.StringUtil
import app.util2.hideSoftKeyboard
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.entry.IntroActivity
import com.dalnolin.mmt.network.model.MelviTixData
import com.dalnolin.mmt.network.model.RequestMelviTix
import com.dalnolin.mmt.network.model.RequestSingleData
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Timer

class MelviTixActivity : AnimatedActivity(R.layout.activity_artist_selector) {

    companion object {

        fun open(context: AppCompatActivity, type: MelviTixType) {
            val bundle = Bundle()
            bundle.putSerializable(ExtraKeys.TYPE, type)

            val request = RequestCodes.REQUEST
            val intent = Intent(context, MelviTixActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, request)
        }
    }

    /**
     * This class itself tells only CERT apart: it picks the certification title, sets the
     * certification flag in the request and suppresses the trailing button entry, while NEW and
     * CHANGE take the same path here.
     */
    enum class MelviTixType {
        NEW,
        CHANGE,
        CERT
    }

    /**
     * Page size and current offset of the paged request; LIST_SKIP grows by LIST_LIMIT per extra
     * page and returns to 0 on a cleared reload.
     */
    var LIST_LIMIT = AppConstants.SIZE_DOUBLE_LIST_LIMIT
    var LIST_SKIP = 0
    lateinit var mType: MelviTixType
    lateinit var mAdapter: MelviTixAdapter
    /**
     * Set when an artist is picked and cleared when the change request answers, so taps in between
     * are ignored.
     */
    var mSelectedFinish = false

    override fun initActivity(savedInstanceState: Bundle?) {
        // The cast throws if no MelviTixType is found.
        mType = BundleUtils.getSerializable(this, savedInstanceState, ExtraKeys.TYPE) as MelviTixType
        initLayout()
    }

    fun initLayout() {
        findViewById<TextView>(R.id.tv_title).text = getString(if (mType == MelviTixType.CERT) R.string.title_cert_artist_selector else R.string.title_artist_selector)

        mAdapter = MelviTixAdapter(this, mType) { code ->
            if(mSelectedFinish) return@MelviTixAdapter

            mSelectedFinish = true
            selectedComplete(code)
        }

        findViewById<RecyclerView>(R.id.list).adapter = mAdapter
        findViewById<RecyclerView>(R.id.list).itemAnimator = null
        // The cast requires the list's layout manager to be a LinearLayoutManager; any other kind
        // throws here.
        val layoutManager = findViewById<RecyclerView>(R.id.list).layoutManager as LinearLayoutManager

        mAdapter.addBottomLoadMore(findViewById<RecyclerView>(R.id.list), layoutManager) {
            onLoadMore()
        }

        findViewById<SearchView>(R.id.ed_search).setOnQueryTextListener(object: SearchView.OnQueryTextListener {

            private var timer: Timer = Timer()
            private val DELAY = 400L

            // Restarts the timer on every keystroke so the list reloads only after typing pauses
            override fun onQueryTextChange(param: String?): Boolean {
                timer.cancel()
                timer.purge()

                timer = Timer()
                // The task fires on the Timer's own background thread 400 ms after the last
                // keystroke, which is why SearchDebounceTask posts back to the UI thread.
                timer.schedule(SearchDebounceTask(param, this@MelviTixActivity), DELAY)
                return true
            }

            override fun onQueryTextSubmit(param: String?): Boolean {
                hideSoftKeyboard(mContext, findViewById<SearchView>(R.id.ed_search))
                return true
            }
        })
        findViewById<ImageView>(R.id.btn_close).setOnClickListener(::onCloseClicked)

        getArtistList(true)
    }

    private fun onCloseClicked(view: View?) {
        onBackPressed()
    }

    /**
     * The type is saved under the same key the intent uses, so initActivity finds it in
     * savedInstanceState after the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putSerializable(ExtraKeys.TYPE, mType)
    }

    fun selectedComplete(code: String) {
        val data = RequestSingleData(code)

        LoadingDialog.show(mContext, 0L)
        ApiClient.with()?.changeArtist(data)?.enqueue(object: ApiCallback<ApiResponse>(mContext, true) {
            override fun onResponse(isSuccessful: Boolean, obj: ApiResponse?, message: String?) {
                LoadingDialog.hide()

                mSelectedFinish = false

                if(isSuccessful) {
                    val beforeArtistCode = UserSession.get().code
                    // Topics are switched only when both the new code and the stored previous code
                    // are non-empty; the previous code is read from UserSession before the
                    // restart.
                    if (StringUtil.isNotEmpty(code) && StringUtil.isNotEmpty(beforeArtistCode)) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(beforeArtistCode)
                        FirebaseMessaging.getInstance().subscribeToTopic(code)
                    }

                    // finishAffinity closes this task's activities, and IntroActivity then starts
                    // fresh.
                    finishAffinity()
                    IntroActivity.open(mContext)
                }
            }
        })
    }

    private fun onLoadMore() {
        // A further page is requested only when no load is running and the adapter already holds
        // at least LIST_SKIP items; with a limit of 20, offset 0 becomes 20, then 40 once at least
        // 20 items are present.
        if(!mIsLoading && mAdapter.getDataCount() >= LIST_SKIP) {
            val skip = LIST_SKIP + LIST_LIMIT
            LIST_SKIP = skip
            getArtistList()
        }
    }

    fun getArtistList(clear: Boolean = false) {
        if(isFinishing) return
        if(mIsLoading) return
        mIsLoading = true

        if (clear) {
            mAdapter.clear()
            LIST_SKIP = 0
            mAdapter.notifyDataSetChanged()
        }

        val searchView = findViewById<SearchView>(R.id.ed_search)
        // A missing SearchView or query falls back to an empty search string; otherwise the query
        // is trimmed.
        val query = searchView?.query ?: ""
        val search = if(searchView != null && query != null) query.toString().trim() else ""

        val isCertification = mType == MelviTixType.CERT
        val data = RequestMelviTix(search, isCertification, LIST_SKIP, LIST_LIMIT)

        ApiClient.with()?.getArtistList(data)?.enqueue(object: ApiCallback<List<MelviTixData>>(mContext, true) {
            override fun onResponse(isSuccessful: Boolean, obj: List<MelviTixData>?, message: String?) {

                if (isSuccessful) {
                    obj?.let {
                        mAdapter.addAll(it)
                        // Passes whether this page came back shorter than the limit, which marks
                        // the last page.
                        mAdapter.setLoadMoreLoading(it.size < LIST_LIMIT)
                    }

                    // Outside certification mode, an empty entry flagged as a button is appended once the list is exhausted
                    if((obj?.size ?: 0) < LIST_LIMIT && isCertification == false) {
                        val buttonItem = MelviTixData("","","",0)
                        // The list is checked for an equal entry first, so that a later short page
                        // does not append a second one.
                        if (mAdapter.getDataList().contains(buttonItem) == false) {
                            buttonItem.isButton = true
                            mAdapter.add(buttonItem)
                        }
                    }
                }

                mAdapter.notifyDataSetChanged()
                findViewById<View?>(R.id.layout_empty)?.visibility = if (mAdapter.itemCount < 1) View.VISIBLE else View.GONE

                // The loading overlay is faded out over 150 ms and then set to GONE, but only
                // while it is still visible, so this happens once, after the first answer.
                val hide = findViewById<View?>(R.id.layout_loading)?.visibility == View.VISIBLE

                if (hide) {
                        findViewById<View?>(R.id.layout_loading)?.animate()
                        ?.setDuration(150)
                        ?.alpha(0f)
                        ?.withEndAction {
                            findViewById<View?>(R.id.layout_loading)?.visibility = View.GONE
                        }
                }

                // Reset whether or not the call succeeded, so a failed page does not block later
                // loads.
                mIsLoading = false
            }
        })
    }
}
