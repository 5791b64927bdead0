package stubs.server

/** The service/ group of ApiService. */
fun serviceRoutes(): Map<String, Handler> = mapOf(
    "service/report" to ::report,
    "service/writeInquiry" to ::writeInquiry,
    "service/getInquiryList" to ::getInquiryList,
    "service/getPopupNoticeTarget" to { call ->
        val id = call.need("_id")
        call.store.notices.find { it._id == id } ?: throw ApiError(400, "error_notice_not_found")
    },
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

/** RequestSingleData (the question) -> {}: a new message of the account in its inquiry chat. */
private fun writeInquiry(call: Call): Any? {
    val seq = call.account.seq
    call.store.inquiries += Inquiry(Store.newId(), seq, call.need("data"), Store.now(), false)
    return null
}

/** RequestSkipLimit -> [InquiryData]: the account's chat, newest first, one page. */
private fun getInquiryList(call: Call): List<InquiryData> {
    val seq = call.account.seq
    return call.store.inquiries.filter { it.seq == seq }.sortedByDescending { it.adate }
        .drop(call.int("skip") ?: 0).take(call.int("limit") ?: 20).map { it.toInquiryData() }
}
