package stubs.server

import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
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

/** What [seq] gave the artist [code] in [month] ("yyyyMM"); a seed entry may give [ago] (months before this one) instead. */
data class Clap(var seq: Long = 0, var code: String = "", var month: String? = null, var ago: Int = 0, var count: Long = 0)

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

/** The app's clock: dates and months are Seoul's. */
private val SEOUL: ZoneId = ZoneId.of("Asia/Seoul")
private fun today(): LocalDate = LocalDate.now(SEOUL)
private val MONTH = DateTimeFormatter.ofPattern("yyyyMM")
private fun thisMonth(): String = YearMonth.now(SEOUL).format(MONTH)

/** The claps, each with its month ("yyyyMM"). */
fun Store.clapList(): List<Clap> = claps.onEach { if (it.month == null) it.month = YearMonth.now(SEOUL).minusMonths(it.ago.toLong()).format(MONTH) }

/** The claps of [month] (null: all months), optionally of one artist. */
private fun Store.clapsOf(month: String?, code: String? = null) =
    clapList().filter { (month == null || it.month == month) && (code == null || it.code == code) }

/** Accounts whose artist is [code]. */
private fun Store.fanAccounts(code: String) = accounts.filter { it.code == code }

/** 1 + how many have more than [mine]; 0 when [mine] is nothing. */
private fun rankOf(mine: Long, all: Collection<Long>) = if (mine < 1) 0L else 1L + all.count { it > mine }

/** The end of this month's round, as the app reads it ("yyyy-MM-dd'T'HH:mm:ss"). */
private fun roundEnd(): String = YearMonth.now(SEOUL).atEndOfMonth().atTime(23, 59, 59).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)

/** The account's artist, or error_artist_not_selected. */
private fun artistOf(store: Store, account: Account) =
    store.artist(account.code) ?: throw ApiError(400, "error_artist_not_selected")

/** Cheers written for the artist [code] (its cheer board): total and today's. */
private fun cheers(store: Store, code: String): Pair<Long, Long> {
    val list = store.cheers.filter { it.code == code }
    val day = today().toString()
    return list.size.toLong() to list.count { it.adate.startsWith(day) }.toLong()
}

