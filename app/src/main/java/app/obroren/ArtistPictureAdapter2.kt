/*
 * Shows an artist-picture board post, with its image, title, date, like count and writer, in a
 * RecyclerView and handles the delete, like and report actions on it. Every row is inflated from
 * one header layout, and HeaderViewHolder sets its fonts once. onBindViewHolder chooses the
 * visible controls from item.is_my. For a delete, delete() asks for confirmation before calling
 * the API with DeleteResponseCallback. For a like, like() shows a loading dialog and hands the
 * row's ImageView, prior like state and position to LikeResponseCallback, which animates the icon
 * and later calls notifyItemChanged on this adapter.
 */
package app.obroren

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.base.AnimatedActivity
import app.loading.LoadingDialog
import app.dialog2.ImageViewerDialog
import app.dialog2.MessageBox
import app.dialog2.MessageBox.YesNoListener
import app.dialog2.ReportDialog
import app.home.BaseListAdapter
import com.dalnolin.mmt.R.id as ViewIds
import app.util.font
import app.util.intoArtist
import app.util.intoProfile
import app.util.setClickAnimationListener
import app.util.toComma
import app.util.toDate
import app.util.toLevel
import app.util.toLevelColor
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.user.UserActivity
import com.dalnolin.mmt.network.model.BoardArtistPictureData
import com.dalnolin.mmt.network.model.ResponseObjectId

