package stubs.server

/** The service/ group of ApiService. */
fun serviceRoutes(): Map<String, Handler> = mapOf(
    "service/writeInquiry" to ::writeInquiry,
    "service/getInquiryList" to ::getInquiryList,
    "service/getPopupNoticeTarget" to { call ->
        val id = call.need("_id")
        call.store.notices.find { it._id == id } ?: throw ApiError(400, "error_notice_not_found")
    },
    "service/clickPopupCount" to ::clickPopupCount,
)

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

/** ObjectIDData (a banner's _id) -> {}: one more tap on that banner (its "clicks"). */
private fun clickPopupCount(call: Call): Any? {
    val id = call.need("_id")
    val banner = call.store.banners.map { it.asJsonObject }.find { it.get("_id")?.asString == id }
        ?: throw ApiError(400, "error_invalid_request")
    banner.addProperty("clicks", (banner.get("clicks")?.asLong ?: 0L) + 1)
    return null
}
