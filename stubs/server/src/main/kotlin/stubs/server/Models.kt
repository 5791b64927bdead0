package stubs.server

import com.google.gson.JsonArray

// Replies, named and shaped like the app's models (com.dalnolin.mmt.network.model): Gson writes
// the property names, and leaves out nulls, so every non-null field of the app's model is set.

data class AppVersionData(val os: String, val ver_code: Int, val ver_name: String, val force: Boolean, val update: Boolean)

data class ObjectIDData(val _id: String)

data class ProfileData(val pic: String?, val exp: Long, val next: Long, val lv: Int, val point1: Long, val point2: Long, val cash: Long)

data class CustomerData(
    val akey: String?,
    val cid: String?,
    val nick: String?,
    val pic: String?,
    val push: Boolean,
    val exp: Long,
    val next: Long,
    val lv: Int,
    val point1: Long,
    val point2: Long,
    val cash: Long,
    val seq: Long,
    val artist: String,
    val code: String,
    val artist_pic: String?,
    val notice: List<Notice>?
)

fun Account.toProfileData() = ProfileData(pic, exp, next, lv, point1, point2, cash)

/** The account as the app keeps it in its session: [artist] is the artist's name, [code] its code. */
fun Account.toCustomerData(store: Store): CustomerData {
    val artist = store.artist(code)
    return CustomerData(
        akey, _id, nick, pic, push, exp, next, lv, point1, point2, cash, seq,
        artist?.name ?: "", artist?.code ?: "", artist?.pic, store.notices
    )
}

data class UserData(val seq: Long, val pic: String, val name: String, val lv: Int)

data class VoteRankData(val pic: String, val code: String, val name: String, val total: Long)

data class MelviTixData(val pic: String, val code: String, val name: String, val fan: Long)

data class UserArtistData(
    val pic: String, val code: String, val name: String, val total: Long, val per: Double, val days: Long, val rank: Long
)

data class UserProfileData(
    val user: UserData,
    val clap_artist: List<UserArtistData>,
    val vote_artist: List<UserArtistData>,
    val clap_artist_m: List<UserArtistData>,
    val vote_artist_m: List<UserArtistData>,
    val artist: UserArtistData,
    val adate: String
)

data class ArtistData(
    val pic: String, val code: String, val name: String, val birth: String, val nm: String, val wiki: String?,
    val fan: Long, val fan_r: Long, val cheer: Long,
    val clap_r: Long, val clap_t: Long, val clap_w: Int, val clap_u: List<UserData>,
    val vote_r: Long, val vote_t: Long, val vote_w: Int, val play: Long, val vote_u: List<UserData>,
    val clap_m: List<UserData>, val vote_m: List<UserData>,
    val point1: Long, val point2: Long, val dona_t: Long, val dona_r: Long, val ev_w: Int, val dw: Long, val dw1: Long,
    val b: String
)
// Points (PointApi.kt)

data class RequestSingleData(val data: String?)

data class CustomerPointData(val point1: Long, val point2: Long, val cash: Long)

data class MissionData(val goal: Long, val name: String, val code: String, val reward: Int, val progress: Long, val clear: Boolean)

data class MissionSummaryData(
    val goal: Long,
    val progress: Long,
    val dday: String,
    val clear: Boolean,
    val clear_reward: Int,
    val mission: List<MissionData>?,
    val point1: Long,
    val point2: Long
)

data class RoulettePrepare(val delay: Int, val next: String, val active: Boolean, val key: String, val fdpass: Boolean, val reduce: Boolean, val time: Int)

data class LoungePointData(val banner: JsonArray?, val mission: MissionSummaryData?, val roulette: RoulettePrepare?, val ads: Boolean?)

data class PointFreePrepare(
    val _id: String,
    val type: Int,
    val name: String,
    val pg: Int,
    val max: Int,
    val point: Long,
    val next: String,
    val key: String,
    val pass: Boolean,
    val fdpass: Boolean,
    val ads: Int
)

data class PointFreePassData(val price: Int, val range: Int, val remain: String?, val active: Boolean)

data class LoungePointFreeData(
    val pass: PointFreePassData?,
    val banner: JsonArray?,
    val data: List<PointFreePrepare>?,
    val point1: Long,
    val point2: Long,
    val cash: Long
)

data class LoungePointPurchaseData(
    val banner: JsonArray?,
    val trade: List<Trade>?,
    val product: JsonArray?,
    val point1: Long,
    val point2: Long,
    val cash: Long
)

data class HistoryPointData(val action: Int, val reason: Int, val value: Long, val detail: String, val artist: String, val adate: String)
data class AccountData(val email: String, val atype: Int?)

data class UserCertificationItemData(val today: Long, val monthly: Long, val total: Long)

data class UserCertificationData(val date: String, val clap: UserCertificationItemData, val vote: UserCertificationItemData)

data class InquiryData(val _id: String, val msg: String, val adate: String, val reply: Boolean)

fun Inquiry.toInquiryData() = InquiryData(_id, msg, adate, reply)
