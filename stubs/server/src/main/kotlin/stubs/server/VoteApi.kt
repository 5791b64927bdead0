package stubs.server

import com.google.gson.Gson
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/**
 * The vote/ and event/ groups of ApiService, with customer/updateReviewResult and the daily rank
 * history (artist/getDailyRankHistoryListV2). A vote spends the voter's point2 on an artist: it
 * moves the artist's total in the vote (and, for the running monthly vote, today's daily total
 * and the store's records, which the total rankings count) and the voter's own total in it.
 */
fun voteRoutes(): Map<String, Handler> = mapOf(
    "vote/getLoungeVote" to ::getLoungeVote,
    "vote/vote" to { call -> vote(call, call.store.monthlyVote(call.need("vid")), monthly = true) },
    "vote/getVoteRankList" to { call -> rankRoot(call, call.store.monthlyVote(call.need("vid")), call.bool("daily") == true) },
    "vote/getVoteRankUserList" to { call -> userRows(call.store, call.store.monthlyVote(call.need("vid")).users, call.str("code")).page(call) },
    "vote/getVoteTotalRankList" to { call -> totalRanks(call.store).page(call) },
    "vote/getVoteTotalRankUserList" to ::getVoteTotalRankUserList,
    "vote/getVoteDetail" to { call -> call.store.monthlyVote(call.need("_id")).toInfo(call.store) },
    "vote/getVoteHistoryList" to ::getVoteHistoryList,
    "vote/getDailyRankList" to { call -> rankRows(call.store, call.store.day(call.need("data"))?.ranks ?: mutableListOf()) },
    "artist/getDailyRankHistoryListV2" to ::getDailyRankHistoryList,
    "customer/updateReviewResult" to { call -> call.store.vote.review.remove(call.account.seq); null },
    "event/getEventVoteList" to ::getEventVoteList,
    "event/getEventVoteRankList" to { call -> rankRoot(call, call.store.event(call.need("vid")), false) },
    "event/getEventVoteDetail" to { call -> call.store.event(call.need("_id")).toInfo(call.store) },
    "event/voteEvent" to { call -> vote(call, call.store.event(call.need("vid")), monthly = false) },
)

/**
 * The vote data of the store (seed key "vote"): the daily totals of the running monthly vote, the
 * event votes, and the accounts to ask for a store review. The monthly votes are the store's
 * `votes` (Vote's fields), which other routes read too.
 */
class VoteStore {
    /** One entry a day; [Day.ago] counts days back from today (0: today). */
    var dailies: MutableList<Day> = mutableListOf()
    var events: MutableList<Vote> = mutableListOf()
    /** Seqs of the accounts that the lounge asks for a review, until they answer. */
    var review: MutableList<Long> = mutableListOf()
}

/**
 * A monthly or event vote: VoteData's fields, status 0 ready, 1 running, 2 finished; [ranks] the
 * artists' totals, [users] what each account gave each artist. A ready vote that the clap round
 * feeds names its [round] and how many artists go on to it ([cut]).
 */
data class Vote(
    var _id: String = "", var status: Int = 0, var title: String = "", var sub: String? = null,
    var banner: String? = null, var sdate: String = "", var edate: String = "", var goal: Long = 0,
    var link: String = "", var wimg: String = "", var detail: String = "", var vid: String? = null,
    var round: Int = 0, var cut: Int = 0,
    var ranks: MutableList<Total> = mutableListOf(), var users: MutableList<Given> = mutableListOf()
)

data class Total(var code: String = "", var total: Long = 0)
data class Given(var seq: Long = 0, var code: String = "", var point: Long = 0)
data class Day(var ago: Int = 0, var ranks: MutableList<Total> = mutableListOf())

