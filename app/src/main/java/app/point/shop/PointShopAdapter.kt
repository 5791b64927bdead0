/*
 * Shows a point shop as one RecyclerView list that mixes banners, trade offers, purchasable
 * products, a point balance header and subtitles. getItemViewType maps each item's class to a view
 * type from 0 to 4, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts the item back to that class and fills its views. Fonts and gradient
 * colours are set once per holder in its init block, while texts, visibility and click listeners
 * are set again on every bind. A shared BannerController creates the banner holder and fills its
 * pager, and clear empties it along with the list. Trade results reach the owner through
 * mListener, and product purchases are handed to GoogleBilling.
 */
package app.point.shop

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.asksira.loopingviewpager.LoopingViewPager
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.model.LoungeSectionBanner
import com.dalnolin.mmt.network.model.ItemProductData
import com.dalnolin.mmt.network.model.ItemTradeData
import com.dalnolin.mmt.network.model.PointData
import com.dalnolin.mmt.network.model.RequestSingleData
import com.dalnolin.mmt._frame.point.wrapper.GoogleBilling
import ads.BannerController
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.trade.PointTradeDialog
import app.util.focusWord
import app.util.font
import app.util.toComma
import app.util.toPrice
import app.util2.AnimationHelper
import app.util2.DebugLog
import app.util2.ViewHelper
import app.model.TradeType
import com.dalnolin.mmt.R.id as ViewIds

/**
 * mListener receives the Boolean that PointTradeDialog passes back after a trade that was opened
 * from a trade row.
 */
class PointShopAdapter(val mContext: AnimatedActivity, val mListener:(Boolean)->Unit): BaseListAdapter<Any>() {
    /**
     * One controller serves every banner row: it creates the banner holder in onCreateViewHolder
     * and is given each banner's data in onBindViewHolder.
     */
    var mBanner: BannerController = BannerController(mContext)
    private val  inflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Clears the banner controller first, then the list data held by BaseListAdapter.
     */
    override fun clear() {
        mBanner.clear()
        super.clear()
    }

    /**
     * Holder for trade rows; the fonts are applied once when the holder is created, so rebinding a
     * recycled holder does not repeat them.
     */
    inner class TradeViewHolder(view: View): RecyclerView.ViewHolder(view) {
        init {
            font(view.findViewById(ViewIds.tv_name), "NotoSansKR-Medium-Hestia.otf")
            font(view.findViewById(ViewIds.tv_sub), "NotoSansKR-Light-Hestia.otf")
            font(view.findViewById(ViewIds.tv_price), "NotoSansKR-Medium-Hestia.otf")
        }
    }

    /**
     * Holder for product rows; all five text views get the same medium font.
     */
    inner class ProductViewHolder(view: View): RecyclerView.ViewHolder(view) {
        init {
            font(view.findViewById(ViewIds.tv_name), "NotoSansKR-Medium-Hestia.otf")
            font(view.findViewById(ViewIds.tv_sub), "NotoSansKR-Medium-Hestia.otf")
            font(view.findViewById(ViewIds.tv_event_value), "NotoSansKR-Medium-Hestia.otf")
            font(view.findViewById(ViewIds.tv_event), "NotoSansKR-Medium-Hestia.otf")
            font(view.findViewById(ViewIds.tv_price), "NotoSansKR-Medium-Hestia.otf")
        }
    }

    inner class SubTitleViewHolder(view: View): RecyclerView.ViewHolder(view) {
        init {
            font(view.findViewById(ViewIds.tv_sub_title), "DoHyeon-Regular.ttf")
        }
    }

    /**
     * Holder for the balance header; each of the three name labels gets a fixed two-colour
     * gradient from stop 0 to stop 1, set only here because it does not depend on the bound data.
     */
    inner class PointHeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {
        init {
            font(view.findViewById(ViewIds.tv_point1), "Sora-Medium.ttf")
            font(view.findViewById(ViewIds.tv_point2), "Sora-Medium.ttf")
            font(view.findViewById(ViewIds.tv_cash), "Sora-Medium.ttf")
            font(view.findViewById(ViewIds.tv_point1_name), "NotoSansKR-Medium-Hestia.otf")
            font(view.findViewById(ViewIds.tv_point2_name), "NotoSansKR-Medium-Hestia.otf")
            font(view.findViewById(ViewIds.tv_cash_name), "NotoSansKR-Medium-Hestia.otf")
            ViewHelper.setLinearGradientText(view.findViewById(ViewIds.tv_point1_name), intArrayOf(Color.parseColor("#00efd1"),Color.parseColor("#0086b6")), floatArrayOf(0f, 1f))
            ViewHelper.setLinearGradientText(view.findViewById(ViewIds.tv_point2_name), intArrayOf(Color.parseColor("#fb39c4"),Color.parseColor("#8400ff")), floatArrayOf(0f, 1f))
            ViewHelper.setLinearGradientText(view.findViewById(ViewIds.tv_cash_name), intArrayOf(Color.parseColor("#fffc00"),Color.parseColor("#ff8500")), floatArrayOf(0f, 1f))
        }
    }