class ArtistPictureAdapter2(
    val mContext: AnimatedActivity
) : BaseListAdapter<BoardArtistPictureData>() {
    /**
     * Created once from the activity and reused by every onCreateViewHolder call.
     */
    private val inflater = LayoutInflater.from(mContext)
    /**
     * Glide requests are bound to the activity's lifecycle, and this manager is passed to
     * intoArtist for each row's thumbnail.
     */
    var mRequestManager: RequestManager = Glide.with(mContext)

    /**
     * The API call runs only from OnYes. Choosing No closes the dialog and nothing else happens.
     * The id is read before the dialog opens, so the request targets the post that was tapped.
     */
    fun delete(obj: BoardArtistPictureData) {
        val tid = obj._id

        MessageBox.open(mContext, mContext.getString(R.string.msg_delete),
            mContext.getString(R.string.yes),
            mContext.getString(R.string.no), object : YesNoListener {
                override fun OnYes() {
                    LoadingDialog.show(mContext)

                    ApiClient.with()
                        ?.deleteBoardArtistPicture(ResponseObjectId(tid))
                        ?.enqueue(DeleteResponseCallback(this@ArtistPictureAdapter2, mContext))
                }

                override fun OnNo() {}
            })
    }

    /**
     * The like state is captured before the request so the callback can invert it. The position i
     * is the row's position when it was bound, and the callback uses it to redraw that row.
     */
    fun like(item: BoardArtistPictureData, iv: ImageView, i: Int) {
        LoadingDialog.show(mContext)

        val s1 = item._id
        val is_like = item.is_like

        ApiClient.with()?.likeBoardArtistPicture(ResponseObjectId(s1))
            ?.enqueue(LikeResponseCallback(iv, is_like, item, this, i, mContext))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        super.onBindViewHolder(holder, i)

        val itemView = holder.itemView
        val item = getItem(i)

        itemView.findViewById<TextView>(ViewIds.tv_title)?.let { it.text = item.title }

        // The formatted date is kept for the tv_sub text built further down.
        val s1 = item.adate.toDate(mContext)

        // The share icon is hidden on every bind.
        itemView.findViewById<ImageView>(ViewIds.iv_share)?.apply {
            visibility = View.GONE
        }

        itemView.findViewById<ImageView>(ViewIds.iv_image)?.let {
            it.intoArtist(mRequestManager, item._id, false, false)
        }

        itemView.findViewById<ImageView>(ViewIds.iv_image)?.let {
            it.setClickAnimationListener {
                // The full-size image URL is FS_ARTIST followed by "org/" and the post id. The row
                // itself shows the thumbnail loaded by intoArtist above.
                val s2 = ApiClient.FileServerUrls.FS_ARTIST + "org/" + item._id
                val view1 = itemView.findViewById<ImageView>(ViewIds.iv_image)
                ImageViewerDialog.open(view1!!, s2)
            }
        }

        // tv_sub is shown on every bind, so a recycled view that had it hidden shows it again.
        itemView.findViewById<TextView>(ViewIds.tv_sub)?.apply {
            visibility = View.VISIBLE
        }

        val writer = item.writer

        itemView.findViewById<TextView>(ViewIds.tv_name)?.let { it.text = writer.name }

        itemView.findViewById<ImageView>(ViewIds.iv_profile)?.let {
            it.intoProfile(writer.pic, true)
        }

        itemView.findViewById<ImageView>(ViewIds.iv_profile)?.setClickAnimationListener {
            UserActivity.open(mContext, writer.seq)
        }

        // The text joins the date, " | ", the like label, a space and the like count formatted by
        // toComma.
        itemView.findViewById<TextView>(ViewIds.tv_sub)
            ?.let { it.text = s1 + " | " + mContext.getString(R.string.like) + " " + item.like.toComma() }

        itemView.findViewById<TextView>(ViewIds.tv_lv)?.let { it.text = writer.lv.toLevel() }
        // The level text and the level colour both come from writer.lv.
        itemView.findViewById<TextView>(ViewIds.tv_lv)?.let { it.toLevelColor(writer.lv) }

        // Views are recycled between posts, so both branches set the visibility of all three icons
        // (like, report, delete). Without that, a row could keep the controls of the post it
        // showed before.
        if (item.is_my) {
            itemView.findViewById<ImageView>(ViewIds.iv_like)?.visibility = View.GONE
            itemView.findViewById<ImageView>(ViewIds.iv_report)?.visibility = View.GONE

            itemView.findViewById<ImageView>(ViewIds.iv_delete)?.let {
                it.visibility = View.VISIBLE
                it.setClickAnimationListener {
                    delete(item)
                }
            }

            itemView.findViewById<ImageView>(ViewIds.iv_report)?.let {
                // The report click is cleared so that a recycled view cannot open a report for
                // this post.
                it.setOnClickListener(null)
            }
        } else {
            itemView.findViewById<ImageView>(ViewIds.iv_like)?.visibility = View.VISIBLE
            itemView.findViewById<ImageView>(ViewIds.iv_delete)?.visibility = View.GONE

            // The report icon is hidden when the writer's seq is below 2. For example, seq 1 hides
            // it and seq 2 shows it.
            if (item.writer.seq < 2) {
                itemView.findViewById<ImageView>(ViewIds.iv_report)?.visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(ViewIds.iv_report)?.let {
                    it.visibility = View.VISIBLE
                    it.setClickAnimationListener {
                        ReportDialog.open(mContext, 4, item._id, item.writer.seq)
                    }
                }
            }

            itemView.findViewById<ImageView>(ViewIds.iv_like)?.apply {
                // The icon follows item.is_like. After a like completes, finishLikeUpdate flips
                // is_like and rebinds this row, which redraws the icon here.
                setImageResource(if (item.is_like) R.mipmap.img_like_on else R.mipmap.img_like)
            }

            itemView.findViewById<ImageView>(ViewIds.iv_like)?.apply {
                setOnClickListener {
                    // The lookup happens at click time in the same itemView, so it finds the view
                    // this listener was attached to.
                    val iv = itemView.findViewById<ImageView>(ViewIds.iv_like)
                    like(item, iv!!, i)
                }
            }
        }
    }

    /**
     * viewType is ignored, so every row uses the same header layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HeaderViewHolder(
            inflater.inflate(
                R.layout.item_board_artist_picture_detail_header,
                parent,
                false
            )
        )
    }

    /**
     * Fonts are applied once when the holder is created, not on every bind.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(ViewIds.tv_title)?.let { it.font("NotoSansKR-Medium-Hestia.otf") }
            itemView.findViewById<TextView>(ViewIds.tv_name)?.let { it.font("NotoSansKR-Regular-Hestia.otf") }
            itemView.findViewById<TextView>(ViewIds.tv_sub)?.let { it.font("NotoSansKR-Light-Hestia.otf") }
            itemView.findViewById<TextView>(ViewIds.tv_lv)?.let { it.font("NotoSansKR-Light-Hestia.otf") }
        }
    }
}
