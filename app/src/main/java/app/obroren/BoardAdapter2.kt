/*
 * Shows a list of board posts in a RecyclerView, where one board type, fixed when the adapter is
 * built, decides the row layout, how each row is filled and what a click opens. onCreateViewHolder
 * picks one of three holder classes, whose init sets fonts and image clipping once per view.
 * onBindViewHolder then fills the title, a thumbnail, a subtitle and the writer fields for the
 * bound item. Clicks go to the companion's handlers, which receive the adapter as an argument and
 * open either a web screen for link posts or a detail screen keyed by the post id.
 */
package app.obroren

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import com.dalnolin.mmt.R.id as ViewIds
import app.util.font
import app.util.into
import app.util.intoBoard
import app.util.intoPlay
import app.util.setClickAnimationListener
import app.util.toComma
import app.util.toDate
import app.util.toLevel
import app.util.toLevelColor
import app.util2.StringUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt._frame.board.BoardDetailActivity
import com.dalnolin.mmt._frame.board.BoardDetailNoticeActivity
import com.dalnolin.mmt._frame.web.WebActivity
import com.dalnolin.mmt.network.model.BoardContentsData

/**
 * mContext is used both to inflate rows and as the host for the screens opened on click. mType
 * selects the layout and the binding. mTitle is passed on as the title of every opened screen
 * except info links.
 */
class BoardAdapter2(val mContext: AnimatedActivity, val mType: ArtistBoardType, val mTitle: String) : BaseListAdapter<BoardContentsData>() {
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Glide request manager tied to the activity and handed to the board thumbnail loader; it is a
     * public var, so a replacement takes effect on later binds.
     */
    var mRequestManager: RequestManager = Glide.with(mContext)

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val itemView = holder.itemView
        val item = getItem(position) as BoardContentsData

