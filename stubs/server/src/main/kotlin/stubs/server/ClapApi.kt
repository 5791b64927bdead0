package stubs.server

import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/** The clap/ group of ApiService. A clap spends one point1 on the account's own artist. */
fun clapRoutes(): Map<String, Handler> = mapOf(
    "clap/getLoungeClap" to ::getLoungeClap,
    "clap/getPrepareClap" to { call -> prepare(call.store, call.account) },
    "clap/applyClap" to ::applyClap,
    "clap/getClapRankList" to ::getClapRankList,
    "clap/getClapRankUserList" to ::getClapRankUserList,
    "clap/getClapHistoryList" to ::getClapHistoryList,
)

/**
 * The rules of the clap rounds (one round a month): a tap batch moves the account's progress
 * toward [goal], which pays [bonus] point2; x5, x10 and "all" need levels [limit1], [limit2],
 * [limit3]; the first [cut] artists of a month win; the private board opens after
 * [private_day] days and [private_point] claps for the artist.
 */
data class ClapRound(
    var goal: Long = 50, var bonus: Int = 10,
    var limit1: Int = 2, var limit2: Int = 3, var limit3: Int = 5,
    var cut: Int = 3, var private_day: Long = 30, var private_point: Long = 1000
)

// Replies, shaped like the app's models.
data class LoungeClapData(
    val fan: Long, val m_day: Long, val m_clap_r: Long, val m_clap_t_r: Long, val m_clap: Long,
    val clap_r: Long, val clap: Long, val clap_t: Long, val point1: Long, val n_m: Int, val dday: String,
    val birth: Boolean, val lv: Int, val nu: Long, val bp: BoardPrivatePrepare, val ap: Boolean,
    val limit: Int, val like: Int, val total: Long, val today: Long
)
data class BoardPrivatePrepare(val day: Long, val point: Long, val my_day: Long, val my_point: Long, val active: Boolean, val msg: String)
data class ClapPrepareData(
    val pg: Long, val clap: Long, val point1: Long, val point2: Long, val goal: Long, val bonus: Int,
    val limit1: Int, val limit2: Int, val limit3: Int, val lv: Int
)
data class ClapRankData(val pic: String, val code: String, val name: String, val fan: Long, val clap: Long)
data class ClapRankRootData(val data: List<ClapRankData>, val nt: Int, val cut: Int, val dday: String)
data class ClapRankUserData(val seq: Long, val pic: String, val code: String, val name: String, val artist: String, val clap: Long, val lv: Int)
data class ClapHistoryData(val index: String, val total: Long, val artist_code: String, val artist_name: String, val artist_pic: String, val cut: Int)

/** The claps (Store.records) of [month] ("yyyy-MM"; null: all months), optionally of one artist. */
private fun Store.clapsOf(month: String?, code: String? = null) =
    records.filter { it.kind == Record.CLAP && (month == null || it.date.startsWith(month)) && (code == null || it.code == code) }

/** This month as the records date it ("yyyy-MM"). */
private fun thisMonth(): String = Store.today().take(7)

/** The end of this month's round, as the app reads it ("yyyy-MM-dd'T'HH:mm:ss"). */
private fun roundEnd(): String = YearMonth.parse(thisMonth()).atEndOfMonth().atTime(23, 59, 59).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)

/** The account's artist, or error_artist_not_selected. */
private fun artistOf(store: Store, account: Account) =
    store.artist(account.code) ?: throw ApiError(400, "error_artist_not_selected")

/** Cheers written for the artist [code] (its cheer board): in all and today. */
private fun cheers(store: Store, code: String): Pair<Long, Long> {
    val list = store.cheers.filter { it.code == code }
    return list.size.toLong() to list.count { it.adate.startsWith(Store.today()) }.toLong()
}

/** Each account's claps in [records]. */
private fun bySeq(records: List<Record>) = records.groupBy { it.seq }.mapValues { (_, r) -> r.sumOf { it.count } }

/** RequestSingleData -> LoungeClapData: the account's artist this month, and the account's place among its fans. */
private fun getLoungeClap(call: Call): LoungeClapData {
    val store = call.store
    val account = call.account
    val artist = artistOf(store, account)
    val month = thisMonth()
    val byArtist = store.artists.associate { a -> a.code to store.clapsOf(month, a.code).sumOf { it.count } }
    val mine = bySeq(store.clapsOf(month, artist.code))
    val all = bySeq(store.clapsOf(month))
    val today = LocalDate.parse(Store.today())
    val myDay = ChronoUnit.DAYS.between(account.artist_date?.let { LocalDate.parse(it) } ?: today, today) + 1
    val myPoint = store.clapsOf(null, artist.code).filter { it.seq == account.seq }.sumOf { it.count }
    val round = store.clapRound
    val bp = BoardPrivatePrepare(round.private_day, round.private_point, myDay, myPoint,
        myDay >= round.private_day && myPoint >= round.private_point, "")
    val (cheerTotal, cheerToday) = cheers(store, artist.code)
    return LoungeClapData(
        fan = store.fans(artist.code), m_day = myDay,
        m_clap_r = denseRank(mine[account.seq] ?: 0, mine.values), m_clap_t_r = denseRank(all[account.seq] ?: 0, all.values),
        m_clap = mine[account.seq] ?: 0, clap_r = denseRank(byArtist[artist.code] ?: 0, byArtist.values),
        clap = byArtist[artist.code] ?: 0, clap_t = store.clapsOf(null, artist.code).sumOf { it.count },
        point1 = account.point1, n_m = today.monthValue, dday = roundEnd(),
        birth = artist.birth.length >= 10 && artist.birth.substring(5) == Store.today().substring(5),
        lv = account.lv, nu = store.accounts.count { it.code == artist.code && it.artist_date == Store.today() }.toLong(),
        bp = bp, ap = true, limit = 10, like = 10, total = cheerTotal, today = cheerToday
    )
}

