package stubs.server

import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

/** The artist/ group of ApiService. */
fun artistRoutes(): Map<String, Handler> = mapOf(
    "artist/getArtistList" to ::getArtistList,
    "artist/changeArtist" to ::changeArtist,
    "artist/requestArtist" to { call -> call.store.artistRequests += ArtistRequest(call.account.seq, call.need("data").trim()); null },
    "artist/getArtist" to ::getArtist,
    "artist/getArtistDonateRankList" to { call ->
        call.store.artists.sortedByDescending { it.dona }.page(call)
            .map { VoteRankData(it.pic, it.code, it.name, it.dona) }
    },
    "artist/getArtistFanRankList" to { call ->
        call.store.artists.map { it to call.store.fans(it.code) }.sortedByDescending { it.second }.page(call)
            .map { (artist, fans) -> MelviTixData(artist.pic, artist.code, artist.name, fans) }
    },
)

/** An artist that a user asked to be added (artist/requestArtist). */
data class ArtistRequest(var seq: Long = 0, var name: String = "")

/** RequestMelviTix -> MelviTixData list: the artists whose name holds the keyword, with their fans, a page of them. */
private fun getArtistList(call: Call): List<MelviTixData> {
    val store = call.store
    val keyword = call.str("keyword")?.trim() ?: ""
    return store.artists.filter { it.name.contains(keyword, ignoreCase = true) }
        .map { a -> MelviTixData(a.pic, a.code, a.name, store.accounts.count { it.code == a.code }.toLong()) }
        .drop(call.int("skip") ?: 0).take(call.int("limit") ?: Int.MAX_VALUE)
}

/** RequestSingleData (an artist code) -> {}: makes it the account's artist, from today. */
private fun changeArtist(call: Call): Any? {
    val account = call.account
    val artist = call.store.artist(call.need("data")) ?: throw ApiError(400, "error_artist_not_found")
    if (account.code != artist.code) {
        account.code = artist.code
        account.artist_date = Store.today()
    }
    return null
}

/** How many users picked the artist [code] (open accounts whose artist it is). */
fun Store.fans(code: String) = accounts.count { it.code == code && it.unregister_date == null }.toLong()

/** The records of [kind] (Record.VOTE, Record.CLAP), of this month only when [monthly]. */
fun Store.given(kind: String, monthly: Boolean): List<Record> {
    val month = Store.today().take(7)
    return records.filter { it.kind == kind && (!monthly || it.date.startsWith(month)) }
}

/** Supporters of artist [code] in [records]: account seq to what it gave, most first. */
fun supporters(records: List<Record>, code: String): List<Pair<Long, Long>> =
    records.filter { it.code == code }.groupBy { it.seq }.mapValues { (_, r) -> r.sumOf { it.count } }
        .toList().sortedByDescending { it.second }

/** The rank of [value] among [values] (equal values share a rank, the next one follows on); 0 for nothing. */
fun denseRank(value: Long, values: Collection<Long>): Long =
    if (value <= 0) 0 else values.filter { it > value }.distinct().size + 1L

/** One page (RequestSkipLimit's skip and limit) of a list. */
fun <T> List<T>.page(call: Call): List<T> = drop(call.int("skip") ?: 0).take(call.int("limit") ?: 20)

fun Account.toUserData() = UserData(seq, pic ?: "", nick, lv)

/**
 * RequestSingleData (an artist code) -> ArtistData: its votes and claps (Store.records), with its
 * rank among the artists and its top three supporters, in all and this month; the finished monthly
 * votes, past clap months and finished event votes it topped, the past days it was first or among
 * the first three (vote.dailies); its fans, donations, cheers, play posts and banner.
 */
private fun getArtist(call: Call): ArtistData {
    val store = call.store
    val artist = store.artist(call.need("data")) ?: throw ApiError(400, "error_artist_not_found")
    val code = artist.code
    fun byArtist(records: List<Record>) = records.groupBy { it.code }.mapValues { (_, r) -> r.sumOf { it.count } }
    fun top(kind: String, monthly: Boolean) = supporters(store.given(kind, monthly), code)
        .mapNotNull { store.accountBySeq(it.first)?.toUserData() }.take(3).toMutableList()
    fun winner(totals: List<Total>) = totals.filter { it.total > 0 }.maxByOrNull { it.total }?.code
    val votes = byArtist(store.given(Record.VOTE, false))
    val claps = byArtist(store.given(Record.CLAP, false))
    val fans = store.artists.associate { it.code to store.fans(it.code) }
    val clapWins = store.given(Record.CLAP, false).filter { it.date.take(7) < Store.today().take(7) }.groupBy { it.date.take(7) }
        .count { (_, month) -> winner(byArtist(month).map { (c, total) -> Total(c, total) }) == code }
    val days = store.vote.dailies.filter { it.ago > 0 }.map { day -> day.ranks.filter { it.total > 0 }.sortedByDescending { it.total } }
    val month = LocalDate.parse(Store.today()).month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
    return ArtistData(
        pic = artist.pic, code = code, name = artist.name, birth = artist.birth, nm = month, wiki = artist.wiki,
        fan = fans[code] ?: 0, fan_r = denseRank(fans[code] ?: 0, fans.values), cheer = store.cheers.count { it.code == code }.toLong(),
        clap_r = denseRank(claps[code] ?: 0, claps.values), clap_t = claps[code] ?: 0, clap_w = clapWins,
        clap_u = top(Record.CLAP, false),
        vote_r = denseRank(votes[code] ?: 0, votes.values), vote_t = votes[code] ?: 0,
        vote_w = store.monthlyVotes().count { it.status == 2 && winner(it.ranks) == code },
        play = store.posts.count { it.type == "PLAY" && it.code == code }.toLong(),
        vote_u = top(Record.VOTE, false), clap_m = top(Record.CLAP, true), vote_m = top(Record.VOTE, true),
        point1 = byArtist(store.given(Record.CLAP, true))[code] ?: 0, point2 = byArtist(store.given(Record.VOTE, true))[code] ?: 0,
        dona_t = artist.dona, dona_r = denseRank(artist.dona, store.artists.map { it.dona }),
        ev_w = store.vote.events.count { it.status == 2 && winner(it.ranks) == code },
        dw = days.count { day -> day.take(3).any { it.code == code } }.toLong(),
        dw1 = days.count { day -> day.firstOrNull()?.code == code }.toLong(), b = artist.b
    )
}