// Replies, shaped like the app's models.
data class VoteContents(val name: String, val pic: String, val code: String, val total: Long, val b: String?)
data class VoteInfo(
    val _id: String, val status: Int, val title: String, val sub: String?, val banner: String?,
    val sdate: String, val edate: String, val goal: Long, val progress: Long, val link: String,
    val wimg: String, val detail: String, val vid: String?, val count: Long,
    val top: List<VoteContents>? = null, val my: VoteContents? = null, val my_rank: Int? = null
)
data class VoteRankRow(val pic: String, val code: String, val name: String, val total: Long)
data class VoteRankRoot(val point2: Long, val data: List<VoteRankRow>, val vote: VoteInfo)
data class VoteUserRow(val seq: Long, val pic: String, val code: String, val name: String, val artist: String, val point: Long, val lv: Int)
data class PreviousVote(val _id: String, val title: String, val name: String, val pic: String)
data class LoungeVoteReady(val cut: Int, val now: Int, val prev: Int, val sdate: String?, val index: String?)
data class LoungeVote(
    val now: VoteInfo?, val prev: PreviousVote?, val banner: Any?, val yd: List<VoteContents>,
    val ready: LoungeVoteReady?, val point2: Long, val rv: Boolean, val nm: Int, val ydate: String,
    val yindex: String, val nt: Long, val ev: Int, val iv: Boolean
)
data class VoteHistoryRow(
    val _id: String, val title: String, val index: String, val sdate: String, val edate: String,
    val goal: Long, val progress: Long, val artist_code: String, val artist_name: String,
    val artist_pic: String, val link: String
)
data class DailyArtist(val name: String, val pic: String, val code: String)
data class DailyHistory(val rank: List<DailyArtist>, val index: String)

private val gson = Gson()

/** Days are Seoul's, as the app counts them; a day's index is "yyyyMMdd". */
private val INDEX = DateTimeFormatter.ofPattern("yyyyMMdd")
private fun dayIndex(ago: Int): String = LocalDate.now(Store.SEOUL).minusDays(ago.toLong()).format(INDEX)

/** The monthly votes (the store's `votes`), read as Vote. */
fun Store.monthlyVotes(): List<Vote> = votes.map { gson.fromJson(it, Vote::class.java) }

private fun Store.monthlyVote(id: String) = monthlyVotes().find { it._id == id } ?: throw ApiError(400, "error_vote_not_found")

/** Writes [vote] back into the store's `votes`, keeping the fields that Vote doesn't know. */
private fun Store.save(vote: Vote) {
    val obj = votes.map { it.asJsonObject }.find { it.get("_id")?.asString == vote._id } ?: return
    gson.toJsonTree(vote).asJsonObject.entrySet().forEach { (key, value) -> obj.add(key, value) }
}

private fun Store.event(id: String) = vote.events.find { it._id == id } ?: throw ApiError(400, "error_vote_not_found")

/**
 * Runs the seed's votes in this month, as a server of the app does: the running monthly vote is
 * this month's (its first day 00:00:00 to its last day 23:59:59), and a running event ends at the
 * latest at the month's end.
 */
fun Store.runThisMonth() {
    val month = YearMonth.now(Store.SEOUL)
    val end = Store.time(month.atEndOfMonth().atTime(23, 59, 59))
    running()?.let { save(it.copy(sdate = Store.time(month.atDay(1).atStartOfDay()), edate = end)) }
    vote.events.filter { it.status == 1 && it.edate > end }.forEach { it.edate = end }
}

/** The daily view's vote ends at today's 23:59:59. */
private fun VoteInfo.daily(daily: Boolean) = if (daily) copy(edate = Store.time(LocalDate.now(Store.SEOUL).atTime(23, 59, 59))) else this

private fun Store.running() = monthlyVotes().find { it.status == 1 }

private fun Store.day(index: String) = vote.dailies.find { dayIndex(it.ago) == index }

private fun Store.todayTotals() = vote.dailies.find { it.ago == 0 } ?: Day(0).also { vote.dailies += it }

private fun MutableList<Total>.add(code: String, point: Long) {
    find { it.code == code }?.let { it.total += point } ?: add(Total(code, point))
}

