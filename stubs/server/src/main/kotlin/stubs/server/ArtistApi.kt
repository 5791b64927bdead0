package stubs.server

import java.time.LocalDate
import java.time.ZoneId

/** The artist/ group of ApiService. */
fun artistRoutes(): Map<String, Handler> = mapOf(
    "artist/getArtistList" to ::getArtistList,
    "artist/changeArtist" to ::changeArtist,
    "artist/requestArtist" to { call -> call.store.artistRequests += ArtistRequest(call.account.seq, call.need("data").trim()); null },
)

/** An artist that a user asked to be added (artist/requestArtist). */
data class ArtistRequest(var seq: Long = 0, var name: String = "")

data class MelviTixData(val pic: String, val code: String, val name: String, val fan: Long)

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
        account.artist_date = LocalDate.now(ZoneId.of("Asia/Seoul")).toString()
    }
    return null
}
