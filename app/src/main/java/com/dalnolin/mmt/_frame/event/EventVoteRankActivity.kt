/*
 * Shows the ranking list for one vote id, fetched from the API and rendered through a rank adapter
 * that shares a vote view model. initActivity reads the id and title, registers for event bus
 * messages and builds the layout. onResume, swipe refresh and the adapter's refresh callback all
 * go through getList, which clears and refills the adapter. A full load stores the vote info and
 * each entry's picture and name in the view model, and update loads reuse those cached values. Any
 * EventMessage closes the screen.
 */
package com.dalnolin.mmt._frame.event

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.RequestVoteRankData
import com.dalnolin.mmt.network.model.VoteRankHashData
import com.dalnolin.mmt.network.model.VoteRankRootData
import app.loading.LoadingDialog
import app.event.EventMessage
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.api.ApiCallback
import app.api.ApiClient
import app.util2.BundleUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.vote.model.VoteViewModel as VoteModel
import app.vote.ui.VoteRankAdapter
import app.base.AnimatedActivity

class EventVoteRankActivity : AnimatedActivity(R.layout.activity_event_vote_rank_list) {

	companion object {
		/**
		 * Starts the screen for a result, putting both extras even when they are empty or null.
		 */
		fun open(context: AppCompatActivity, vid: String? = "", title: String? = "") {
			val bundle = Bundle()
			bundle.putString(ExtraKeys.VID, vid)
			bundle.putString(ExtraKeys.TITLE, title)

			val intent = Intent(context, EventVoteRankActivity::class.java)
			intent.putExtras(bundle)
			context.startActivityForResult(intent, RequestCodes.REQUEST)
		}
	}

	lateinit var vmVote: VoteModel
	var mAdapter: VoteRankAdapter? = null

	var mVID: String? = ""
	var mTitle: String? = ""

	/**
	 * mRank and mLastSize hold the running rank state while a response is walked, and are reset at
	 * the start of each load.
	 */
	var mRank: Int = 0
	var mLastSize: Long = 0

	override fun initActivity(bundle: Bundle?) {
		EventBus.getDefault().register(this)

		// The adapter gets this same view model instance, so both read and write the same vote
		// info and cache.
		vmVote = ViewModelProvider(mContext).get(VoteModel::class.java)

		// A value replaces the default only when one is found.
		BundleUtils.getString(this, bundle, ExtraKeys.VID)?.let { mVID = it }
		BundleUtils.getString(this, bundle, ExtraKeys.TITLE)?.let { mTitle = it }

		initLayout()
	}

	fun initLayout() {
		findViewById<TextView>(R.id.tv_title).text = mTitle
		findViewById<TextView>(R.id.tv_title).isSelected = true

		findViewById<ImageView>(R.id.btn_close).setOnClickListener { finish() }

		mAdapter = VoteRankAdapter(mContext, vmVote) { refresh ->
			if (refresh) {
				getList(true)
			}
		}
		findViewById<RecyclerView>(R.id.list).adapter = mAdapter
		findViewById<RecyclerView>(R.id.list).itemAnimator = null

		findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.setOnRefreshListener {
			findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.isRefreshing = true
			getList(true)
		}
	}

	override fun onResume() {
		super.onResume()

		// Once data has been shown, reload as an update that keeps cached pictures and names
		if (mAdapter != null) {
			// An empty adapter triggers a full load, which also fills the picture and name cache.
			getList((mAdapter?.getDataCount() ?: 0) > 0)
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)

		outState.putString(ExtraKeys.VID, mVID)
		outState.putString(ExtraKeys.TITLE, mTitle)
	}

	override fun onDestroy() {
		super.onDestroy()

		EventBus.getDefault().unregister(this)
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun eventMoveMainTab(obj: EventMessage) {
		finish()
	}

	fun getList(bUpdate: Boolean = false) {
		if (mContext.isFinishing) {
			return
		}

		// Overlapping requests are dropped; the flag is cleared only in onResponse.
		if (mIsLoading) {
			return
		}

		mIsLoading = true

		mRank = 1
		// A starting value of -1 means any first total of 0 or more keeps rank 1.
		mLastSize = -1

		val data = RequestVoteRankData(vid = mVID, update = bUpdate)

		LoadingDialog.show(mContext)

		ApiClient.with()?.getEventVoteRankList(data)?.enqueue(object : ApiCallback<VoteRankRootData>(mContext, true) {
			override fun onResponse(result: Boolean, data: VoteRankRootData?, message: String?) {
				LoadingDialog.hide()

				mAdapter?.clear()
				mAdapter?.notifyDataSetChanged()

				if (result && data != null) {
					vmVote.mMyPoint2 = data.point2

					data.vote?.let {

						// An update keeps the stored vote info and copies only its progress onto
						// it.
						if (!bUpdate) {
							vmVote.mVoteInfo = it
						}

						vmVote.mVoteInfo?.progress = it.progress

						vmVote.mStatus = it.status

						mAdapter?.add(vmVote.mVoteInfo)
					}

					data.data?.let { list ->
						for (item in list) {
							// The cache is filled only on a full load, and only for the first
							// occurrence of each code.
							if (!bUpdate && !vmVote.mRankList.containsKey(item.code)) {
								vmVote.mRankList[item.code] = VoteRankHashData(item.pic, item.code, item.name)
							}

							// Equal totals share the same rank
							if (item.total < mLastSize) {
								// For totals 10, 10, 7 the ranks are 1, 1, 2, because rank grows
								// by one per drop in total, not by the number of tied entries.
								mRank++
							}

							item.rank = mRank

							mLastSize = item.total

							if (bUpdate) {
								// Codes not in the cache keep the picture and name from the
								// response.
								vmVote.mRankList[item.code]?.let { old ->
									item.pic = old.pic
									item.name = old.name
								}
							}
						}

						mAdapter?.addAll(list)
					}
				}

				mAdapter?.notifyDataSetChanged()

				findViewById<View>(R.id.layout_empty)?.let {
					// The empty view also shows after a failed response, because the adapter was
					// cleared before the result was checked.
					it.visibility = if ((mAdapter?.itemCount ?: 0) >= 1) View.GONE else View.VISIBLE
				}

				if (findViewById<View>(R.id.layout_loading)?.visibility == View.VISIBLE) {
					// The loading overlay fades out over 150 ms and is then removed from layout.
					findViewById<View>(R.id.layout_loading)?.animate()?.setDuration(150)?.alpha(0f)?.withEndAction {
						findViewById<View>(R.id.layout_loading)?.visibility = View.GONE
					}
				}

				findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.isRefreshing = false

				mIsLoading = false
			}
		})
	}
}