/** Totals, highest first, as rows of artists that the store knows. */
private fun rankRows(store: Store, totals: List<Total>): List<VoteRankRow> =
    totals.sortedByDescending { it.total }.mapNotNull { t ->
        store.artist(t.code)?.let { VoteRankRow(it.pic, it.code, it.name, t.total) }
    }

/** The artist's banner (under FS_ARTIST_BANNER), null for none. */
private fun Artist.banner() = b.takeIf { it.isNotEmpty() }

/** 1 + how many distinct totals are higher (equal totals share a rank). */
private fun denseRankOf(mine: Long, all: List<Long>) = 1 + all.filter { it > mine }.distinct().size

private fun Vote.toInfo(store: Store, totals: List<Total> = ranks, my: String? = null): VoteInfo {
    val top = rankRows(store, totals).take(4).map { VoteContents(it.name, it.pic, it.code, it.total, store.artist(it.code)?.banner()) }
    val mine = my?.let { code -> store.artist(code) }?.let { artist ->
        VoteContents(artist.name, artist.pic, artist.code, totals.find { it.code == artist.code }?.total ?: 0, artist.banner())
    }
    return VoteInfo(
        _id, status, title, sub, banner, sdate, edate, goal, ranks.sumOf { it.total }, link, wimg, detail,
        vid, ranks.size.toLong(), top, mine, mine?.let { denseRankOf(it.total, totals.map { t -> t.total }) }
    )
}

/** RequestVoteRankData(vid, update, daily) -> VoteRankRootData: the artists, highest first. */
private fun rankRoot(call: Call, vote: Vote, daily: Boolean): VoteRankRoot {
    val totals = if (daily) call.store.todayTotals().ranks else vote.ranks
    return VoteRankRoot(call.account.point2, rankRows(call.store, totals), vote.toInfo(call.store).daily(daily))
}

/** RequestVote(code, vid, point): point2 of the account to the artist, while the vote runs; a monthly vote counts it for today too. */
private fun vote(call: Call, vote: Vote, monthly: Boolean): Any? {
    val store = call.store
    val account = call.account
    val code = call.need("code")
    val point = call.long("point") ?: 0
    if (store.artist(code) == null) throw ApiError(400, "error_invalid_request")
    if (vote.status != 1) throw ApiError(400, "error_vote_closed")
    if (point < 1) throw ApiError(400, "error_invalid_request")
    if (point > account.point2) throw ApiError(400, "error_vote_not_enough_point")
    store.movePoint(account, POINT2, -point, REASON_VOTE, vote.title)
    store.missionProgress(account, "B3")
    vote.ranks.add(code, point)
    vote.users.find { it.seq == account.seq && it.code == code }?.let { it.point += point }
        ?: vote.users.add(Given(account.seq, code, point))
    if (monthly) {
        store.todayTotals().ranks.add(code, point)
        store.record(Record.VOTE, account.seq, code, point)
        store.save(vote)
    }
    return null
}

/** What accounts gave artists, as rows (one per account and artist), most first; of artist [code] only when given. */
private fun userRows(store: Store, given: List<Given>, code: String?): List<VoteUserRow> =
    given.filter { code.isNullOrEmpty() || it.code == code }
        .groupBy { it.seq to it.code }.map { (key, list) -> Given(key.first, key.second, list.sumOf { it.point }) }
        .sortedByDescending { it.point }
        .mapNotNull { g ->
            val account = store.accountBySeq(g.seq) ?: return@mapNotNull null
            val artist = store.artist(g.code) ?: return@mapNotNull null
            VoteUserRow(account.seq, account.pic ?: "", artist.code, account.nick, artist.name, g.point, account.lv)
        }

/** RequestSkipLimit -> [VoteRankData]: the artists' vote totals of all time (the store's records). */
private fun totalRanks(store: Store): List<VoteRankRow> {
    val totals = mutableListOf<Total>()
    store.given(Record.VOTE, false).forEach { totals.add(it.code, it.count) }
    return rankRows(store, totals)
}

