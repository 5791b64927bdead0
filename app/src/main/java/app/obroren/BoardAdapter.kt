/*
 * Shows one board post with its replies in a list: the first item is the post itself
 * (BoardContentsData) and the items after it are replies (BoardReplyData). getItemViewType picks a
 * header layout from the board type given at construction, onCreateViewHolder inflates it, and
 * onBindViewHolder fills views looked up by id, where a view missing from a layout is simply
 * skipped. Header holders embed a YouTube player that observes the activity lifecycle and cues the
 * video id that the last bind stored. delete and like send board requests through ApiClient, show
 * LoadingDialog while they run, and on success update the local items and post EventBus events.
 */
package app.obroren

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.ViewCompat
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt._frame.board.wrapper.PlayerActivity
import com.dalnolin.mmt._frame.user.UserActivity
import com.dalnolin.mmt._frame.web.WebActivity
import com.dalnolin.mmt.network.model.BoardContentsData
import com.dalnolin.mmt.network.model.BoardReplyData
import com.dalnolin.mmt.network.model.DataValue
import com.dalnolin.mmt.network.model.RequestBoardAction
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import app.dialog2.MessageBox
import app.dialog2.ReportDialog
import app.event.BoardContentDeletedEvent
import app.event.BoardContentLikeEvent
import app.event.BoardReplyEvent
import app.home.BaseListAdapter
import com.dalnolin.mmt.R.id as ViewIds
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener as YouTubePlayerListener
import app.loading.LoadingDialog
import org.greenrobot.eventbus.EventBus
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker
import app.util.font
import app.util.into
import app.util.intoBoard
import app.util.intoProfile
import app.util.setClickAnimationListener
import app.util.toComma
import app.util.toDate
import app.util.toLevel
import app.util.toLevelColor
import app.util2.AnimationHelper
import app.util2.StringUtil
import app.util2.setFontSize
import app.util2.setUnderlineText
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/**
 * mContext serves as Context, lifecycle owner, activity launcher and the activity that delete
 * finishes; mType stays fixed for the adapter's life and decides both the header layout and which
 * controls a bind shows.
 */
class BoardAdapter(val mContext: AnimatedActivity, val mType: ArtistBoardType) : BaseListAdapter<Any>() {

    /**
     * View type ids returned by getItemViewType; TYPE_REPLY is returned for every item that is not
     * a BoardContentsData.
     */
    companion object {
        private const val TYPE_DETAIL = 0;
        private const val TYPE_PLAY = 1;
        private const val TYPE_NOTICE = 2;
        private const val TYPE_REPLY = 3;
    }

    /**
     * Glide request manager bound to the activity, handed to intoBoard when the post image is
     * loaded by id.
     */
    var mRequestManager: RequestManager = Glide.with(mContext)
    private val inflater = LayoutInflater.from(mContext)
    /**
     * Read lazily on first use, so every header player created by this adapter observes the same
     * activity lifecycle.
     */
    val lifecycle by lazy { mContext.lifecycle }