    /**
     * The order of checks decides the type: any item that is not one of the first four classes
     * gets type 4, and onBindViewHolder then casts it to RequestSingleData, so the list may hold
     * only these five classes.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        return when (item) {
            is LoungeSectionBanner -> 0
            is ItemTradeData -> 1
            is ItemProductData -> 2
            is PointData -> 3
            else -> 4
        }
    }

    /**
     * Every type returned by getItemViewType has a branch here, so the else branch is reached only
     * by a value outside 0 to 4. Views are inflated with attachToRoot false because the
     * RecyclerView attaches them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                return mBanner.BannerViewHolder(parent.context, inflater.inflate(R.layout.section_banner, parent, false))
            }
            1 -> {
                return TradeViewHolder(inflater.inflate(R.layout.item_point_pruchase_trade, parent, false))
            }
            2 -> {
                return ProductViewHolder(inflater.inflate(R.layout.item_point_purchase_product, parent, false))
            }
            3 -> {
                return PointHeaderViewHolder(inflater.inflate(R.layout.section_point_header, parent, false))
            }
            4 -> {
                return SubTitleViewHolder(inflater.inflate(R.layout.section_sub_title, parent, false))
            }
            else -> throw IllegalArgumentException("error")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The base adapter's binding runs before the type-specific code below.
        super.onBindViewHolder(viewHolder, position)

        val itemView = viewHolder.itemView

        // Each branch casts the item with as, which matches the class that getItemViewType tested
        // for the same position.
        if(viewHolder.itemViewType == 0) {
            val data = getItem(position) as LoungeSectionBanner
            val pagerAdapter = itemView.findViewById<LoopingViewPager>(ViewIds.pager_section).adapter
            // The banner controller fills the pager inside this row from the item's banner data.
            mBanner.setPager(itemView, data.banner)
        }
        else if(viewHolder.itemViewType == 1) {
            val data = getItem(position) as ItemTradeData
            DebugLog("item $data")

            // data.type is compared with TradeType ordinals, so it holds an enum position; a value
            // matching none of the three branches leaves the images and texts unchanged, including
            // whatever an earlier bind of this recycled holder set.
            if(data.type == TradeType.CASH_T_POINT1.ordinal) {
                itemView.findViewById<ImageView>(ViewIds.iv_image).setImageResource(R.mipmap.img_clap_coin)
                itemView.findViewById<ImageView>(ViewIds.iv_price).setImageResource(R.mipmap.img_star_coin)
                itemView.findViewById<TextView>(ViewIds.tv_name).text = mContext.getString(R.string.tv_point1_trade)
                // The ratio is formatted by toComma and passed as the single argument of the
                // format string.
                itemView.findViewById<TextView>(ViewIds.tv_sub).text = mContext.getString(R.string.tv_point1_trade_sub, toComma(data.ratio))
            }
            else if(data.type == TradeType.CASH_T_POINT2.ordinal) {
                itemView.findViewById<ImageView>(ViewIds.iv_image).setImageResource(R.mipmap.img_heart_coin)
                itemView.findViewById<ImageView>(ViewIds.iv_price).setImageResource(R.mipmap.img_star_coin)
                itemView.findViewById<TextView>(ViewIds.tv_name).text = mContext.getString(R.string.tv_point2_trade)
                itemView.findViewById<TextView>(ViewIds.tv_sub).text = mContext.getString(R.string.tv_point2_trade_sub, toComma(data.ratio))
            }
            else if(data.type == TradeType.POINT2_T_POINT1.ordinal) {
                itemView.findViewById<ImageView>(ViewIds.iv_image).setImageResource(R.mipmap.img_clap_coin)
                itemView.findViewById<ImageView>(ViewIds.iv_price).setImageResource(R.mipmap.img_heart_coin)
                itemView.findViewById<TextView>(ViewIds.tv_name).text = mContext.getString(R.string.tv_point3_trade)
                itemView.findViewById<TextView>(ViewIds.tv_sub).text = mContext.getString(R.string.tv_point3_trade_sub, toComma(data.ratio))
            }

            // The listener is replaced on every bind, so it always captures the item of the
            // current position; the dialog is opened from the callback of makeClicAnimation,
            // called with 150 and 1.2f.
            itemView.findViewById<FrameLayout>(ViewIds.btn_trade).setOnClickListener {
                AnimationHelper.makeClicAnimation(it, 150, 1.2f) {
                    PointTradeDialog.open(mContext, data) {
                        // The Boolean from the dialog is passed to the adapter's owner unchanged.
                        mListener(it)
                    }
                }
            }
        }
        else if(viewHolder.itemViewType == 2) {
            val data = getItem(position) as ItemProductData

            itemView.findViewById<TextView>(ViewIds.tv_name).text = data.name
            itemView.findViewById<TextView>(ViewIds.tv_price).text = toPrice(data.price)

            // Example: bonus 500 shows tv_sub as "+" followed by toComma(500), a space and the
            // cash string; a bonus of 0 or below hides tv_sub.
            if(data.bonus > 0) {
                itemView.findViewById<TextView>(ViewIds.tv_sub).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tv_sub).text = "+" + toComma(data.bonus) + " " + mContext.getString(R.string.cash)
            }
            else {
                itemView.findViewById<TextView>(ViewIds.tv_sub).visibility = View.GONE
            }

            // When an event bonus exists, the regular bonus in tv_sub is struck through and the
            // event value is shown. The flag is added with or, so other paint flags stay; it is
            // set even when tv_sub is hidden because bonus is 0.
            if(data.ev_bonus > 0) {
                itemView.findViewById<TextView>(ViewIds.tv_event).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tv_event_value).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tv_event_value).text = "+" + toComma(data.ev_bonus) + " " + mContext.getString(R.string.cash)
                itemView.findViewById<TextView>(ViewIds.tv_sub).paintFlags = itemView.findViewById<TextView>(ViewIds.tv_sub).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            else {
                itemView.findViewById<TextView>(ViewIds.tv_event).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tv_event_value).visibility = View.GONE
                // Holders are recycled, so the strike-through must be undone here. Only the
                // strike-through flag is cleared; the other paint flags on tv_sub are kept.
                itemView.findViewById<TextView>(ViewIds.tv_sub).paintFlags = itemView.findViewById<TextView>(ViewIds.tv_sub).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }

            // As with trade rows, the listener is set anew on each bind and hands this row's
            // product to GoogleBilling from the click animation's callback.
            itemView.findViewById<FrameLayout>(ViewIds.btn_buy).setOnClickListener {
                AnimationHelper.makeClicAnimation(it, 150, 1.2f) {
                    GoogleBilling.open(mContext, data)
                }
            }
        }
        else if(viewHolder.itemViewType == 3) {
            // Header row: each balance is written first, then focusWord is called on the same view
            // with its own colour and size 36.
            val data = getItem(position) as PointData

            itemView.findViewById<TextView>(ViewIds.tv_point1).text = toComma(data.point1)
            itemView.findViewById<TextView>(ViewIds.tv_point1).focusWord(color = R.color.underline_mint, size = 36)
            itemView.findViewById<TextView>(ViewIds.tv_point2).text = toComma(data.point2)
            itemView.findViewById<TextView>(ViewIds.tv_point2).focusWord(color = R.color.underline_red, size = 36)
            itemView.findViewById<TextView>(ViewIds.tv_cash).text = toComma(data.cash)
            itemView.findViewById<TextView>(ViewIds.tv_cash).focusWord(color = R.color.underline_yellow, size = 36)
        }
        else if(viewHolder.itemViewType == 4) {
            // Subtitle rows carry their text in RequestSingleData.data; focusWord is called here
            // with a colour only and no size, unlike in the header.
            val data = getItem(position) as RequestSingleData

            itemView.findViewById<TextView>(ViewIds.tv_sub_title).text = data.data
            itemView.findViewById<TextView>(ViewIds.tv_sub_title).focusWord(color = R.color.underline_white)
        }
    }
}
