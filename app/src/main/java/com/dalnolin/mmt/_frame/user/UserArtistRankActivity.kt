/*
 * Shows a paged list of user-artist ranks for one sequence number, rank type and period, which
 * open passes in as extras. initActivity reads those values and wires up the adapter,
 * bottom-scroll paging and pull-to-refresh. Every path ends in getList, which sends the skip and
 * limit to the API and hands the reply to ListResponseCallback. The shared mIsLoading flag blocks
 * a second request until that callback clears it, and LIST_SKIP holds the offset of the next page.
 */
package com.dalnolin.mmt._frame.user

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.base.AnimatedActivity
import app.user.adapter.UserArtistAdapter
import app.util2.BundleUtils
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.RequestUserArtistTotal
import app.loading.LoadingDialog
import app.constants.ExtraKeys
import app.rank.RankPeriod
import app.constants.RequestCodes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.dalnolin.mmt.R.id as ViewIds
import app.constants.AppConstants

class UserArtistRankActivity : AnimatedActivity(R.layout.activity_default_list) {
    /**
     * Its ordinal is sent in the request, so reordering these constants changes the values sent.
     */
    enum class RankType {
        VOTE,
        CLAP
    }

    companion object {
        fun open(context: AnimatedActivity, type: RankType,
                 range: RankPeriod, seq: Long, title: String) {
            val bundle: Bundle = Bundle()
            bundle.putLong(ExtraKeys.SEQ, seq)
            bundle.putString(ExtraKeys.TITLE, title)
            bundle.putSerializable(ExtraKeys.TYPE, type)
            bundle.putSerializable(ExtraKeys.RANGE, range)

            // The extras use the same four keys that initActivity reads and onSaveInstanceState
            // writes.
            context.startActivityForResult(Intent(context, UserArtistRankActivity::class.java)
                .also{
                    it.putExtras(bundle)
                }, RequestCodes.REQUEST
            )
        }
    }

    var LIST_LIMIT = AppConstants.SIZE_DEFAULT_LIST_LIMIT
    /**
     * Offset of the last page requested; getList resets it to 0 on refresh, and the load-more
     * listener raises it by LIST_LIMIT.
     */
    var LIST_SKIP = 0

    lateinit var mRage: RankPeriod
    lateinit var mType:RankType

    var mSEQ: Long = -1
    var mCode: String = ""
    var mTitle: String = ""

    lateinit var mAdapter:UserArtistAdapter

    override fun initActivity(savedInstanceState: Bundle?) {
        mRage = BundleUtils.getSerializable(this, savedInstanceState, ExtraKeys.RANGE) as RankPeriod
        mType = BundleUtils.getSerializable(this, savedInstanceState, ExtraKeys.TYPE) as RankType
        mSEQ = BundleUtils.getLong(this, savedInstanceState, ExtraKeys.SEQ)
        mTitle = BundleUtils.getString(this, savedInstanceState, ExtraKeys.TITLE).orEmpty()

        findViewById<TextView>(ViewIds.tv_title).also {
            it.text = mTitle
        }

        findViewById<ImageView>(ViewIds.btn_close).also {
            it.setOnClickListener {
                finish()
            }
        }

        mAdapter = UserArtistAdapter (mContext, mType, mRage)

        findViewById<RecyclerView>(ViewIds.list).also {
            it.adapter = mAdapter
        }.also {
            it.itemAnimator = null
        }.also {
            var layoutManager = it.layoutManager as LinearLayoutManager
            mAdapter.addBottomLoadMore(it, layoutManager) {
                // request the next page only once the current one has been filled
                if(!mIsLoading && mAdapter.dataCount >= LIST_SKIP) {
                    LIST_SKIP += LIST_LIMIT
                    getList()
                }
            }
        }

        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.also {
            it.setOnRefreshListener {
                findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.also { swipe ->
                    swipe.isRefreshing = true
                }
                // A refresh resets the offset and makes the callback clear the list before adding
                // the new page.
                getList(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to the screen reloads the list from the first page.
        CoroutineScope(Dispatchers.Main).launch {
            getList(true)
        }
    }

    fun getList(refresh:Boolean = false) {
        if(isFinishing) {
            return
        }

        // Drops the call while a request is outstanding; the flag is set just below and cleared in
        // ListResponseCallback.
        if(mIsLoading) {
            return
        }

        mIsLoading = true

        if(refresh) {
            LIST_SKIP = 0
        }

        // The dialog is hidden again at the start of ListResponseCallback.onResponse.
        LoadingDialog.show(mContext)

        val requestKVData: RequestUserArtistTotal = RequestUserArtistTotal(
            mSEQ, mType.ordinal, mRage.ordinal, LIST_SKIP, LIST_LIMIT
        )
        ApiClient.with()?.getUserAristTotalList(requestKVData)?.also {
            it.enqueue(ListResponseCallback(refresh, this, mContext))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putLong(ExtraKeys.SEQ, mSEQ)
        outState.putString(ExtraKeys.TITLE, mTitle)
        outState.putSerializable(ExtraKeys.TYPE, mType)
        outState.putSerializable(ExtraKeys.RANGE, mRage)
    }
}
