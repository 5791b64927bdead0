package app.vote.model

import androidx.lifecycle.ViewModel
import com.dalnolin.mmt.network.model.VoteData
import com.dalnolin.mmt.network.model.VoteRankHashData

/** What a vote's ranking screens share: the user's point2, the vote, its status and the ranks by code. */
class VoteViewModel : ViewModel() {
    var mMyPoint2: Long = 0
    var mVoteInfo: VoteData? = null
    var mStatus: Int = 0
    var mRankList: MutableMap<String, VoteRankHashData> = HashMap()
}