    /**
     * Used for all three header layouts, not only the player one; any view a layout lacks stays
     * null, which is why every use below goes through a null-safe call.
     */
    class PlayerViewHolder(lifecycle: Lifecycle, itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layout_play: YouTubePlayerView? = null
        /**
         * Created only in onReady, so until the player is ready it is null and the fullscreen
         * button passes 0f seconds.
         */
        var tracker: YouTubePlayerTracker? = null
        var youTubePlayer: YouTubePlayer? = null
        /**
         * Set by onBindViewHolder and read in onReady, so a video bound before the player finished
         * loading is still cued; an empty value means nothing is cued.
         */
        var currentVideoId: String = ""
        var btn_fullscreen: TextView? = null
        var btn_fullscreen2: TextView? = null
        var tv_desc: TextView? = null
        var layout_youtube: FrameLayout? = null

        init {
            btn_fullscreen = itemView.findViewById(R.id.btn_fullscreen)
            btn_fullscreen2 = itemView.findViewById(R.id.btn_fullscreen2)
            tv_desc = itemView.findViewById(R.id.tv_desc)
            layout_youtube = itemView.findViewById(R.id.layout_youtube)

            btn_fullscreen?.font("NotoSansKR-Regular-Hestia.otf")
            // The first button takes its label from a string resource, while the second underlines
            // whatever text its layout already holds.
            btn_fullscreen?.text = setUnderlineText(itemView.context.getString(R.string.fullscreen))
            btn_fullscreen2?.font("NotoSansKR-Regular-Hestia.otf")
            btn_fullscreen2?.text = setUnderlineText(btn_fullscreen2?.text.toString())

            tv_desc?.font("NotoSansKR-Light-Hestia.otf")
            tv_desc?.let { setFontSize(it, 12) }

            itemView.findViewById<TextView>(ViewIds.tv_title)?.let { it.font("NotoSansKR-Medium-Hestia.otf") }
            itemView.findViewById<TextView>(ViewIds.tv_name)?.let { it.font("NotoSansKR-Regular-Hestia.otf") }
            itemView.findViewById<TextView>(ViewIds.tv_sub)?.let { it.font("NotoSansKR-Light-Hestia.otf") }
            itemView.findViewById<TextView>(ViewIds.tv_lv)?.let { it.font("NotoSansKR-Light-Hestia.otf") }
            itemView.findViewById<HtmlTextView>(ViewIds.tv_contents)?.let { it.font("NotoSansKR-Light-Hestia.otf") }

            // The player layout is inflated with the application context and no parent, then
            // attached by hand; when the header has no layout_youtube the inflated view is dropped
            // and layout_play stays null.
            val layout = LayoutInflater.from(itemView.context.applicationContext).inflate(R.layout.layout_youtube, null, false)
            layout_youtube?.let {
                it.addView(layout)

                layout_play = layout.findViewById<YouTubePlayerView>(R.id.layout_play)
                layout_play?.let { player ->
                    lifecycle.addObserver(player)
                    player.addYouTubePlayerListener(object : YouTubePlayerListener() {
                        override fun onReady(youTubePlayer: YouTubePlayer) {
                            this@PlayerViewHolder.youTubePlayer = youTubePlayer
                            // cueVideo loads the video at 0 seconds without starting playback, and
                            // only when a bind has already stored an id.
                            if (StringUtil.isNotEmpty(currentVideoId)) this@PlayerViewHolder.youTubePlayer?.cueVideo(currentVideoId, 0f)
                            tracker = YouTubePlayerTracker()
                            // The tracker listens to player state and keeps the current second,
                            // which the fullscreen button reads to continue from the same point.
                            tracker?.let { youTubePlayer.addListener(it) }
                        }
                    })
                    // Hides the player's menu button and shows its YouTube button.
                    player.getPlayerUiController().showMenuButton(false)
                    player.getPlayerUiController().showYouTubeButton(true)
                }
            }

        }
    }

