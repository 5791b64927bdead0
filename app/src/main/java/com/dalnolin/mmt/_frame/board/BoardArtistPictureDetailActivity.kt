/*
 * Shows the artist-picture detail for one id passed in by `open`. `initActivity` reads the id and
 * title from the extras or saved state, sets up the adapter and list, and makes the first
 * `getList` call. `getList` sends the id to the API, and `LoadCallback` fills the adapter,
 * switches between the list and the empty view, fades out the loading overlay and clears
 * `mIsLoading`. The adapter must exist before any request is sent, because the callback writes to
 * it directly.
 */
package com.dalnolin.mmt._frame.board

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.obroren.ArtistPictureAdapter2
import app.base.AnimatedActivity
import app.util2.BundleUtils
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.BoardArtistPictureData
import com.dalnolin.mmt.network.model.ResponseObjectId
import app.loading.LoadingDialog
import app.constants.ExtraKeys
import app.constants.RequestCodes
import com.dalnolin.mmt.R.id as ViewIds

class BoardArtistPictureDetailActivity : AnimatedActivity(R.layout.activity_board_artist_picture_detail) {
    companion object {
        fun open(context: AnimatedActivity, tid:String?, title: String?){
            val options = Bundle()
            options.putString(ExtraKeys.TID, tid)
            options.putString(ExtraKeys.TITLE, title)

            val activity = context
            val requestCode = RequestCodes.REQUEST
            // The activity is started for a result with `RequestCodes.REQUEST`, so the calling
            // activity's `onActivityResult` receives whatever this screen returns.
            activity.startActivityForResult(Intent(context, BoardArtistPictureDetailActivity::class.java).apply { putExtras(options) }, requestCode)
        }
    }

    lateinit var mAdapter:ArtistPictureAdapter2
    /**
     * Falls back to an empty string when no id was passed, and is then sent as-is in the request.
     */
    var mTID = ""
    var mTitle = ""

    /**
     * Every call in this class uses the default `clear = true`, so each load replaces the list
     * rather than appending to it.
     */
    fun getList(clear:Boolean = true){
        if( this.isFinishing == true ) return
        // Stops overlapping requests. The flag is cleared only at the end of
        // `LoadCallback.onResponse`.
        if( mIsLoading == true ) return
        mIsLoading = true
        val request = ResponseObjectId(mTID)
        val context = mContext

        LoadingDialog.show(context)
        // The callback holds the activity so it can update the adapter and views when the response
        // arrives.
        ApiClient.with()?.getBoardArtistPictureDetail(request)?.enqueue(
            LoadCallback(clear, this, context)
        )
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        // Reads the id from the saved state or the extras, under the same keys that `open` and
        // `onSaveInstanceState` write.
        mTID = BundleUtils.getString(this, savedInstanceState, ExtraKeys.TID)?:""
        mTitle = BundleUtils.getString(this, savedInstanceState, ExtraKeys.TITLE)?:""
        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener {
            onBackClick(it)
        }
        findViewById<TextView>(ViewIds.tv_title).setText(mTitle)

        // This must be assigned before `getList()` below, because `LoadCallback` reads the
        // lateinit `mAdapter`.
        mAdapter = ArtistPictureAdapter2(mContext)
        findViewById<RecyclerView>(ViewIds.list).apply {
            adapter = mAdapter
            // Turns off item animations, so each full `notifyDataSetChanged` redraw appears
            // without animation.
            itemAnimator = null
        }

        // 새로고침
        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.setOnRefreshListener { onRefresh() }

        getList()
    }

    // -------------------------------------------------------------------
    // LISTENER
    // -------------------------------------------------------------------

    // 닫기
    private fun onBackClick(v: View?) {
        finish()
    }

    // 새로고침
    private fun onRefresh(){
        // Shows the spinner even when the refresh is started from code. `onResponse` turns it off
        // again.
        findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = true
        getList()
    }


    // -------------------------------------------------------------------
    // CALLBACK
    // -------------------------------------------------------------------

    class LoadCallback(private val bClear:Boolean, private val activity:BoardArtistPictureDetailActivity, context: AnimatedActivity) : ApiCallback<BoardArtistPictureData>(context, true){

        /**
         * On failure or null data with `bClear` set, the list ends up empty and the empty view is
         * shown.
         */
        override fun onResponse(result: Boolean, data: BoardArtistPictureData?, message: String?) {
            LoadingDialog.hide()

            // 데이터 지우기
            if( bClear == true ) {
                activity.mAdapter.clear()
                activity.mAdapter.notifyDataSetChanged()
            }
            // 데이터 체우기
            if( result == true && data != null ) {
                activity.mAdapter.add(data)
                activity.mAdapter.notifyDataSetChanged()
            }

            // The empty view shows only when the adapter reports zero items. For example, one
            // added item gives a count of 1, so the empty view is hidden.
            activity.findViewById<View>(ViewIds.layout_empty)?.visibility = if( activity.mAdapter.itemCount >= 1 ) View.GONE else View.VISIBLE

            // 로딩창 숨기기
            if( activity.findViewById<View>(ViewIds.layout_loading)?.visibility == View.VISIBLE ) {
                // Fades the overlay to alpha 0 over 150 ms, then sets it to GONE. After that the
                // visibility check fails, so the fade runs only on the first response.
                activity.findViewById<View>(ViewIds.layout_loading)?.animate()?.setDuration(150)?.alpha(0f)?.withEndAction { hideLoadingView(activity) }
            }

            activity.findViewById<CustomSwipeRefreshLayout>(ViewIds.swipe)?.isRefreshing = false
            // Cleared last, after the views are updated, so a new refresh can start only once this
            // response is fully applied.
            activity.mIsLoading = false
        }

        private fun hideLoadingView(activity: BoardArtistPictureDetailActivity){
            activity.findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
        }
    }

    // -------------------------------------------------------------------
    // OVERRIDE
    // -------------------------------------------------------------------

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the id and title under the same keys that `initActivity` reads, so a recreated
        // activity requests the same item.
        outState.putString(ExtraKeys.TID, mTID)
        outState.putString(ExtraKeys.TITLE, mTitle)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
