/*
 * Shows a grid of artist pictures. Each cell loads its image by the item's _id, shows the like
 * count with comma grouping and a liked or unliked icon, and opens that picture's detail screen
 * when tapped. The title and minimum like count come from the constructor. The owner sets
 * mTypeSort from outside, and it only controls the heart badge. Holders set fonts and outline
 * clipping once when created, and binding sets everything that changes per item.
 */
package app.obroren

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.board.BoardObroRenDetailActivity
import com.dalnolin.mmt.network.model.BoardArtistPictureData
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.util.font
import app.util.intoObroRen
import app.util.setClickAnimationListener
import app.util.toComma
import kotlinx.android.synthetic.main.item_board_artist_picture.view.*

class ArtistPictureAdapter(val mContext: AnimatedActivity, val mTitle: String, val mMinLike: Int) : BaseListAdapter<BoardArtistPictureData>() {

  // Sort mode set by the owner; this adapter only checks whether it equals 1.
  var mTypeSort = 0

  private val inflater: LayoutInflater = LayoutInflater.from(mContext)
  var mRequestManager: RequestManager = Glide.with(mContext)

  @SuppressLint("SetTextI18n")
  override fun onBindViewHolder(vh: RecyclerView.ViewHolder, pos: Int) {
    super.onBindViewHolder(vh, pos)

    val v = vh.itemView
    val info = getItem(pos)

    intoObroRen(v.iv_image, mRequestManager, info._id)

    v.tv_sub.text = info.like.toComma()

    // The heart shows only on position 0 when the sort mode is 1 and the likes reach mMinLike.
    // With mMinLike 100, a first item with 100 likes shows it and one with 99 hides it. It is set
    // to GONE otherwise, so a recycled row never keeps it.
    v.iv_heart.visibility = if (pos == 0 && mTypeSort == 1 && info.like >= mMinLike) View.VISIBLE else View.GONE

    v.iv_like.setImageResource(if (info.is_like) R.mipmap.img_like_on else R.mipmap.img_like)

    // The listener is replaced on every bind, so a click always carries the item currently bound
    // to the row.
    v.setClickAnimationListener { onItemClick(info, it) }
  }

  private fun onItemClick(info: BoardArtistPictureData, v: View) {
    return BoardObroRenDetailActivity.open(mContext, info._id, mTitle)
  }

  override fun onCreateViewHolder(parent: ViewGroup, ti: Int): RecyclerView.ViewHolder {
    val v = inflater.inflate(R.layout.item_board_artist_picture, parent, false)
    return PictureViewHolder(mContext, v)
  }

  class PictureViewHolder(context: Context, v: View) : RecyclerView.ViewHolder(v) {
    init {
      v.tv_sub.font("NotoSansKR-Regular-Hestia.otf")

      // Clips the cell's content to the frame's outline shape.
      v.layout_frame.clipToOutline = true
    }
  }
}
