/*
 * Renders the header of an artist banner detail screen: title, image, writer profile and level,
 * and date with like count. Its actions depend on who owns the post. Owners see only delete. Other
 * users see like, plus report when the writer's seq is 2 or more. Delete asks for confirmation and
 * hands the server reply to DeleteResponseCallback. Like calls the server, flips the icon in a
 * two-step rotation, then updates the item, posts a BoardContentLikeEvent and rebinds the row.
 * Every view lookup uses a safe call, so a view absent from the layout is skipped.
 */
package app.obroren

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.user.UserActivity
import com.dalnolin.mmt.network.model.BoardArtistPictureData
import com.dalnolin.mmt.network.model.DataValue
import com.dalnolin.mmt.network.model.ResponseObjectId
import com.dalnolin.mmt.network.model.UserData
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.loading.LoadingDialog
import app.dialog2.MessageBox
import app.dialog2.ReportDialog
import app.dialog2.ImageViewerDialog as ImageViewer
import app.event.BoardContentLikeEvent
import app.util.font
import app.util.intoObroRen
import app.util.intoProfile
import app.util.setClickAnimationListener
import app.util.toComma
import app.util.toDate
import app.util.toLevel
import app.util.toLevelColor
import kotlinx.android.synthetic.main.item_board_artist_banner_detail_header.view.*
import org.greenrobot.eventbus.EventBus

class ObroRenAdapter(val mContext: AnimatedActivity) : BaseListAdapter<BoardArtistPictureData>() {

  private val inflater: LayoutInflater = LayoutInflater.from(mContext)
  var mRequestManager: RequestManager = Glide.with(mContext)

  @SuppressLint("SetTextI18n")
  override fun onBindViewHolder(vh: RecyclerView.ViewHolder, pos: Int) {
    super.onBindViewHolder(vh, pos)
    val v = vh.itemView
    val banner = getItem(pos)

    v.tv_title?.text = banner.title

    val sdate = toDate(banner.adate, mContext)

    // Share is hidden on every bind, whoever owns the post.
    v.iv_share?.visibility = View.GONE

    v.iv_image?.let { intoObroRen(it, mRequestManager, banner._id) }
    // Opens a viewer on the full banner URL, using iv_image as the transition view.
    v.iv_image?.setClickAnimationListener { openBannerImage(banner, v, it) }

    v.tv_sub?.visibility = View.VISIBLE
    val writer = banner.writer
    v.tv_name?.text = writer.name
    v.iv_profile?.let { intoProfile(it, writer.pic, isThumb = true) }
    v.iv_profile?.setClickAnimationListener { onWriterClick(writer, it) }
    // For 1234 likes this reads the formatted date, then " | ", the like label and "1,234".
    v.tv_sub?.text = sdate + " | " + mContext.getString(R.string.like) + " " + banner.like.toComma()

    v.tv_lv?.text = writer.lv.toLevel()
    v.tv_lv?.toLevelColor(writer.lv)

    // The owner branch also clears the report listener even though report is hidden.
    if (banner.is_my) { // 내 게시물 - 삭제만 가능
      v.iv_like?.visibility = View.GONE
      v.iv_report?.visibility = View.GONE

      v.iv_delete?.visibility = View.VISIBLE
      v.iv_delete?.setClickAnimationListener { onDeleteClick(banner, it) }
      v.iv_report?.setOnClickListener(null)
    } else { // 다른 사람의 게시물
      // Both branches set visibility and listeners for each action, so a recycled row never keeps
      // the previous item's buttons.
      v.iv_like?.visibility = View.VISIBLE

      v.iv_delete?.visibility = View.GONE

      if (banner.writer.seq < 2) { // seq가 2 미만인 작성자는 신고 버튼을 숨긴다
        v.iv_report?.visibility = View.GONE
      } else {
        v.iv_report?.visibility = View.VISIBLE

        v.iv_report?.setClickAnimationListener { onReportClick(banner, it) }
      }

      v.iv_like?.setImageResource(if (banner.is_like) R.mipmap.img_like_on else R.mipmap.img_like)
      // The position captured here is what like() later passes to notifyItemChanged.
      v.iv_like?.setOnClickListener { onLikeClick(banner, v, pos, it) }
    }
  }

