package stubs.server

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

data class AccountData(val email: String, val atype: Int?)

data class UserCertificationItemData(val today: Long, val monthly: Long, val total: Long)

data class UserCertificationData(val date: String, val clap: UserCertificationItemData, val vote: UserCertificationItemData)

data class InquiryData(val _id: String, val msg: String, val adate: String, val reply: Boolean)

fun Inquiry.toInquiryData() = InquiryData(_id, msg, adate, reply)
