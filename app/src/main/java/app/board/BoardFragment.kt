/*
 * Shows a sectioned lounge board list and reloads it on resume, on pull-to-refresh and whenever a
 * section toggle in the adapter changes. The adapter callback writes a flag into mAdapter.mParam
 * and calls getLounge, which sends that same mParam to the API. The response goes to
 * setLoungeData, which rebuilds the sections in a fixed order: banner, notice, play, free, info.
 * mIsLoading lets only one request run at a time. mAdapter is lateinit, so onResume, onPause and
 * getLounge rely on initLayout having run first.
 */
package app.board

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.main.lounge.LoungeSectionAdapter
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt._frame._main.board.LoungeSectionBoard
import com.dalnolin.mmt._frame._main.board.MainBoardType
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.LoungeBoardData
import app.fragment.BaseListFragment
import app.loading.LoadingDialog
import app.constants.AppConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BoardFragment : BaseListFragment() {
    init {
        setLayout(R.layout.fragment_default_list)
    }

    /**
     * Stays true until a request succeeds. Resume and toggle reloads pass it as clear, so they
     * clear the list immediately until the first data arrives.
     */
    var misFirstLounge = true

    lateinit var mAdapter: LoungeSectionAdapter

    override fun initLayout() {
        // Position 1 turns the section's flag on and any other position turns it off. For example,
        // position 1 on FREE sets f to true and then reloads. Types other than FREE, INFO and PLAY
        // only reload.
        mAdapter = LoungeSectionAdapter(mContext) { type, pos ->
            when (type) {
                MainBoardType.FREE -> {
                    mAdapter.mParam.f = pos == 1
                }
                MainBoardType.INFO -> {
                    mAdapter.mParam.i = pos == 1
                }
                MainBoardType.PLAY -> {
                    mAdapter.mParam.p = pos == 1
                }
                else -> {}
            }
            getLounge(misFirstLounge)
        }
        view!!.findViewById<RecyclerView>(R.id.list).adapter = mAdapter
        view!!.findViewById<RecyclerView>(R.id.list).itemAnimator = null
        view!!.findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.setOnRefreshListener {
            refreshLounge()
        }
    }

    override fun onResume() {
        super.onResume()
        // Waits AppConstants.TIME_PENDDING_PAGE_LOADING on the main thread before loading.
        CoroutineScope(Dispatchers.Main).launch {
            delay(AppConstants.TIME_PENDDING_PAGE_LOADING)
            getLounge(misFirstLounge)
        }
    }

    override fun onPause() {
        mAdapter.mBanner?.pause()
        super.onPause()
    }

    companion object {
        @JvmStatic
        fun newInstance(): BoardFragment = BoardFragment().apply {
            arguments = Bundle()
        }
    }

    private fun refreshLounge() {
        this@BoardFragment.view!!.findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.isRefreshing =
            true
        // Pull-to-refresh always reloads with clear set to true.
        getLounge(true)
    }

    /**
     * When true, new calls to getLounge return at once. It is reset on both paths out of
     * onResponse.
     */
    var mIsLoading = false
    fun getLounge(clear: Boolean = false) {
        // mContext is an Activity. Once it is finishing, no request is sent.
        if (mContext.isFinishing) return;
        if (mIsLoading) return
        mIsLoading = true

        LoadingDialog.show(mContext)
        ApiClient.with()?.getLoungeBoard(mAdapter.mParam)?.enqueue(object :
            ApiCallback<LoungeBoardData>(mContext, true) {
            override fun onResponse(
                success: Boolean,
                value: LoungeBoardData?,
                errMessage: String?
            ) {
                LoadingDialog.hide()
                // A screen that closed while the lounge loaded has no list left to fill.
                if (this@BoardFragment.view == null) {
                    mIsLoading = false
                    return
                }
                // A failed or empty response becomes null, so setLoungeData leaves the list empty
                // and misFirstLounge keeps its value.
                val v = if (success && value != null) {
                    misFirstLounge = false
                    value
                } else {
                    null
                }
                val loading = this@BoardFragment.view!!.findViewById<View?>(R.id.layout_loading)
                // Fades the loading overlay out over 150 ms and then hides it. The end action uses
                // a safe call because the view may be gone by then.
                if (loading?.visibility == View.VISIBLE) {
                    this@BoardFragment.view!!.findViewById<View?>(R.id.layout_loading)
                        ?.animate()
                        ?.setDuration(150)
                        ?.alpha(0f)
                        ?.withEndAction {
                            this@BoardFragment.view?.findViewById<View?>(R.id.layout_loading)?.visibility =
                                View.GONE
                        }
                }

                setLoungeData(clear, v)
                this@BoardFragment.view!!
                    .findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.isRefreshing = false
                mIsLoading = false
            }
        })
    }

    /**
     * Always empties the adapter first. It notifies at once only when clear is true, and a null
     * board leaves the list empty.
     */
    fun setLoungeData(clear: Boolean, board: LoungeBoardData?) {
        mAdapter.clear()
        if (clear) {
            mAdapter.notifyDataSetChanged()
        }
        board?.let {
            val itemList = arrayListOf<LoungeSectionBoard>()
            val banner = it.banner
            // The banner section is added only when the banner list has items.
            if (banner != null && banner.size > 0) {
                val bn = LoungeSectionBoard("", MainBoardType.BANNER, banner)
                itemList.add(bn)
            }

            run {
                val bn = LoungeSectionBoard(
                    mContext.getString(R.string.title_board_notice),
                    MainBoardType.NOTICE, artistBoardType = ArtistBoardType.NOTICE
                )
                // The notice section is added only when its list is non-null and non-empty.
                it.notice?.let { list ->
                    bn.list = if (list.size <= 0) null else list
                    if (bn.list != null && bn.list!!.size > 0) {
                        itemList.add(bn)
                    }
                }
            }

            run {
                // Play is added whenever the play list is present. An empty list is stored as
                // null, so the section still appears.
                it.play?.let { list ->
                    val bn =
                        LoungeSectionBoard(
                            mContext.getString(R.string.title_board_play),
                            MainBoardType.PLAY,
                            artistBoardType = ArtistBoardType.PLAY
                        )
                    bn.list = if (list.size <= 0) null else list
                    itemList.add(bn)
                }

            }
            run {
                val bn = LoungeSectionBoard(
                    mContext.getString(R.string.title_board_free),
                    MainBoardType.FREE, artistBoardType = ArtistBoardType.FREE
                )
                // Free and info are always added. A missing or empty list leaves bn.list unset or
                // null.
                it.free?.let { list -> bn.list = if (list.size <= 0) null else list }
                itemList.add(bn)
            }
            run {
                val bn = LoungeSectionBoard(
                    mContext.getString(R.string.title_board_info),
                    MainBoardType.INFO, artistBoardType = ArtistBoardType.INFO
                )
                it.info?.let { list -> bn.list = if (list.size <= 0) null else list }
                itemList.add(bn)
            }
            mAdapter.addAll(itemList)
        }
        mAdapter.notifyDataSetChanged()
        // Resumes the banner after each rebuild, matching the pause in onPause.
        mAdapter.mBanner?.resume()
    }

}