        // The title is set for every board type, including HELP and the types in the empty else
        // branch, which get nothing else.
        itemView.findViewById<TextView>(ViewIds.tv_title).text = item.title
        // Formatted once and reused by the subtitle in both the general branch and the PLAY
        // branch.
        val date = toDate(item.adate, mContext)
        when (mType) {
            ArtistBoardType.FREE, ArtistBoardType.ARTIST, ArtistBoardType.NOTICE, ArtistBoardType.INFO, ArtistBoardType.ARTIST_INFO, ArtistBoardType.NOTICE -> {
                // The thumbnail source is chosen in strict order: an attached picture, loaded by
                // post id, beats wimg, which beats vid, and only the first that applies is shown.
                // For example, an item with pic false, an empty wimg and a non-empty vid gets the
                // play-style preview from vid.
                if (item.pic) {
                    itemView.findViewById<ImageView>(ViewIds.iv_image).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(ViewIds.iv_image).intoBoard(mRequestManager, item._id, true)
                } else if (StringUtil.isNotEmpty(item.wimg)) {
                    itemView.findViewById<ImageView>(ViewIds.iv_image).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(ViewIds.iv_image).into(item.wimg)
                } else if (StringUtil.isNotEmpty(item.vid) && item.vid != "000000000000000000000000") {
                    itemView.findViewById<ImageView>(ViewIds.iv_image).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(ViewIds.iv_image).intoPlay(item.vid, true)
                } else {
                    itemView.findViewById<ImageView>(ViewIds.iv_image).visibility = View.GONE
                }

                val writer = item.writer
                // NOTICE and INFO rows show only the date and hide the writer name and level; the
                // other types in this branch show them.
                if (mType == ArtistBoardType.NOTICE) {
                    itemView.findViewById<TextView>(ViewIds.tv_sub).text = "$date"
                    itemView.findViewById<TextView>(ViewIds.tv_nick).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tv_lv).visibility = View.GONE
                    itemView.setClickAnimationListener { onNoticeItemClick(this, item, it) }
                } else if (mType == ArtistBoardType.INFO) {
                    itemView.findViewById<TextView>(ViewIds.tv_sub).text = "$date"
                    itemView.findViewById<TextView>(ViewIds.tv_nick).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tv_lv).visibility = View.GONE
                    itemView.setClickAnimationListener { onInfoItemClick(this, item, it) }
                } else {
                    // Made visible again on every bind, for the same recycling reason as the
                    // image.
                    itemView.findViewById<TextView>(ViewIds.tv_nick).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tv_lv).visibility = View.VISIBLE
                    // The subtitle joins the date, the localized like label with the like count,
                    // and the reply label with the reply count, separated by vertical bars.
                    itemView.findViewById<TextView>(ViewIds.tv_sub).text = "$date | ${mContext.getString(R.string.like)} ${item.like.toComma()} | ${mContext.getString(R.string.reply)} ${item.reply.toComma()}"
                    itemView.findViewById<TextView>(ViewIds.tv_nick).text = writer.name
                    itemView.findViewById<TextView>(ViewIds.tv_lv).text = writer.lv.toLevel()
                    itemView.findViewById<TextView>(ViewIds.tv_lv).toLevelColor(writer.lv)
                    itemView.setClickAnimationListener { onItemClick(this, item, it) }
                }
            }
            // PLAY rows always show the image and load it from vid, without the picture, wimg and
            // vid checks the other types get.
            ArtistBoardType.PLAY -> {
                itemView.findViewById<ImageView>(ViewIds.iv_image).visibility = View.VISIBLE

                itemView.findViewById<ImageView>(ViewIds.iv_image).intoPlay(item.vid, true)

                val writer = item.writer
                itemView.findViewById<TextView>(ViewIds.tv_sub).text = "$date | ${mContext.getString(R.string.like)} ${item.like.toComma()} | ${mContext.getString(R.string.reply)} ${item.reply.toComma()}"
                itemView.findViewById<TextView>(ViewIds.tv_nick).text = writer.name
                itemView.findViewById<TextView>(ViewIds.tv_lv).text = writer.lv.toLevel()
                itemView.findViewById<TextView>(ViewIds.tv_lv).toLevelColor(writer.lv)
                itemView.setClickAnimationListener { onPlayItemClick(this, item, it) }
            }
            // HELP rows get only the title and a click listener; nothing else is bound for them.
            ArtistBoardType.HELP -> {
                itemView.setClickAnimationListener { onHelpItemClick(this, item, it) }
            }
            else -> {
            }
        }
    }

    /**
     * The second parameter is the view type that RecyclerView passes in, but it is not read. The
     * layout depends only on mType, so all rows of one adapter share one holder class.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return when (mType) {
            ArtistBoardType.PLAY -> {
                BoardPlayViewHolder(mContext, inflater.inflate(R.layout.item_board_play, viewGroup, false))
            }
            ArtistBoardType.HELP -> {
                BoardHelpViewHolder(mContext, inflater.inflate(R.layout.item_board_help, viewGroup, false))
            }
            else -> {
                BoardViewHolder(mContext, inflater.inflate(R.layout.item_board, viewGroup, false))
            }
        }
    }

    /**
     * The handlers live in the companion and take the adapter as an argument, so the click lambdas
     * pass this explicitly. None of them reads the View argument.
     */
    companion object {

        /**
         * Link posts open contents in a web screen under the adapter title. Other posts open the
         * detail screen with the adapter's own type and the post id.
         */
        private fun onItemClick(adapter: BoardAdapter2, item: BoardContentsData, @Suppress("UNUSED_PARAMETER") v: View) {
            if (item.is_link) {
                WebActivity.open(adapter.mContext, WebActivity.WebType.WEB, adapter.mTitle, item.contents)
            } else {
                BoardDetailActivity.open(adapter.mContext, adapter.mType, item._id, adapter.mTitle)
            }
        }

        /**
         * PLAY posts are handled exactly like general posts.
         */
        private fun onPlayItemClick(adapter: BoardAdapter2, item: BoardContentsData, v: View) {
            onItemClick(adapter, item, v)
        }

        /**
         * Non-link notices open the notice detail screen with NOTICE fixed, whatever type the
         * adapter holds.
         */
        private fun onNoticeItemClick(adapter: BoardAdapter2, item: BoardContentsData, @Suppress("UNUSED_PARAMETER") v: View) {
            if (item.is_link) {
                WebActivity.open(adapter.mContext, WebActivity.WebType.WEB, adapter.mTitle, item.contents)
            } else {
                BoardDetailNoticeActivity.open(adapter.mContext, ArtistBoardType.NOTICE, item._id, adapter.mTitle)
            }
        }

        // Links open with the item's own title
        private fun onInfoItemClick(adapter: BoardAdapter2, item: BoardContentsData, @Suppress("UNUSED_PARAMETER") v: View) {
            if (item.is_link) {
                WebActivity.open(adapter.mContext, WebActivity.WebType.WEB, item.title, item.contents)
            } else {
                BoardDetailActivity.open(adapter.mContext, adapter.mType, item._id, adapter.mTitle)
            }
        }

        /**
         * Works like the notice handler but passes HELP, so help posts also open in the notice
         * detail screen.
         */
        private fun onHelpItemClick(adapter: BoardAdapter2, item: BoardContentsData, @Suppress("UNUSED_PARAMETER") v: View) {
            if (item.is_link) {
                WebActivity.open(adapter.mContext, WebActivity.WebType.WEB, adapter.mTitle, item.contents)
            } else {
                BoardDetailNoticeActivity.open(adapter.mContext, ArtistBoardType.HELP, item._id, adapter.mTitle)
            }
        }
    }

    /**
     * Fonts and clipping are applied once when the view is created, not on each bind.
     * clipToOutline cuts the image content to the view's outline.
     */
    class BoardViewHolder(context: Context, convertView: View) : RecyclerView.ViewHolder(convertView) {
        init {
            convertView.findViewById<TextView>(ViewIds.tv_title).font("NotoSansKR-Medium-Hestia.otf")
            convertView.findViewById<TextView>(ViewIds.tv_sub).font("NotoSansKR-Light-Hestia.otf")
            convertView.findViewById<TextView>(ViewIds.tv_nick).font("NotoSansKR-Regular-Hestia.otf")
            convertView.findViewById<TextView>(ViewIds.tv_lv).font("NotoSansKR-Regular-Hestia.otf")
            convertView.findViewById<ImageView>(ViewIds.iv_image).clipToOutline = true
        }
    }

    /**
     * Same setup as BoardViewHolder, applied to the play layout.
     */
    class BoardPlayViewHolder(context: Context, convertView: View) : RecyclerView.ViewHolder(convertView) {
        init {
            convertView.findViewById<TextView>(ViewIds.tv_title).font("NotoSansKR-Medium-Hestia.otf")
            convertView.findViewById<TextView>(ViewIds.tv_sub).font("NotoSansKR-Light-Hestia.otf")
            convertView.findViewById<TextView>(ViewIds.tv_nick).font("NotoSansKR-Regular-Hestia.otf")
            convertView.findViewById<TextView>(ViewIds.tv_lv).font("NotoSansKR-Regular-Hestia.otf")
            convertView.findViewById<ImageView>(ViewIds.iv_image).clipToOutline = true
        }
    }

    /**
     * Only the title font is set, since HELP binding touches only the title.
     */
    class BoardHelpViewHolder(context: Context, convertView: View) : RecyclerView.ViewHolder(convertView) {
        init {
            convertView.findViewById<TextView>(ViewIds.tv_title).font("NotoSansKR-Medium-Hestia.otf")
        }
    }
}
