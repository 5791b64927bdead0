/*
 * Shows banners in a pager and sends a tap on a banner to a screen chosen by its numeric type.
 * createView inflates the banner layout, and bindBanner loads the picture and attaches a click
 * listener that calls bannerAction. bannerAction opens the destination for the type, then reports
 * the click to the server whatever the type was. The reply to that report is discarded by an empty
 * callback.
 */
package app.home

import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.dialog2.NoticePopup
import app.util.intoBanner
import app.util.setClickAnimationListener
import app.util2.StringUtil

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt._frame.artist.ArtistActivity
import com.dalnolin.mmt._frame.board.BoardDetailActivity
import com.dalnolin.mmt._frame.board.BoardDetailNoticeActivity
import com.dalnolin.mmt._frame.event.EventListActivity
import com.dalnolin.mmt._frame.event.EventVoteRankActivity
import com.dalnolin.mmt._frame.point.PointPurchaseActivity
import com.dalnolin.mmt._frame.vote.VoteRankActivity
import com.dalnolin.mmt._frame.web.WebActivity
import com.dalnolin.mmt.network.model.BannerData
import com.dalnolin.mmt.network.model.ObjectIDData

import okhttp3.ResponseBody

import app.rank.RankPeriod

import app.banner.BaseBannerAdapter

import com.dalnolin.mmt.R.id as ViewIds

/**
 * The same list goes to the base adapter, and bindBanner reads items from it by position.
 */
class BannerAdapter(
  var mContext: AnimatedActivity,
  val list: List<BannerData>,
  isAutoScroll: Boolean = true,
) : BaseBannerAdapter<BannerData>(list, isAutoScroll) {

  override fun createView(position: Int, container: ViewGroup, viewType: Int): View {
    return LayoutInflater.from(container.context)
      .inflate(R.layout.item_banner, container, false)
  }

  override fun bindBanner(convertView: View, position: Int, viewType: Int) {
    val item = list[position]

    convertView.findViewById<ImageView>(ViewIds.iv_banner).intoBanner(item.pic)
    convertView.setClickAnimationListener {
      bannerAction(item)
    }
  }

  /**
   * Types 0 to 11 each map to one destination; any other type opens nothing but still reaches the
   * click report after the when.
   */
  fun bannerAction(obj: BannerData) {
    when (obj.type) {
      // 공지
      0 -> {
        // A null or empty id skips the notice popup, as does the one fixed id listed in the check.
        obj.vid?.let {
          if (StringUtil.isNotEmpty(it) && it != "000000000000000000000000") {
            NoticePopup.open(mContext, it)
          }
        }
      }
      // 외부링크
      1 -> {
        if (StringUtil.isNotEmpty(obj.url)) {
          WebActivity.open(mContext, url = obj.url)
        }
      }
      // 1km
      2 -> {
        VoteRankActivity.open(
          mContext,
          VoteRankActivity.TypeView.MONTHLY,
          RankPeriod.MONTHLY,
          vId = obj.vid,
          title = obj.title
        )
      }
      // 동영상
      3 -> {
        // Opened through an implicit ACTION_VIEW intent, so any installed app that accepts the URI
        // handles it and receives the fullscreen extra.
        obj.url?.let {
          if (StringUtil.isNotEmpty(it)) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
            intent.putExtra("force_fullscreen", true)
            mContext.startActivity(intent)
          }
        }
      }
      // 공지 내부링크
      4 -> {
        obj.vid?.let {
          if (StringUtil.isNotEmpty(it)) {
            BoardDetailNoticeActivity.open(mContext, ArtistBoardType.NOTICE, it, obj.title ?: "")
          }
        }
      }
      // 아티스트
      5 -> {
        // For artist banners the url field carries the identifier that ArtistActivity.open
        // receives.
        obj.url?.let {
          if (StringUtil.isNotEmpty(it)) {
            ArtistActivity.open(mContext, it)
          }
        }
      }
      // 1:1문의
      6 -> {
        // Types 6, 8, 9 and 10 pass vid and title through unchecked, unlike types 0, 4 and 5,
        // which first test for null or empty.
        BoardDetailNoticeActivity.open(mContext, ArtistBoardType.HELP, obj.vid, obj.title)
      }
      // 충전
      7 -> {
        PointPurchaseActivity.open(mContext)
      }
      // 플레이리스트
      8 -> {
        BoardDetailActivity.open(mContext, ArtistBoardType.PLAY, obj.vid, obj.title)
      }
      // 자유게시판
      9 -> {
        BoardDetailActivity.open(mContext, ArtistBoardType.FREE, obj.vid, obj.title)
      }
      // 콘테스트
      10 -> {
        EventVoteRankActivity.open(mContext, obj.vid, obj.title)
      }
      // 서바이벌
      11 -> {
        EventListActivity.open(mContext)
      }
    }

    // If ApiClient.with() returns null, the safe calls skip the report silently; otherwise the
    // banner's _id is sent after navigation has already started.
    ApiClient.with()?.clickPopupCount(ObjectIDData(obj._id))?.enqueue(
      ApiClickCallback(
        mContext
      )
    )
  }

  /**
   * onResponse does nothing, so the result of the click report never affects the UI.
   */
  class ApiClickCallback(context: AnimatedActivity) :
    ApiCallback<ResponseBody>(context, false) {
    override fun onResponse(success: Boolean, resultData: ResponseBody?, resultMsg: String?) {
    }
  }
}