/** The account's clap state: its progress, its artist's claps this month, its points and the round's rules. */
private fun prepare(store: Store, account: Account): ClapPrepareData {
    val artist = artistOf(store, account)
    val r = store.clapRound
    return ClapPrepareData(account.pg, store.clapsOf(thisMonth(), artist.code).sumOf { it.count },
        account.point1, account.point2, r.goal, r.bonus, r.limit1, r.limit2, r.limit3, account.lv)
}

/**
 * RequestSingleData (the number of claps) -> ClapPrepareData: spends that many point1 on the
 * account's artist (a record, the point history and the clap mission M02 count them); progress
 * reaching the goal pays the bonus in point2 and starts again.
 */
private fun applyClap(call: Call): ClapPrepareData {
    val store = call.store
    val account = call.account
    val artist = artistOf(store, account)
    val count = call.need("data").toLongOrNull()?.takeIf { it > 0 } ?: throw ApiError(400, "error_invalid_request")
    if (count > account.point1) throw ApiError(400, "error_not_enough_point1")
    store.movePoint(account, POINT1, -count, REASON_CLAP)
    store.record(Record.CLAP, account.seq, artist.code, count)
    store.missionProgress(account, "B1", count)
    account.pg += count
    if (account.pg >= store.clapRound.goal) {
        store.movePoint(account, POINT2, store.clapRound.bonus.toLong(), REASON_CLAP)
        account.pg = 0
    }
    return prepare(store, account)
}

/** The month that a ranking call asks for ("yyyy-MM"): [index] (yyyyMM) if given, else this month; null for the total (type 1). */
private fun rankMonth(call: Call): String? =
    call.str("index")?.takeIf { it.length == 6 }?.let { it.take(4) + "-" + it.drop(4) }
        ?: if (call.int("type") == 1) null else thisMonth()

/** RequestClapRankData -> ClapRankRootData: every artist by claps in the month (or in total), a page of it. */
private fun getClapRankList(call: Call): ClapRankRootData {
    val store = call.store
    val month = rankMonth(call)
    val rows = store.artists.map { a ->
        ClapRankData(a.pic, a.code, a.name, store.fans(a.code), store.clapsOf(month, a.code).sumOf { it.count })
    }.sortedByDescending { it.clap }
    val next = YearMonth.parse(thisMonth()).plusMonths(1).monthValue
    return ClapRankRootData(rows.page(call), next, store.clapRound.cut, roundEnd())
}

/**
 * RequestClapRankData -> ClapRankUserData list: the users by claps in the month (or in total),
 * for every artist (type_user 0, each shown with its own artist) or for the artist [code] (type_user 1).
 */
private fun getClapRankUserList(call: Call): List<ClapRankUserData> {
    val store = call.store
    val code = if (call.int("type_user") == 1) call.need("code") else null
    return bySeq(store.clapsOf(rankMonth(call), code)).mapNotNull { (seq, claps) ->
        val user = store.accountBySeq(seq) ?: return@mapNotNull null
        val artist = store.artist(code ?: user.code)
        ClapRankUserData(seq, user.pic ?: "", artist?.code ?: "", user.nick, artist?.name ?: "", claps, user.lv)
    }.sortedByDescending { it.clap }.page(call)
}

/** RequestDataSkipLimit (an artist code or "") -> ClapHistoryData list: the winner of each past month, newest first; with a code, the months it won. */
private fun getClapHistoryList(call: Call): List<ClapHistoryData> {
    val store = call.store
    val code = call.str("data")?.takeIf { it.isNotEmpty() }
    return store.clapsOf(null).map { it.date.take(7) }.filter { it < thisMonth() }.distinct().sortedDescending()
        .mapNotNull { month ->
            val (artist, total) = store.artists.map { a -> a to store.clapsOf(month, a.code).sumOf { it.count } }
                .maxByOrNull { it.second } ?: return@mapNotNull null
            ClapHistoryData(month.replace("-", ""), total, artist.code, artist.name, artist.pic, store.clapRound.cut)
        }
        .filter { code == null || it.artist_code == code }.page(call)
}