  private fun openBannerImage(banner: BoardArtistPictureData, v: View, clickedView: View) {
    // The viewer URL is the banner file-server base followed by the banner's _id.
    val url = ApiClient.FileServerUrls.FS_ARTIST_BANNER + banner._id
    val transitionView = v.iv_image
    ImageViewer.open(transitionView, url)
  }

  private fun onReportClick(banner: BoardArtistPictureData, v: View) {
    return ReportDialog.open(mContext, 5, banner._id, banner.writer.seq)
  }

  private fun onWriterClick(writer: UserData, v: View) {
    UserActivity.open(mContext, writer.seq)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val v = inflater.inflate(R.layout.item_board_artist_banner_detail_header, parent, false)
    return BannerViewHolder(v)
  }

  private fun onDeleteClick(banner: BoardArtistPictureData, v: View) {
    delete(banner)
  }

  private fun onLikeClick(banner: BoardArtistPictureData, itemView: View, i: Int, v: View) {
    like(banner, itemView.iv_like, i)
  }

  class BannerViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    init {
      v.tv_title?.font("NotoSansKR-Medium-Hestia.otf")
      v.tv_name?.font("NotoSansKR-Regular-Hestia.otf")
      v.tv_sub?.font("NotoSansKR-Light-Hestia.otf")
      v.tv_lv?.font("NotoSansKR-Light-Hestia.otf")
    }
  }

  /**
   * isLiked is captured before the request, so the new state is always the opposite of the state
   * at tap time. The icon turns edge-on over 110 ms, swaps image, then turns back over 100 ms. A
   * failed or empty response leaves the icon and item unchanged.
   */
  fun like(item: BoardArtistPictureData, iv: ImageView, i: Int) {
    LoadingDialog.show(mContext)
    val tid = item._id
    val isLiked = item.is_like

    val callback = object : ApiCallback<DataValue>(mContext, true) {
      override fun onResponse(success: Boolean, o: DataValue?, message: String?) {
        LoadingDialog.hide()
        if (success && o != null) {

          ViewCompat.animate(iv)
              .rotationY(90f)
              .setDuration(110)
              .withEndAction {
                // The image is swapped while edge-on at 90°, so the change is hidden mid-turn.
                iv.setImageResource(if (isLiked) R.mipmap.img_like else R.mipmap.img_like_on)

                ViewCompat.animate(iv)
                    .rotationY(0f)
                    .setDuration(100)
                    .withEndAction {
                      // The model changes only after both animations end. like takes the server's
                      // count from o.value, and o.flag carries the new state, so event listeners
                      // receive both.
                      item.is_like = !isLiked
                      item.like = o.value
                      o.flag = item.is_like
                      EventBus.getDefault().post(BoardContentLikeEvent(o))
                      // Rebinding position i redraws the count and icon from the updated item.
                      notifyItemChanged(i)
                    }.start()

              }.start()

        }
      }
    }

    // Without a client, the loading dialog is hidden and no request is sent.
    val api = ApiClient.with() ?: run { LoadingDialog.hide(); return }
    api.likeBoardObroRen(ResponseObjectId(tid))?.enqueue(callback)
  }

  fun delete(obj: BoardArtistPictureData) {
    val tid = obj._id

    // The request goes out only after Yes; No does nothing.
    MessageBox.open(mContext, mContext.getString(R.string.msg_delete), mContext.getString(R.string.yes), mContext.getString(R.string.no), object : MessageBox.YesNoListener {
      override fun OnYes() {
        LoadingDialog.show(mContext)

        val api = ApiClient.with() ?: return
        // Built with the banner constructor, so a successful reply ends by finishing mContext.
        api.deleteBoardObroRen(ResponseObjectId(tid))?.enqueue(DeleteResponseCallback(this@ObroRenAdapter, mContext))
      }

      override fun OnNo() {
      }
    })
  }
}
