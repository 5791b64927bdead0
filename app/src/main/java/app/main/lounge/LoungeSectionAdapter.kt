/*
 * Fills a RecyclerView of lounge sections. Each LoungeSectionBoard item is drawn either as a
 * banner carousel, which BannerController builds and binds, or as a board card that shows up to
 * five posts, each with a title, a subtitle and a thumbnail. The view type is the ordinal of the
 * item's MainBoardType, so onCreateViewHolder and onBindViewHolder pick the same branch for the
 * same item. Board cards have a tab row, and selecting a tab is reported through mListener. Taps
 * open list, detail, web or write activities, and the flags in mParam decide whether the artist
 * code and a name-prefixed title go with them.
 */
package app.main.lounge

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.asksira.loopingviewpager.LoopingViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt._frame._main.board.LoungeSectionBoard
import com.dalnolin.mmt._frame._main.board.MainBoardType
import com.dalnolin.mmt._frame.board.BoardDetailActivity
import com.dalnolin.mmt._frame.board.BoardDetailNoticeActivity
import com.dalnolin.mmt._frame.board.BoardListActivity
import com.dalnolin.mmt._frame.board.BoardPlayWriteActivity
import com.dalnolin.mmt._frame.board.BoardWriteActivity
import com.dalnolin.mmt._frame.web.WebActivity
import com.dalnolin.mmt.network.model.BannerData
import com.dalnolin.mmt.network.model.BoardContentsData
import com.dalnolin.mmt.network.model.RequestBoardLounge
import com.google.android.material.tabs.TabLayout
import ads.BannerController
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.util.FontUtils
import app.util.intoBoard
import app.util.into
import app.util.intoPlay
import app.util.setClickAnimationListener
import app.util.toComma
import app.util.toDate
import app.util2.StringUtil
import com.dalnolin.mmt.R.id as ViewIds
import app.constants.AppConstants
import app.session.UserSession

/**
 * mListener receives the section's MainBoardType and the selected tab position each time a board
 * card's tab is selected.
 */