    /**
     * Only applies fonts once per holder; the reply views are looked up again on every bind.
     */
    class ReplyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(ViewIds.tv_contents_reply).font("NotoSansKR-Thin-Hestia.otf")
            itemView.findViewById<TextView>(ViewIds.tv_name_reply).font("NotoSansKR-Medium-Hestia.otf")
            itemView.findViewById<TextView>(ViewIds.tv_sub_reply).font("NotoSansKR-Light-Hestia.otf")
            itemView.findViewById<TextView>(ViewIds.tv_lv_reply)?.let { it.font("NotoSansKR-Light-Hestia.otf") }
        }
    }

    /**
     * For example, with mType PLAY a post at position 0 gives TYPE_PLAY, HELP or NOTICE gives
     * TYPE_NOTICE and any other board type gives TYPE_DETAIL, while a reply at position 3 gives
     * TYPE_REPLY whatever the board type.
     */
    override fun getItemViewType(position: Int): Int {
        val data = getItem(position)
        if(data is BoardContentsData) {
            return when(mType) {
                ArtistBoardType.PLAY -> TYPE_PLAY
                ArtistBoardType.HELP, ArtistBoardType.NOTICE -> TYPE_NOTICE
                else -> TYPE_DETAIL
            }
        }
        return TYPE_REPLY
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val view = holder.itemView
        val data = getItem(position)

        // Post header branch; the holder is always a PlayerViewHolder because onCreateViewHolder
        // builds one for every non-reply type.
        if(data is BoardContentsData) {
            view.findViewById<TextView>(ViewIds.tv_title)?.text = data.title
            val date = data.adate.toDate(mContext)

            with(holder as PlayerViewHolder) {
                // The video block shows only when vid is non-empty and differs from the literal
                // compared here; in every other case the four video views are hidden.
                if(StringUtil.isNotEmpty(data.vid) && data.vid != "000000000000000000000000") {
                    layout_youtube?.visibility = View.VISIBLE
                    btn_fullscreen?.visibility = View.VISIBLE
                    btn_fullscreen2?.visibility = View.VISIBLE
                    tv_desc?.visibility = View.VISIBLE

                    // Stored for onReady, which cues this id once the player becomes ready.
                    currentVideoId = data.vid

                    btn_fullscreen?.setOnClickListener {
                        AnimationHelper.makeClicAnimation(it, 150, 1.2f) {
                            // Opens the fullscreen player at the tracker's current second, or at
                            // 0f when no tracker exists yet.
                            PlayerActivity.open(mContext, data.vid, tracker?.currentSecond?: 0f)
                        }
                    }

                    btn_fullscreen2?.setOnClickListener {
                        AnimationHelper.makeClicAnimation(it, 150, 1.2f) {
                            // Builds a watch URL from the id and hands it to whichever app handles
                            // ACTION_VIEW, passing the force_fullscreen extra along.
                            val url = "https://www.youtube.com/watch?v=" + data.vid
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent.putExtra("force_fullscreen",true)
                            mContext.startActivity(intent)
                        }
                    }

                } else {
                    // Visibility is set in both branches because holders are recycled and may
                    // still show the previous bind's state.
                    btn_fullscreen?.visibility = View.GONE
                    layout_youtube?.visibility = View.GONE
                    btn_fullscreen2?.visibility = View.GONE
                    tv_desc?.visibility = View.GONE
                }

            }

            // Player boards get a share button and the writer's profile, name, counts and level;
            // every other board type hides the share button.
            if(mType == ArtistBoardType.PLAY) {
                view.findViewById<ImageView>(ViewIds.iv_share)?.visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.iv_share)?.setClickAnimationListener {
                    // The share text comes from a string resource formatted with the video id; any
                    // exception from starting the chooser is ignored.
                    try {
                        val sendIntent = Intent(Intent.ACTION_SEND)
                        sendIntent.type = "text/plain"
                        sendIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.desc_video_share, data.vid))
                        mContext.startActivity(Intent.createChooser(sendIntent, "choose one"))
                    } catch (e: Exception) {
                    }
                }

                val writer = data.writer
                view.findViewById<ImageView>(ViewIds.iv_profile)?.intoProfile(writer.pic, true)
                view.findViewById<ImageView>(ViewIds.iv_profile)?.setClickAnimationListener {
                    UserActivity.open(mContext, writer.seq)
                }
                view.findViewById<TextView>(ViewIds.tv_name)?.text = writer.name
                // Builds the sub line as date, like label with toComma of the like count, then
                // reply label with toComma of the reply count, joined by " | ".
                view.findViewById<TextView>(ViewIds.tv_sub)?.text = "$date | ${mContext.getString(R.string.like)} ${data.like.toComma()} | ${mContext.getString(R.string.reply)} ${data.reply.toComma()}"
                view.findViewById<TextView>(ViewIds.tv_lv)?.text = writer.lv.toLevel()
                view.findViewById<TextView>(ViewIds.tv_lv)?.toLevelColor(writer.lv)

            } else {
                view.findViewById<ImageView>(ViewIds.iv_share)?.visibility = View.GONE
                // Image order: a post with pic loads the board image by _id, otherwise a non-empty
                // wimg is loaded as a URL, otherwise the image view is hidden; for example pic
                // false with a wimg set shows the wimg.
                if(data.pic) {
                    view.findViewById<ImageView>(ViewIds.iv_image)?.visibility = View.VISIBLE
                    view.findViewById<ImageView?>(ViewIds.iv_image)?.intoBoard(mRequestManager, data._id, false)
                }
                else if(StringUtil.isNotEmpty(data.wimg)) {
                    view.findViewById<ImageView>(ViewIds.iv_image)?.visibility = View.VISIBLE
                    view.findViewById<ImageView?>(ViewIds.iv_image)?.into(data.wimg)
                }
                else {
                    view.findViewById<ImageView>(ViewIds.iv_image)?.visibility = View.GONE
                }

                if(view.findViewById<HtmlTextView>(ViewIds.tv_contents) != null) {
                    val contacts = view.findViewById<HtmlTextView>(ViewIds.tv_contents)
                    // Null contents are rendered as an empty string; the image getter lets images
                    // inside the HTML load from the network.
                    contacts?.setHtml(data.contents ?: "", HtmlHttpImageGetter(view.findViewById<HtmlTextView>(ViewIds.tv_contents), null, true))
                    // A tapped link first goes to any app that handles ACTION_VIEW; if starting it
                    // throws, the link opens in WebActivity instead, and returning true marks the
                    // tap as handled.
                    contacts?.setOnClickATagListener { widget, spannedText, href ->
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(href))
                            mContext.startActivity(intent)
                        } catch (e: Exception) {
                            WebActivity.open(mContext, WebActivity.WebType.DEFAULT, null, href)
                        }

                        true
                    }
                } else {
                    view.findViewById<TextView?>(ViewIds.tv_contents)?.text = Html.fromHtml(data.contents)
                }

                view.findViewById<TextView?>(ViewIds.tv_contents)?.visibility = View.VISIBLE
                view.findViewById<TextView?>(ViewIds.tv_sub)?.visibility = View.VISIBLE
                // NOTICE shows only the date, HELP hides the sub line, and any other type shows
                // writer data and counts as the player board does.
                if(mType == ArtistBoardType.NOTICE) {
                    view.findViewById<TextView?>(ViewIds.tv_sub)?.text = date
                } else if(mType == ArtistBoardType.HELP) {
                    view.findViewById<TextView?>(ViewIds.tv_sub)?.visibility = View.GONE
                } else {
                    val writer = data.writer
                    view.findViewById<TextView>(ViewIds.tv_name)?.text = writer.name
                    view.findViewById<ImageView>(ViewIds.iv_profile)?.intoProfile(writer.pic, true)
                    view.findViewById<ImageView>(ViewIds.iv_profile)?.setClickAnimationListener { UserActivity.open(mContext, writer.seq) }
                    view.findViewById<TextView>(ViewIds.tv_sub)?.text = "$date | ${mContext.getString(R.string.like)} ${data.like.toComma()} | ${mContext.getString(R.string.reply)} ${data.reply.toComma()}"
                    view.findViewById<TextView>(ViewIds.tv_lv)?.text = writer.lv.toLevel()
                    view.findViewById<TextView>(ViewIds.tv_lv)?.toLevelColor(writer.lv)
                }
            }

            // Like, report and delete controls apply only outside NOTICE and HELP boards.
            if(mType != ArtistBoardType.NOTICE && mType != ArtistBoardType.HELP) {
                // The author's own post shows delete in place of like and report; the report
                // listener is cleared because a recycled view may still hold one.
                if (data.is_my) {
                    view.findViewById<ImageView>(ViewIds.iv_like)?.visibility = View.GONE
                    view.findViewById<ImageView>(ViewIds.iv_report)?.visibility = View.GONE
                    view.findViewById<ImageView?>(ViewIds.iv_delete)?.visibility = View.VISIBLE
                    view.findViewById<ImageView?>(ViewIds.iv_delete)?.setClickAnimationListener { delete(data) }
                    view.findViewById<ImageView?>(ViewIds.iv_report)?.setOnClickListener(null)
                } else {
                    view.findViewById<ImageView?>(ViewIds.iv_like)?.visibility = View.VISIBLE
                    view.findViewById<ImageView?>(ViewIds.iv_delete)?.visibility = View.GONE

                    // Writers whose seq is below 2 get no report button; for the rest, report
                    // opens ReportDialog with kind 0 plus the post and writer ids.
                    if(data.writer.seq < 2L) {
                        view.findViewById<ImageView?>(ViewIds.iv_report)?.visibility = View.GONE
                    } else {
                        view.findViewById<ImageView?>(ViewIds.iv_report)?.visibility = View.VISIBLE
                        view.findViewById<ImageView?>(ViewIds.iv_report)?.setClickAnimationListener {
                            ReportDialog.open(mContext, 0, data._id, data.writer.seq)
                        }
                    }

                    // The icon mirrors is_like; a tap passes this icon and the bound position to
                    // like, which animates the icon and then rebinds this row.
                    view.findViewById<ImageView?>(ViewIds.iv_like)?.setImageResource(if (data.is_like) R.mipmap.img_like_on else R.mipmap.img_like)
                    view.findViewById<ImageView?>(ViewIds.iv_like)?.setOnClickListener {
                        like(data, view.findViewById<ImageView>(ViewIds.iv_like), position)
                    }
                }
            }

        } else if(data is BoardReplyData) {
            // Reply branch, following the same own/other and report rules as the post, with kind 1
            // for the report dialog.
            view.findViewById<TextView?>(ViewIds.tv_contents_reply)?.text = data.contents
            val date = data.adate.toDate(mContext)
            val writer = data.writer

            view.findViewById<TextView?>(ViewIds.tv_name_reply)?.text = writer.name
            // Unlike the post header, the reply sub line shows only date and like count.
            view.findViewById<TextView?>(ViewIds.tv_sub_reply)?.text = "$date | ${mContext.getString(R.string.like)} ${data.like.toComma()}"

            view.findViewById<ImageView?>(ViewIds.iv_profile_reply)?.intoProfile(data.writer.pic, true)
            view.findViewById<TextView?>(ViewIds.tv_lv_reply)?.text = writer.lv.toLevel()
            view.findViewById<TextView?>(ViewIds.tv_lv_reply)?.toLevelColor(writer.lv)
            view.findViewById<ImageView>(ViewIds.iv_profile_reply).setClickAnimationListener {
                UserActivity.open(mContext, data.writer.seq)
            }

            if(data.is_my) {
                view.findViewById<ImageView?>(ViewIds.iv_like_reply)?.visibility = View.GONE
                view.findViewById<ImageView?>(ViewIds.iv_report_reply)?.visibility = View.GONE
                view.findViewById<ImageView?>(ViewIds.iv_delete_reply)?.visibility = View.VISIBLE
                view.findViewById<ImageView?>(ViewIds.iv_report_reply)?.setOnClickListener(null)
                view.findViewById<ImageView?>(ViewIds.iv_delete_reply)?.setClickAnimationListener { delete(data) }
            } else {
                view.findViewById<ImageView?>(ViewIds.iv_like_reply)?.visibility = View.VISIBLE
                view.findViewById<ImageView?>(ViewIds.iv_delete_reply)?.visibility = View.GONE

                if(data.writer.seq < 2L) {
                    view.findViewById<ImageView?>(ViewIds.iv_report_reply)?.visibility = View.GONE
                } else {
                    view.findViewById<ImageView?>(ViewIds.iv_report_reply)?.visibility = View.VISIBLE
                    view.findViewById<ImageView?>(ViewIds.iv_report_reply)?.setClickAnimationListener {
                        ReportDialog.open(mContext, 1, data._id, data.writer.seq)
                    }
                }
                view.findViewById<ImageView?>(ViewIds.iv_like_reply)?.setImageResource(if (data.is_like) R.mipmap.img_like_on else R.mipmap.img_like)
                view.findViewById<ImageView?>(ViewIds.iv_like_reply)?.setOnClickListener {
                    like(data, view.findViewById<ImageView>(ViewIds.iv_like_reply), position)
                }
            }
        }
    }

    /**
     * The three header types share PlayerViewHolder with different layouts; any other type value
     * throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return when(type) {
            TYPE_DETAIL -> PlayerViewHolder(lifecycle, inflater.inflate(R.layout.item_board_detail_header, parent, false))
            TYPE_PLAY -> PlayerViewHolder(lifecycle, inflater.inflate(R.layout.item_board_detail_header_player, parent, false))
            TYPE_NOTICE -> PlayerViewHolder(lifecycle, inflater.inflate(R.layout.item_board_detail_notice_header, parent, false))
            TYPE_REPLY -> ReplyViewHolder(inflater.inflate(R.layout.item_board_reply, parent, false))
            else -> throw IllegalArgumentException("Invalid type of data ")
        }
    }

    /**
     * Asks for confirmation, then sends deleteBoard with the reply flag, id and board type. After
     * success the user confirms a second message before anything changes: a deleted reply posts
     * BoardReplyEvent, copies the returned value into the post header's reply count, removes the
     * reply and redraws the list; a deleted post posts BoardContentDeletedEvent and finishes the
     * activity. When data is null nothing changes locally.
     */
    fun delete(obj: Any) {
        val isReply = obj is BoardReplyData
        val id = if(isReply) {
            (obj as BoardReplyData)._id
        } else {
            (obj as BoardContentsData)._id
        }
        MessageBox.open(mContext, mContext.getString(R.string.msg_delete), mContext.getString(R.string.yes), mContext.getString(R.string.no), object: MessageBox.YesNoListener {
            override fun OnYes() {
                LoadingDialog.show(mContext)
                val call = ApiClient.with()?.deleteBoard(RequestBoardAction(isReply, id, mType))
                call?.enqueue(object: ApiCallback<DataValue>(mContext, true) {
                    override fun onResponse(isSuccess: Boolean, data: DataValue?, error: String?) {
                        LoadingDialog.hide()
                        if(isSuccess) {
                            MessageBox.openSingle(mContext, mContext.getString(R.string.msg_delete_complete), object: MessageBox.YesListener {
                                override fun OnYes() {
                                    if(data != null) {
                                        if (isReply) {
                                            EventBus.getDefault().post(BoardReplyEvent(data))
                                            (dataList.firstOrNull() as? BoardContentsData)?.reply = data.value
                                            dataList.remove(obj)
                                            notifyDataSetChanged()
                                        } else {
                                            EventBus.getDefault().post(BoardContentDeletedEvent(data))
                                            mContext.finish()
                                        }
                                    }
                                }
                            })
                        }
                    }
                })
            }

            override fun OnNo() {}
        })
    }

    /**
     * Sends likeBoard for a post or a reply and captures the current is_like first. On success the
     * icon flips: it turns edge-on over 110 ms, swaps to the opposite of the captured state, turns
     * back over 100 ms, and only then is the item updated and rebound. On failure the dialog is
     * hidden and nothing else changes.
     */
    fun like(obj: Any, iv: ImageView, position: Int) {
        LoadingDialog.show(mContext)
        val isReply = obj is BoardReplyData
        val id: String
        val isLiked: Boolean
        if(isReply) {
            obj as BoardReplyData
            id = obj._id
            isLiked = obj.is_like
        } else {
            obj as BoardContentsData
            id = obj._id
            isLiked = obj.is_like
        }

        val call = ApiClient.with()?.likeBoard(RequestBoardAction(isReply, id, mType))
        call?.enqueue(object: ApiCallback<DataValue>(mContext, true) {

            override fun onResponse(isSuccess: Boolean, data: DataValue?, error: String?) {
                LoadingDialog.hide()
                if(isSuccess && data != null) {
                    ViewCompat.animate(iv)
                            .rotationY(90f)
                            .setDuration(110)
                            .withEndAction {
                                // 뒤집기
                                iv.setImageResource(if (isLiked) R.mipmap.img_like else R.mipmap.img_like_on)

                                ViewCompat.animate(iv)
                                        .rotationY(0f)
                                        .setDuration(100)
                                        .withEndAction {
                                            // For example, with isLiked false and a returned value
                                            // of 8, the icon becomes img_like_on, is_like turns
                                            // true and like becomes 8; only a post like posts
                                            // BoardContentLikeEvent.
                                            if(isReply) {
                                                obj as BoardReplyData
                                                obj.is_like = isLiked.not()
                                                obj.like = data.value
                                            } else {
                                                obj as BoardContentsData
                                                obj.is_like = isLiked.not()
                                                obj.like = data.value
                                                EventBus.getDefault().post(BoardContentLikeEvent(data))
                                            }

                                            // Rebinding the row makes the sub line show the new
                                            // like count.
                                            notifyItemChanged(position)
                                        }
                                        .start()
                            }
                            .start()
                }
            }
        })
    }
}