/** RequestVoteRankData(type: 0 this month, 1 all time; code) -> [VoteRankUserData] from the store's records. */
private fun getVoteTotalRankUserList(call: Call): List<VoteUserRow> {
    val given = call.store.given(Record.VOTE, call.int("type") == 0).map { Given(it.seq, it.code, it.count) }
    return userRows(call.store, given, call.str("code")).page(call)
}

/** RequestSingleBoolean(daily) -> LoungeVoteData. */
private fun getLoungeVote(call: Call): LoungeVote {
    val store = call.store
    val account = call.account
    val daily = call.bool("data") == true
    val votes = store.monthlyVotes()
    val running = votes.find { it.status == 1 }
    val now = running?.let { it.toInfo(store, if (daily) store.todayTotals().ranks else it.ranks, account.code).daily(daily) }
    val ready = if (running != null || votes.isEmpty()) null else votes.find { it.status == 0 }.let { next ->
        LoungeVoteReady(next?.cut ?: 0, next?.round ?: 0, (next?.round ?: 1) - 1, next?.sdate, next?.sdate?.take(7)?.replace("-", ""))
    }
    val prev = votes.filter { it.status == 2 }.maxByOrNull { it.edate }?.let { vote ->
        rankRows(store, vote.ranks).firstOrNull()?.let { PreviousVote(vote._id, vote.title, it.name, it.pic) }
    }
    val yesterday = store.vote.dailies.find { it.ago == 1 }
    val yd = rankRows(store, yesterday?.ranks ?: mutableListOf()).take(4).map { VoteContents(it.name, it.pic, it.code, it.total, null) }
    val events = store.vote.events
    return LoungeVote(
        now, prev, store.banners, yd, ready, account.point2, store.vote.review.contains(account.seq),
        (running ?: votes.firstOrNull())?.sdate?.substring(5, 7)?.toInt() ?: 0,
        LocalDate.now(Store.SEOUL).minusDays(1).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), dayIndex(1), 0,
        if (events.isEmpty()) -1 else events.count { it.status == 1 }, false
    )
}

/** RequestDataSkipLimit(data: an artist code or "") -> [VoteHistoryData]: finished votes, newest first; with a code, those it won. */
private fun getVoteHistoryList(call: Call): List<VoteHistoryRow> {
    val store = call.store
    val code = call.str("data")
    return store.monthlyVotes().filter { it.status == 2 }.sortedByDescending { it.edate }
        .mapNotNull { vote ->
            val winner = rankRows(store, vote.ranks).firstOrNull() ?: return@mapNotNull null
            VoteHistoryRow(
                vote._id, vote.title, vote.sdate.take(7).replace("-", ""), vote.sdate, vote.edate, vote.goal,
                vote.ranks.sumOf { it.total }, winner.code, winner.name, winner.pic, vote.link
            )
        }
        .filter { code.isNullOrEmpty() || it.artist_code == code }.page(call)
}

/** RequestDataSkipLimit(data: an artist code or "") -> [DailyVoteHistoryData]: past days' top four, newest first; with a code, the days it is among them. */
private fun getDailyRankHistoryList(call: Call): List<DailyHistory> {
    val store = call.store
    val code = call.str("data")
    return store.vote.dailies.filter { it.ago > 0 }.sortedBy { it.ago }
        .map { day -> DailyHistory(rankRows(store, day.ranks).take(4).map { DailyArtist(it.name, it.pic, it.code) }, dayIndex(day.ago)) }
        .filter { day -> code.isNullOrEmpty() || day.rank.any { it.code == code } }.page(call)
}

/** RequestDataSkipLimit(data: an artist code or "") -> [VoteData]: the event votes, latest first; with a code, the finished ones it won. */
private fun getEventVoteList(call: Call): List<VoteInfo> {
    val store = call.store
    val code = call.str("data")
    return store.vote.events.sortedByDescending { it.sdate }
        .filter { event -> code.isNullOrEmpty() || (event.status == 2 && rankRows(store, event.ranks).firstOrNull()?.code == code) }
        .page(call).map { it.toInfo(store) }
}
