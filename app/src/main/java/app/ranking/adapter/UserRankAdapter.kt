/*
 * Fills each row of a user clap ranking with profile picture, name, rank, clap points, the user's
 * artist and a level label. onCreateViewHolder inflates item_user_rank, and the holder sets fonts
 * once per row. onBindViewHolder rewrites every field for the bound position, so a reused row
 * keeps nothing from its earlier item. Tapping the picture opens that user's page through
 * UserActivity, using the item's seq.
 */
package app.ranking.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.util.focusWord
import app.util.font
import app.util.intoProfile
import app.util.setClickAnimationListener
import app.util.toComma
import app.util.toLevel
import app.util.toLevelColor
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.user.UserActivity
import com.dalnolin.mmt.network.model.ClapRankUserData
import kotlinx.android.synthetic.main.item_user_rank.view.*

class UserRankAdapter(val mContext: AnimatedActivity, val updateListener: (msg: String) -> Unit) : BaseListAdapter<ClapRankUserData>() {
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    class UserRankViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // 폰트
            itemView.tv_point.font("Sora-SemiBold.ttf")
            itemView.tv_rank.font("Sora-Light.ttf")
            itemView.tv_name.font("NotoSansKR-Regular-Hestia.otf")
            itemView.tv_artist.font("NotoSansKR-Regular-Hestia.otf")
            itemView.tv_lv.font("NotoSansKR-Regular-Hestia.otf")

            // The selected state is set once here and binding never changes it, so it holds for
            // the life of the reused row.
            itemView.tv_point.isSelected = true
        }
    }

    /**
     * 유저 정보 페이지 열기
     * */
    fun openUserPage(data: ClapRankUserData, v: View) {
        // Only seq identifies the user for the opened screen. The tapped view is not passed on.
        UserActivity.open(mContext, data.seq)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)

        val item = getItem(position)
        val itemView = viewHolder.itemView

        itemView.iv_image.intoProfile(item.pic, true, false)

        itemView.tv_name.text = item.name
        itemView.tv_name.focusWord(size = 22)

        // 클랩 수
        if (item.clap < 1) {
            // A clap count below 1 hides both numbers behind "-", so a user with 0 claps shows no
            // rank even if the data holds one.
            itemView.tv_point.text = "-"
            itemView.tv_rank.text = "-"
        } else {
            itemView.tv_rank.text = item.rank.toString()
            itemView.tv_point.text = item.clap.toComma()
        }

        // The badge color here depends only on rank and not on claps, and there are only two
        // colors. A rank-1 row with 0 claps still gets the top color while its rank text reads
        // "-".
        if (item.rank == 1) { // 1등
            itemView.tv_rank.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_top))
        } else { // 그 외
            itemView.tv_rank.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rank_middle))
        }

        // 가수
        itemView.tv_artist.text = item.artist

        // 레벨
        itemView.tv_lv.text = item.lv.toLevel()
        // Both the level text and its color come from item.lv, so the label and its color always
        // match the same level.
        itemView.tv_lv.toLevelColor(item.lv)

        // 유저 페이지
        itemView.iv_image.setClickAnimationListener { view -> openUserPage(item, view) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserRankViewHolder {
        // The row is inflated with the list as parent for layout params but left unattached, since
        // RecyclerView attaches it.
        val view = inflater.inflate(R.layout.item_user_rank, parent, false)
        return UserRankViewHolder(mContext, view)
    }
}
