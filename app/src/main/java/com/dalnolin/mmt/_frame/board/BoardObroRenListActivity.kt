package com.dalnolin.mmt._frame.board

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.obroren.ArtistPictureAdapter
import com.dalnolin.mmt.network.model.BoardArtistPictureData
import com.dalnolin.mmt.network.model.RequestBoardArtistPictureSkipLimit

/**
 * The artist banners of the artist code (contents/getObroRenList), in pages of limit, by date
 * or (second tab) by likes; like is the like count that earns the best banner its heart.
 * The write button opens BoardObroRenWriteActivity. The list is BoardArtistPictureListActivity's.
 */
class BoardObroRenListActivity : BoardArtistPictureListActivity() {

    companion object {
        fun open(context: AnimatedActivity, title: String, code: String?, limit: Int, like: Int) =
            BoardArtistPictureListActivity.open(context, BoardObroRenListActivity::class.java, title, code, limit, like)
    }

    override fun makeAdapter(): BaseListAdapter<BoardArtistPictureData> = ArtistPictureAdapter(mContext, mTitle, mLike)

    override fun makeLayoutManager(list: RecyclerView) = list.layoutManager as LinearLayoutManager

    override fun setSort(sort: Int) {
        (mAdapter as ArtistPictureAdapter).mTypeSort = sort
    }

    override fun openWrite() = BoardObroRenWriteActivity.open(mContext, mTitle, mCode)

    override fun request(request: RequestBoardArtistPictureSkipLimit) = ApiClient.with()?.getObroRenList(request)
}
