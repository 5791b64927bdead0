/*
 * Shows artist pictures as a list of thumbnails with like counts and opens the picture detail
 * screen on click. onCreateViewHolder inflates one layout, and its holder sets the font and frame
 * clipping once. onBindViewHolder fills in the image, the count, the like icon and a heart marker
 * for each item. Whether the heart shows depends on mTypeSort, a field set from outside, and on
 * the mMinLike threshold given at construction.
 */
package app.obroren

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import com.dalnolin.mmt.R.id as ViewIds
import app.util.font
import app.util.intoArtist
import app.util.setClickAnimationListener
import app.util.toComma
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.board.BoardArtistPictureDetailActivity
import com.dalnolin.mmt.network.model.BoardArtistPictureData

class BoardArtistPictureAdapter(val mContext: AnimatedActivity, val mTitle: String, val mMinLike: Int) : BaseListAdapter<BoardArtistPictureData>() {

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Passed to the artist thumbnail loader with thumbnail mode on and circle mode off.
     */
    var mRequestManager: RequestManager = Glide.with(mContext)

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val itemView = holder.itemView
        val item = getItem(position) as BoardArtistPictureData

        itemView.findViewById<ImageView>(ViewIds.iv_image).intoArtist(mRequestManager, item._id, isThumb = true, isCircle = false)
        itemView.findViewById<TextView>(ViewIds.tv_sub).text = item.like.toComma()
        // The heart shows only on the first row, only when mTypeSort is 1, and only if that row's
        // likes reach mMinLike. With mMinLike 10, a first row with 12 likes shows it under sort 1
        // but not under sort 0, a row with exactly 10 likes also qualifies, and a second row never
        // shows it.
        itemView.findViewById<ImageView>(ViewIds.iv_heart).visibility = if (position == 0 && mTypeSort == 1 && item.like >= mMinLike) View.VISIBLE else View.GONE
        // Uses the "on" icon when the current user has liked the item and the plain icon
        // otherwise.
        itemView.findViewById<ImageView>(ViewIds.iv_like).setImageResource(if (item.is_like) R.mipmap.img_like_on else R.mipmap.img_like)
        itemView.setClickAnimationListener { onItemClick(this, item, it) }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return ArtistPictureViewHolder(mContext, inflater.inflate(R.layout.item_board_artist_picture, viewGroup, false))
    }

    companion object {

        /**
         * Opens the detail screen with only the picture id and the adapter title; the clicked View
         * is not used.
         */
        private fun onItemClick(adapter: BoardArtistPictureAdapter, item: BoardArtistPictureData, @Suppress("UNUSED_PARAMETER") v: View) {
            BoardArtistPictureDetailActivity.open(adapter.mContext, item._id, adapter.mTitle)
        }
    }

    class ArtistPictureViewHolder(context: Context, convertView: View) : RecyclerView.ViewHolder(convertView) {
        init {
            convertView.findViewById<TextView>(ViewIds.tv_sub).font("NotoSansKR-Regular-Hestia.otf")
            // Clipping the frame to its outline cuts the thumbnail content to the frame's shape.
            convertView.findViewById<FrameLayout>(ViewIds.layout_frame).clipToOutline = true
        }
    }

    /**
     * Read on each bind, so changing it affects only rows bound afterwards. Rows already on screen
     * keep their heart state until they are bound again.
     */
    var mTypeSort = 0
}
