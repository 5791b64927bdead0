/*
 * Builds a user's page from SectionUser items plus one UserProfileData given through setData. The
 * item's SectionType ordinal picks the view type. HEADER rows show the user and their artist.
 * Every other row shows a titled artist list picked by the section's tag, or "-" when that list is
 * empty. Nothing is bound until a profile is set, and a tap on a list row opens
 * UserArtistRankActivity with the same rank type and period.
 */
package app.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import app.rank.RankPeriod
import app.util.font
import app.util.intoArtist
import app.util.intoProfile
import app.util.setClickAnimationListener
import app.util.toDateTime
import app.util.toLevel
import app.util.toLevelColor
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.user.UserArtistRankActivity
import com.dalnolin.mmt._frame.user.UserArtistRankActivity.RankType
import com.dalnolin.mmt._frame.user.model.SectionType
import com.dalnolin.mmt._frame.user.model.SectionUser
import com.dalnolin.mmt.network.model.UserProfileData
import kotlinx.android.synthetic.main.section_artist_user.view.*
import kotlinx.android.synthetic.main.section_user_header.view.*

/**
 * A user's page: the header (the user and their artist), then one row per SectionUser of type
 * ARTIST, whose tag names the list of UserProfileData it shows (vote_m, clap_m, vote, clap). A row
 * opens that ranking in full.
 */
class UserAdapter(val mContext: AnimatedActivity) : BaseListAdapter<SectionUser>() {

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    // Only stored by setData, which does not refresh the list, so rows bound before it stay empty
    // until they are bound again.
    private var mProfile: UserProfileData? = null

    fun setData(profile: UserProfileData) {
        mProfile = profile
    }

    // This ordinal must match the HEADER check in onCreateViewHolder.
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than HEADER gets the artist list layout.
        return if (viewType == SectionType.HEADER.ordinal) {
            HeaderViewHolder(inflater.inflate(R.layout.section_user_header, parent, false))
        } else {
            ArtistViewHolder(inflater.inflate(R.layout.section_artist_user, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val section = getItem(position)
        val v = holder.itemView
        // Without a profile the bind stops here, after the base class's bind, and leaves the row
        // as it was.
        val profile = mProfile ?: return

        if (section.type == SectionType.HEADER) {
            v.iv_image.intoProfile(profile.user.pic, false, true)
            v.tv_lv.text = profile.user.lv.toLevel()
            v.tv_lv.toLevelColor(profile.user.lv)
            v.tv_name.text = profile.user.name
            v.iv_artist.intoArtist(profile.artist.pic, true, true)
            v.tv_artist.text = profile.artist.name
            v.tv_date.text = mContext.getString(R.string.tv_user_joined, profile.adate.toDateTime(mContext))
            return
        }

        v.tv_title.text = section.title
        // Any tag other than the first three, null included, falls through to the total clap list.
        // Example: tag "clap_m" gives profile.clap_artist_m, RankType.CLAP and RankPeriod.MONTHLY.
        val (list, type, range) = when (section.tag) {
            "vote_m" -> Triple(profile.vote_artist_m, RankType.VOTE, RankPeriod.MONTHLY)
            "clap_m" -> Triple(profile.clap_artist_m, RankType.CLAP, RankPeriod.MONTHLY)
            "vote" -> Triple(profile.vote_artist, RankType.VOTE, RankPeriod.TOTAL)
            else -> Triple(profile.clap_artist, RankType.CLAP, RankPeriod.TOTAL)
        }
        if (list.isNotEmpty()) {
            // A new UserArtistAdapter is made on each bind and filled with the whole list.
            v.list.adapter = UserArtistAdapter(mContext, type, range).apply { addAll(list) }
            v.list.visibility = View.VISIBLE
            v.tv_sub.visibility = View.GONE
        } else {
            v.list.visibility = View.GONE
            v.tv_sub.visibility = View.VISIBLE
            v.tv_sub.text = "-"
        }
        // The whole row is the click target, and a null title is passed as an empty string.
        v.setClickAnimationListener {
            UserArtistRankActivity.open(mContext, type, range, profile.user.seq, section.title ?: "")
        }
    }

    // Fonts are set once per holder, and the bind only sets texts and images.
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.tv_name.font("DoHyeon-Regular.ttf")
            view.tv_lv.font("NotoSansKR-Regular-Hestia.otf")
            view.tv_artist.font("NotoSansKR-Medium-Hestia.otf")
            view.tv_date.font("NotoSansKR-Light-Hestia.otf")
        }
    }

    inner class ArtistViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.tv_title.font("NotoSansKR-Medium-Hestia.otf")
            view.tv_sub.font("Sora-SemiBold.ttf")
        }
    }
}
