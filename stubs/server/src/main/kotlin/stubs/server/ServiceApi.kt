package stubs.server

/** The service/ group of ApiService. */
fun serviceRoutes(): Map<String, Handler> = mapOf(
    "service/report" to ::report,
)

/**
 * ReportData -> {}: the signed-in account reports a post (type 0, tid), a reply (1, tid), a cheer
 * (2, tid), a user (3, seq), an artist picture (4, tid) or an artist banner (5, tid), with a reason.
 */
private fun report(call: Call): Any? {
    val by = call.account.seq
    val type = call.int("type")?.takeIf { it in 0..5 } ?: throw ApiError(400, "error_invalid_request")
    val msg = call.need("msg")
    val report = if (type == 3) {
        val seq = call.long("seq")?.takeIf { call.store.accountBySeq(it) != null } ?: throw ApiError(400, "error_customer_not_found")
        Report(type, null, seq, msg, by, Store.now())
    } else {
        Report(type, call.need("tid"), null, msg, by, Store.now())
    }
    call.store.reports += report
    return null
}