class LoungeSectionAdapter(
    val mContext: AnimatedActivity,
    val mListener: (MainBoardType, Int) -> Unit
) : BaseListAdapter<LoungeSectionBoard>() {

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Glide is bound to the hosting activity, so image loads started for the post thumbnails
     * follow that activity's lifecycle.
     */
    var mRequestManager: RequestManager = Glide.with(mContext)
    /**
     * The flags i, f and p are read at click time, not at bind time. Whatever values mParam holds
     * when the user taps decide whether mCode and the artist-prefixed title are passed on.
     */
    var mParam = RequestBoardLounge()
    var mBanner: BannerController = BannerController(mContext)
    /**
     * Both values are copied from UserSession once, in init. A session change after the adapter is
     * built does not show up in the tabs or the titles.
     */
    var mArtistName: String?
    var mCode: String?

    init {
        val data = UserSession.get()
        mArtistName = data.artist
        mCode = data.code
    }

    /**
     * Uses the enum ordinal as the view type and returns -1 when the item or its type is null.
     * onCreateViewHolder compares only against BANNER, so -1 and every other ordinal get a board
     * card.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position)?.type?.ordinal ?: -1
    }

    /**
     * Holds the five post slots as parallel arrays, so index n of arrFrame, arrTitle, arrSub and
     * arrImg all belong to the same post.
     */
    inner class BoardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val arrFrame = arrayOf(
            itemView.findViewById<FrameLayout>(ViewIds.layout_frame1),
            itemView.findViewById<FrameLayout>(ViewIds.layout_frame2),
            itemView.findViewById<FrameLayout>(ViewIds.layout_frame3),
            itemView.findViewById<FrameLayout>(ViewIds.layout_frame4),
            itemView.findViewById<FrameLayout>(ViewIds.layout_frame5),
        )
        val arrTitle = arrayOf(
            itemView.findViewById<TextView>(ViewIds.tv_title1),
            itemView.findViewById<TextView>(ViewIds.tv_title2),
            itemView.findViewById<TextView>(ViewIds.tv_title3),
            itemView.findViewById<TextView>(ViewIds.tv_title4),
            itemView.findViewById<TextView>(ViewIds.tv_title5),
        )
        val arrSub = arrayOf(
            itemView.findViewById<TextView>(ViewIds.tv_sub1),
            itemView.findViewById<TextView>(ViewIds.tv_sub2),
            itemView.findViewById<TextView>(ViewIds.tv_sub3),
            itemView.findViewById<TextView>(ViewIds.tv_sub4),
            itemView.findViewById<TextView>(ViewIds.tv_sub5),
        )
        val arrImg = arrayOf(
            itemView.findViewById<ImageView>(ViewIds.iv_image1),
            itemView.findViewById<ImageView>(ViewIds.iv_image2),
            itemView.findViewById<ImageView>(ViewIds.iv_image3),
            itemView.findViewById<ImageView>(ViewIds.iv_image4),
            itemView.findViewById<ImageView>(ViewIds.iv_image5),
        )

        /**
         * Runs once per inflated card, not per bind. Fonts, rounded image clipping and the initial
         * tab state set here carry over when the holder is recycled.
         */
        init {
            FontUtils.font(itemView.findViewById(ViewIds.tv_title), "DoHyeon-Regular.ttf")

            // 라운드모서리 설정
            arrImg.forEach {
                it.clipToOutline = true
            }

            // Every slot starts hidden; onBindViewHolder shows only as many slots as the item has
            // posts.
            arrFrame.forEach {
                it.visibility = View.GONE
            }

            arrTitle.forEach {
                FontUtils.font(it, "NotoSansKR-Medium-Hestia.otf")
            }
            arrSub.forEach {
                FontUtils.font(it, "NotoSansKR-Light-Hestia.otf")
            }

            FontUtils.font(itemView.findViewById(ViewIds.btn_detail), "NotoSansKR-Regular-Hestia.otf")

            AppConstants.changeTabsFont(itemView.findViewById(ViewIds.tabLayout))

            // The first tab is selected here, before any OnTabSelectedListener is attached in
            // onBindViewHolder, so this initial selection is not reported to mListener.
            itemView.findViewById<TabLayout>(ViewIds.tabLayout).selectTab(itemView.findViewById<TabLayout>(ViewIds.tabLayout).getTabAt(0))

            // The second tab is labelled with the artist name. Without a name, the whole tab row
            // is hidden.
            if(StringUtil.isNotEmpty(mArtistName)){
                itemView.findViewById<TabLayout>(ViewIds.tabLayout).getTabAt(1)?.text = mArtistName
            } else {
                itemView.findViewById<FrameLayout>(ViewIds.layout_tab).visibility = View.GONE
            }

        }
    }

    /**
     * Banner holders come from the BannerController instance shared by the adapter; all other view
     * types get a board card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == MainBoardType.BANNER.ordinal) {
            val view: View = inflater.inflate(R.layout.section_banner, parent, false)
            mBanner.BannerViewHolder(parent.context, view)
        } else {
            val view: View = inflater.inflate(R.layout.section_board, parent, false)
            BoardViewHolder(view)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)

        // Assumes a non-null item at every bound position.
        val item = getItem(position)!!

        if (item.type == MainBoardType.BANNER) {
            val pager = viewHolder.itemView.findViewById<LoopingViewPager>(ViewIds.pager_section)
            pager.adapter
            mBanner.setPager(viewHolder.itemView, item.list as ArrayList<BannerData>)
        } else if (item.board_type != null) {
            val boardType = item.board_type!!

            // Safe only because onCreateViewHolder creates a BoardViewHolder for every non-banner
            // view type.
            val vh = viewHolder as BoardViewHolder
            viewHolder.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.title

            // A recycled card may have had its tab row hidden, either by the NOTICE branch or by
            // the holder's init, so it is shown again whenever an artist name exists.
            if(StringUtil.isNotEmpty(mArtistName)){
                viewHolder.itemView.findViewById<FrameLayout>(ViewIds.layout_tab).visibility = View.VISIBLE
            }

            // This first binding of btn_detail applies when the item's list is null. When the list
            // is non-null, the NOTICE and INFO cases bind the button again inside the post loop.
            when (item.type) {
                MainBoardType.NOTICE -> {
                    viewHolder.itemView.findViewById<FrameLayout>(ViewIds.layout_tab).visibility = View.GONE
                    viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail).setClickAnimationListener {
                        openNoticeList(boardType, item)
                    }
                }
                MainBoardType.INFO -> {
                    viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail)
                        .setClickAnimationListener {
                            openInfoBoard(item)
                        }
                }
                MainBoardType.FREE -> {
                    viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail)
                        .setClickAnimationListener {
                            openFreeBoard(item)
                        }
                }
                MainBoardType.PLAY -> {
                    viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail)
                        .setClickAnimationListener {
                            openPlayBoard(item)
                        }
                }
                else -> {
                    viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail)
                        .setClickAnimationListener {
                            openDefaultBoardList(boardType, item)
                        }
                }
            }

            // listener 등록하기 전에 등록 해제
            viewHolder.itemView.findViewById<TabLayout>(ViewIds.tabLayout).clearOnTabSelectedListeners()
            // The listeners were cleared just above because holders are recycled. Without that, a
            // tab selection would also fire the listeners left behind by earlier items.
            viewHolder.itemView.findViewById<TabLayout>(ViewIds.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    mListener.invoke(item.type, tab.position)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            })

            // 초기화
            viewHolder.itemView.findViewById<FrameLayout>(ViewIds.layout_frame1)?.visibility = View.GONE
            viewHolder.itemView.findViewById<FrameLayout>(ViewIds.layout_frame2)?.visibility = View.GONE
            viewHolder.itemView.findViewById<FrameLayout>(ViewIds.layout_frame3)?.visibility = View.GONE
            viewHolder.itemView.findViewById<FrameLayout>(ViewIds.layout_frame4)?.visibility = View.GONE
            viewHolder.itemView.findViewById<FrameLayout>(ViewIds.layout_frame5)?.visibility = View.GONE
            // The null-list branches below can make the button INVISIBLE or GONE, so every bind
            // starts from VISIBLE.
            viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail)?.visibility = View.VISIBLE


            // A non-null list shows the button card even when the list is empty. In that case no
            // slot is shown and the button reads detail_view.
            if (item.list != null) {
                viewHolder.itemView.findViewById<CardView>(ViewIds.btn_frame)?.visibility =
                    View.VISIBLE

                // Each entry must be a BoardContentsData, and the list may hold at most five
                // entries, since the slot arrays have five elements. For example, three entries
                // show slots 0 to 2 and leave slots 3 and 4 hidden.
                for ((index, any) in item.list!!.withIndex()) {

                    val data = any as BoardContentsData
                    vh.arrFrame[index].visibility = View.VISIBLE
                    vh.arrTitle[index].text = data.title

                    val imageView = vh.arrImg[index]
                    // Thumbnail sources are checked in order: a board picture loaded by the post
                    // _id, then the wimg URL, then a video thumbnail from vid. If none applies,
                    // the image is hidden so the slot holds text only.
                    if (data.pic) {
                        imageView.visibility = View.VISIBLE
                        intoBoard(imageView, mRequestManager, data._id, true)
                    } else if (StringUtil.isNotEmpty(data.wimg)){
                        imageView.visibility = View.VISIBLE
                        into(imageView, data.wimg)
                    } else if (StringUtil.isNotEmpty(data.vid) && data.vid != "000000000000000000000000") {
                        imageView.visibility = View.VISIBLE
                        intoPlay(imageView, data.vid, true)
                    }else{
                        imageView.visibility = View.GONE
                    }

                    val tvSub = vh.arrSub[index]
                    val date = data.adate.toDate(mContext)


                    // NOTICE and INFO show only the date. Every other type adds the reply and like
                    // counts after it.
                    when (item.type) {
                        MainBoardType.NOTICE -> {
                            tvSub.text = date
                            // Rebinds btn_detail once per post. The list opener used here passes
                            // the plain section title.
                            viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail)
                                .setClickAnimationListener {
                                    openNoticeBoardList(boardType, item)
                                }
                            vh.arrFrame[index].setClickAnimationListener {
                                openNoticePostDetail(any, boardType, item)
                            }
                        }
                        MainBoardType.INFO -> {
                            tvSub.text = date
                            viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail)
                                .setClickAnimationListener {
                                    openInfoBoardList(boardType, item)
                                }
                            vh.arrFrame[index].setClickAnimationListener {
                                openInfoPostDetail(any, boardType, item)
                            }
                        }
                        else -> {
                            // Builds the date, " | ", the reply label and count, " | ", the like
                            // label and count, and ends with a trailing space. For example, a post
                            // with 3 replies and 5 likes reads as date | reply label 3 | like
                            // label 5.
                            tvSub.text =
                                date + " | ${
                                    mContext.getString(R.string.reply)
                                } " + data.reply.toComma() + " | ${mContext.getString(R.string.like)} " + data.like.toComma() + " "
                            vh.arrFrame[index].setClickAnimationListener {
                                openPostDetail(any, boardType, item)
                            }
                        }
                    }
                }

                // get detail
                viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail).text =
                    mContext.getString(R.string.detail_view)

            } else {

                // With a null list, INFO keeps the card frame but makes the button INVISIBLE, so
                // the button still takes its space. NOTICE drops the button entirely. Every other
                // type turns it into a first-write button.
                if(item.type == MainBoardType.INFO){
                    viewHolder.itemView.findViewById<CardView>(ViewIds.btn_frame)?.visibility =
                        View.VISIBLE
                    viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail)?.visibility = View.INVISIBLE
                    // get detail
                    viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail).text =
                        mContext.getString(R.string.detail_view)
                }else if(item.type == MainBoardType.NOTICE){
                    viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail)?.visibility = View.GONE
                }else{
                    viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail)?.visibility = View.VISIBLE

                    // The button opens the write screen that matches the section type.
                    viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail)?.text =
                        mContext.getString(R.string.first_write)
                    viewHolder.itemView.findViewById<Button>(ViewIds.btn_detail)
                        ?.setClickAnimationListener {
                            openWriteByType(item, boardType)
                        }
                }
            }
        }
    }

    /**
     * Opens the section's board list with its title and no artist code.
     */
    private fun openNoticeList(
        boardType: ArtistBoardType,
        item: LoungeSectionBoard
    ) {
        BoardListActivity.open(mContext, boardType, item.title)
    }

    private fun openNoticeBoardList(
        boardType: ArtistBoardType,
        item: LoungeSectionBoard
    ) {
        BoardListActivity.open(mContext, boardType, item.title)

    }

    private fun openInfoBoardList(
        boardType: ArtistBoardType,
        item: LoungeSectionBoard
    ) {
        // The artist code is passed only while mParam.i is true; otherwise the list opens without
        // one.
        BoardListActivity.open(mContext, boardType, item.title, if(mParam.i) mCode else null)
    }

    private fun openNoticePostDetail(
        any: Any,
        boardType: ArtistBoardType,
        item: LoungeSectionBoard
    ) {
        // check post
        val data = any as BoardContentsData
        // A linked post opens in WebActivity, with the post's contents passed as the page source.
        // Any other post opens its detail screen by _id.
        if (data.is_link) {
            WebActivity.open(mContext, WebActivity.WebType.WEB, data.title, data.contents)
        } else {
            BoardDetailNoticeActivity.open(mContext, boardType, data._id, item.title)
        }
    }

    private fun openInfoPostDetail(
        any: Any,
        boardType: ArtistBoardType,
        item: LoungeSectionBoard
    ) {
        // check post
        val data = any as BoardContentsData
        if (data.is_link) {
            WebActivity.open(mContext, WebActivity.WebType.WEB, data.title, data.contents)
        } else {
            BoardDetailActivity.open(mContext, boardType, data._id, item.title)
        }
    }


    private fun openPostDetail(any: Any, boardType: ArtistBoardType, item: LoungeSectionBoard) {
        // check post
        val data = any as BoardContentsData
        if (data.is_link) {
            WebActivity.open(mContext, WebActivity.WebType.WEB, data.title, data.contents)
        } else {
            BoardDetailActivity.open(mContext, boardType, data._id, item.title)
        }
    }

    /**
     * PLAY opens BoardPlayWriteActivity in CONTENTS mode. FREE and INFO open BoardWriteActivity
     * and pass mCode only while mParam.f or mParam.i, respectively, is true.
     */
    private fun openWriteByType(item: LoungeSectionBoard, boardType: ArtistBoardType) {
        if(item.type == MainBoardType.PLAY) {
            BoardPlayWriteActivity.open(
                mContext,
                BoardPlayWriteActivity.ViewType.CONTENTS,
                item.title,
                if(mParam.p) mCode else null
            )
        } else if(item.type == MainBoardType.FREE) {
            BoardWriteActivity.open(
                mContext,
                boardType,
                item.title,
                if(mParam.f) mCode else null
            )
        } else if(item.type == MainBoardType.INFO) {
            BoardWriteActivity.open(
                mContext,
                boardType,
                item.title,
                if(mParam.i) mCode else null
            )
        }else {
            // Any other type opens the write screen without an artist code.
            BoardWriteActivity.open(
                mContext,
                boardType,
                item.title
            )
        }
    }

    private fun openDefaultBoardList(boardType: ArtistBoardType, item: LoungeSectionBoard) {
        BoardListActivity.open(mContext, boardType, item.title)
    }


    /**
     * When the flag is set, the title becomes the artist name, a space and the section title, for
     * example "A Info" for artist "A" and title "Info", and the code goes along with it. FREE and
     * PLAY below do the same with their own flags.
     */
    private fun openInfoBoard(item: LoungeSectionBoard) {
       BoardListActivity.open(mContext, ArtistBoardType.INFO, if(mParam.i)  mArtistName +" "+item.title else item.title, if(mParam.i) mCode else null)
    }

    private fun openFreeBoard(item: LoungeSectionBoard) {
        BoardListActivity.open(mContext, ArtistBoardType.FREE, if(mParam.f)  mArtistName +" "+item.title else item.title, if(mParam.f) mCode else null)
    }

    private fun openPlayBoard(item: LoungeSectionBoard) {
        BoardListActivity.open(mContext, ArtistBoardType.PLAY, if(mParam.p) mArtistName +" "+ item.title else item.title, if(mParam.p) mCode else null)
    }

    /**
     * Clears the banner controller before the base adapter's own clearing.
     */
    override fun clear(){
        mBanner?.clear()
        super.clear()
    }
}
