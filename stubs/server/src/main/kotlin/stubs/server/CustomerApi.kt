package stubs.server

/** The customer/ group of ApiService. */
fun customerRoutes(): Map<String, Handler> = mapOf(
    "customer/login" to ::login,
    "customer/createAccount" to ::createAccount,
    "customer/checkNickname" to { call -> checkNick(call.store, call.str("data") ?: ""); null },
    "customer/updatePushToken" to ::updatePushToken,
    "customer/getProfile" to { call -> call.account.toProfileData() },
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
