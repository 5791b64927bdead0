package stubs.server

/** The customer/ group of ApiService. */
fun customerRoutes(): Map<String, Handler> = mapOf(
    "customer/login" to ::login,
    "customer/createAccount" to ::createAccount,
    "customer/checkNickname" to { call -> checkNick(call.store, call.str("data") ?: ""); null },
    "customer/updatePushToken" to ::updatePushToken,
    "customer/getProfile" to { call -> call.account.toProfileData() },
    "customer/updateADID" to { call -> call.account.adid = call.need("adid"); null },
    "customer/getUserProfile" to ::getUserProfile,
    "customer/getUserAristTotalList" to ::getUserArtistTotalList,
    "customer/updateProfileImage" to ::updateProfileImage,
    "customer/requestAccountData" to { call -> call.account.let { AccountData(it.email ?: "", it.atype) } },
    "customer/changeNick" to { call -> call.account.nick = checkNick(call.store, call.need("data")); null },
    "customer/changeNotification" to { call -> call.account.push = call.bool("push") ?: throw ApiError(400, "error_invalid_request"); null },
    "customer/unregisterCustomer" to ::unregisterCustomer,
    "customer/getUserCertification" to ::getUserCertification,
)

const val NICK_MIN = 2
const val NICK_MAX = 10

/**
 * LoginData -> CustomerData. With a uid (Kakao id) it signs in that account, else the one that
 * the akey header names; the reply carries the account's akey, issued on its first login.
 */
private fun login(call: Call): CustomerData {
    val uid = call.str("uid")?.takeIf { it.isNotEmpty() }
    val account = if (uid != null) call.store.accountByUid(uid) ?: throw ApiError(400, "error_customer_not_found") else call.account
    checkOpen(account)
    call.str("did")?.let { account.did = it }
    if (account.akey.isNullOrEmpty()) account.akey = Store.newAkey()
    return account.toCustomerData(call.store)
}

/** LoginData -> ObjectIDData whose _id is the new account's akey. */
private fun createAccount(call: Call): ObjectIDData {
    val store = call.store
    val uid = call.need("uid")
    store.accountByUid(uid)?.let {
        checkOpen(it)
        throw ApiError(400, "error_duplicate_account_local")
    }
    val account = Account(
        _id = Store.newId(), akey = Store.newAkey(), seq = store.nextSeq(), uid = uid,
        did = call.str("did"), email = call.str("email"), nick = checkNick(store, call.need("nick")),
        gender = call.int("gender"), age = call.int("age"), atype = call.int("atype")
    )
    store.accounts += account
    return ObjectIDData(account.akey!!)
}

private fun checkOpen(account: Account) {
    if (account.block) throw ApiError(400, "error_customer_block")
    account.unregister_date?.let { throw ApiError(400, "error_customer_unregister_date$it") }
}

/** The nick rules of the app: NICK_MIN..NICK_MAX letters or digits, and not taken. */
fun checkNick(store: Store, text: String): String {
    val nick = text.trim()
    if (nick.length !in NICK_MIN..NICK_MAX) throw ApiError(400, "error_nick_length")
    if (!nick.all { it.isLetterOrDigit() }) throw ApiError(400, "error_nick_invalid")
    if (store.accountByNick(nick) != null) throw ApiError(400, "error_nick_duplicate")
    return nick
}

/**
 * RequestSingleData (an account seq) -> UserProfileData: that user, the artists it voted for and
 * clapped for (this month and in all, the first three), its own artist and when it joined.
 */
private fun getUserProfile(call: Call): UserProfileData {
    val store = call.store
    val account = call.need("data").toLongOrNull()?.let { store.accountBySeq(it) }
        ?: throw ApiError(400, "error_customer_not_found")
    fun list(kind: String, monthly: Boolean) = userArtists(store, account.seq, kind, monthly).take(3)
    val artist = store.artist(account.code)
    val mine = artist?.let { a -> userArtists(store, account.seq, Record.CLAP, false).find { it.code == a.code } }
        ?: UserArtistData(artist?.pic ?: "", artist?.code ?: "", artist?.name ?: "", 0, 0.0, 0, 0)
    return UserProfileData(
        account.toUserData(), list(Record.CLAP, false), list(Record.VOTE, false),
        list(Record.CLAP, true), list(Record.VOTE, true), mine, joined(account._id)
    )
}