/** RequestSingleData -> LoungeClapData: the account's artist this month, and the account's place among its fans. */
private fun getLoungeClap(call: Call): LoungeClapData {
    val store = call.store
    val account = call.account
    val artist = artistOf(store, account)
    val month = thisMonth()
    val byArtist = store.artists.associate { a -> a.code to store.clapsOf(month, a.code).sumOf { it.count } }
    val mineByUser = store.clapsOf(month, artist.code).groupBy { it.seq }.mapValues { e -> e.value.sumOf { it.count } }
    val allByUser = store.clapsOf(month).groupBy { it.seq }.mapValues { e -> e.value.sumOf { it.count } }
    val myClap = mineByUser[account.seq] ?: 0L
    val since = account.artist_date?.let { LocalDate.parse(it) } ?: today()
    val myDay = ChronoUnit.DAYS.between(since, today()) + 1
    val myPoint = store.clapsOf(null, artist.code).filter { it.seq == account.seq }.sumOf { it.count }
    val round = store.clapRound
    val bp = BoardPrivatePrepare(round.private_day, round.private_point, myDay, myPoint,
        myDay >= round.private_day && myPoint >= round.private_point, "")
    val (total, todayCheers) = cheers(store, artist.code)
    val fans = store.fanAccounts(artist.code)
    return LoungeClapData(
        fan = fans.size.toLong(), m_day = myDay,
        m_clap_r = rankOf(myClap, mineByUser.values), m_clap_t_r = rankOf(allByUser[account.seq] ?: 0L, allByUser.values),
        m_clap = myClap, clap_r = rankOf(byArtist[artist.code] ?: 0L, byArtist.values), clap = byArtist[artist.code] ?: 0L,
        clap_t = store.clapsOf(null, artist.code).sumOf { it.count }, point1 = account.point1,
        n_m = YearMonth.now(SEOUL).monthValue, dday = roundEnd(),
        birth = artist.birth.length >= 10 && artist.birth.substring(5) == today().toString().substring(5),
        lv = account.lv, nu = fans.count { it.artist_date == today().toString() }.toLong(), bp = bp, ap = true,
        limit = 10, like = 10, total = total, today = todayCheers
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
 * account's artist; reaching the goal pays the bonus in point2 and starts the progress again.
 */
private fun applyClap(call: Call): ClapPrepareData {
    val store = call.store
    val account = call.account
    val artist = artistOf(store, account)
    val count = call.need("data").toLongOrNull()?.takeIf { it > 0 } ?: throw ApiError(400, "error_invalid_request")
    if (count > account.point1) throw ApiError(400, "error_not_enough_point1")
    account.point1 -= count
    val month = thisMonth()
    val clap = store.clapList().find { it.seq == account.seq && it.code == artist.code && it.month == month }
        ?: Clap(account.seq, artist.code, month).also { store.claps += it }
    clap.count += count
    store.record(Record.CLAP, account.seq, artist.code, count)
    account.pg += count
    if (account.pg >= store.clapRound.goal) {
        account.point2 += store.clapRound.bonus
        account.pg = 0
    }
    return prepare(store, account)
}

/** The month that a ranking call asks for: [index] ("yyyyMM") if given, else this month; null for the total (type 1). */
private fun rankMonth(call: Call): String? =
    call.str("index")?.takeIf { it.isNotEmpty() } ?: if (call.int("type") == 1) null else thisMonth()

/** RequestClapRankData -> ClapRankRootData: every artist by claps in the month (or in total), a page of it. */
private fun getClapRankList(call: Call): ClapRankRootData {
    val store = call.store
    val month = rankMonth(call)
    val rows = store.artists.map { a ->
        ClapRankData(a.pic, a.code, a.name, store.fanAccounts(a.code).size.toLong(), store.clapsOf(month, a.code).sumOf { it.count })
    }.sortedByDescending { it.clap }
    val next = YearMonth.now(SEOUL).plusMonths(1).monthValue
    return ClapRankRootData(rows.page(call), next, store.clapRound.cut, roundEnd())
}

/**
 * RequestClapRankData -> ClapRankUserData list: the users by claps in the month (or in total),
 * for every artist (type_user 0) or for the artist [code] (type_user 1).
 */
private fun getClapRankUserList(call: Call): List<ClapRankUserData> {
    val store = call.store
    val code = if (call.int("type_user") == 1) call.need("code") else null
    return store.clapsOf(rankMonth(call), code).groupBy { it.seq }
        .mapNotNull { (seq, list) ->
            val user = store.accountBySeq(seq) ?: return@mapNotNull null
            val artist = store.artist(code ?: user.code)
            ClapRankUserData(seq, user.pic ?: "", artist?.code ?: "", user.nick, artist?.name ?: "", list.sumOf { it.count }, user.lv)
        }
        .sortedByDescending { it.clap }.page(call)
}

/** RequestDataSkipLimit (an artist code or nothing) -> ClapHistoryData list: the winner of each past month, newest first. */
private fun getClapHistoryList(call: Call): List<ClapHistoryData> {
    val store = call.store
    val code = call.str("data")?.takeIf { it.isNotEmpty() }
    val month = thisMonth()
    return store.clapList().mapNotNull { it.month }.filter { it < month }.distinct().sortedDescending()
        .mapNotNull { m ->
            val winner = store.artists.map { a -> a to store.clapsOf(m, a.code).sumOf { it.count } }.maxByOrNull { it.second }
                ?: return@mapNotNull null
            ClapHistoryData(m, winner.second, winner.first.code, winner.first.name, winner.first.pic, store.clapRound.cut)
        }
        .filter { code == null || it.artist_code == code }
        .page(call)
}

/** The page that the call's skip and limit name. */