/**
 * RequestUserArtistTotal -> [UserArtistData]: one page of the artists that account seq gave votes
 * (type 0) or claps (type 1) to, this month (range 0 and 2) or in all (range 1), most first.
 */
private fun getUserArtistTotalList(call: Call): List<UserArtistData> {
    val kind = if (call.int("type") == 1) Record.CLAP else Record.VOTE
    return userArtists(call.store, call.long("seq") ?: 0, kind, call.int("range") != 1).page(call)
}

/**
 * The artists that account [seq] gave [kind] to: its total, its share of the artist's total in
 * percent, its rank among the artist's supporters, and for its own artist the days since it picked
 * it (as the clap lounge counts them); most first.
 */
private fun userArtists(store: Store, seq: Long, kind: String, monthly: Boolean): List<UserArtistData> {
    val records = store.given(kind, monthly)
    val account = store.accountBySeq(seq)
    val today = java.time.LocalDate.parse(Store.today())
    return records.filter { it.seq == seq }.map { it.code }.distinct().mapNotNull { code ->
        val artist = store.artist(code) ?: return@mapNotNull null
        val all = supporters(records, code)
        val total = all.first { it.first == seq }.second
        val per = Math.round(total * 1000.0 / all.sumOf { it.second }) / 10.0
        val days = account?.artist_date?.takeIf { account.code == code }
            ?.let { java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(it), today) + 1 } ?: 0
        UserArtistData(artist.pic, code, artist.name, total, per, days, denseRank(total, all.map { it.second }))
    }.sortedByDescending { it.total }
}

/** When the account with object id [id] was made: its first 8 hex digits are the seconds (Store.newId). */
private fun joined(id: String): String = id.take(8).toLongOrNull(16)
    ?.let { Store.now(java.time.Instant.ofEpochSecond(it)) } ?: ""

/**
 * RequestSingleData (the push token) -> {}: the account's token. A token that another open account
 * holds (one device, two accounts) answers error_duplicate_account, and stays with that account.
 */
private fun updatePushToken(call: Call): Any? {
    val token = call.need("data")
    val account = call.account
    if (call.store.accounts.any { it !== account && it.token == token && it.unregister_date == null })
        throw ApiError(400, "error_duplicate_account")
    account.token = token
    return null
}

/** The id that the app sends to take the profile photo away. */
const val NO_PIC = "000000000000000000000000"

/** ObjectIDData -> {}: the id of an uploaded photo (profile/{org,thumb}/<id>) becomes the profile's; NO_PIC removes it. */
private fun updateProfileImage(call: Call): Any? {
    val id = call.need("_id")
    call.account.pic = if (id == NO_PIC) null else id
    return null
}

/** RequestSingleData (the reason) -> {}: the account is closed today; its akey no longer signs in. */
private fun unregisterCustomer(call: Call): Any? {
    val account = call.account
    account.unregister_reason = call.need("data")
    account.unregister_date = Store.today()
    account.akey = null
    return null
}

/**
 * RequestSingleData (an artist code) -> UserCertificationData: what the signed-in account gave that
 * artist (Store.records) today, this month and in all, votes and claps apart.
 */
private fun getUserCertification(call: Call): UserCertificationData {
    val code = call.need("data")
    val seq = call.account.seq
    val today = Store.today()
    fun item(kind: String): UserCertificationItemData {
        val mine = call.store.records.filter { it.kind == kind && it.seq == seq && it.code == code }
        return UserCertificationItemData(
            mine.filter { it.date == today }.sumOf { it.count },
            mine.filter { it.date.take(7) == today.take(7) }.sumOf { it.count },
            mine.sumOf { it.count }
        )
    }
    return UserCertificationData(today.replace('-', '.'), item(Record.CLAP), item(Record.VOTE))
}
