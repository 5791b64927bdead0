package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * The stand-in's data, in memory. It starts as a copy of seed.json (its keys are these property
 * names) and the routes change it; tests may read and change it directly.
 */
class Store {
    var version = Version()
    /** While set, app/getVersionCheck answers error_server_maintenance and the app shows FS_DOCUMENTS. */
    var maintenance = false
    var accounts: MutableList<Account> = mutableListOf()
    var artists: MutableList<Artist> = mutableListOf()
    /** Popup notices, handed to the app at login (CustomerData.notice). */
    var notices: MutableList<Notice> = mutableListOf()
    /** The rules of the monthly clap rounds (ClapApi.kt); the claps themselves are records. */
    var clapRound = ClapRound()
    /** Artists that users asked to be added (artist/requestArtist). */
    var artistRequests: MutableList<ArtistRequest> = mutableListOf()
    /** What accounts gave artists, by day (votes and claps): rankings, profiles and certificates count them. */
    var records: MutableList<Record> = mutableListOf()
    /** What service/report received. */
    var reports: MutableList<Report> = mutableListOf()
    /** The inquiry chats: each account's questions and the answers to them. */
    var inquiries: MutableList<Inquiry> = mutableListOf()

    // Seed data of later routes, kept as plain JSON in the shapes of the app's models (see README).
    var banners = JsonArray()
    var votes = JsonArray()
    var missions = JsonArray()
    var products = JsonArray()

    /** Votes: the daily totals, the event votes, the review prompt (VoteApi.kt). */
    var vote = VoteStore()
    // The boards (ContentsApi.kt): posts with their replies, cheers, private-board messages and
    // leader candidates, artist pictures and banners; and the YouTube videos that /oembed knows.
    var posts: MutableList<Post> = mutableListOf()
    var cheers: MutableList<Cheer> = mutableListOf()
    var privates: MutableList<PrivateMessage> = mutableListOf()
    var leaders: MutableList<Leader> = mutableListOf()
    var pictures: MutableList<Picture> = mutableListOf()
    var videos: MutableList<Video> = mutableListOf()
    /** Points: missions' progress, roulette, free points, pass, trades, history (PointApi.kt). */
    var point = PointStore()

    /** Uploaded files by path under /fs/ (e.g. "profile/org/<id>"); they win over the shipped ones. */
    @Transient
    val files: MutableMap<String, ByteArray> = ConcurrentHashMap()

    fun accountByAkey(akey: String?) = if (akey.isNullOrEmpty()) null else accounts.find { it.akey == akey }
    fun accountByUid(uid: String) = accounts.find { it.uid == uid }
    fun accountByNick(nick: String) = accounts.find { it.nick == nick }
    fun accountBySeq(seq: Long) = accounts.find { it.seq == seq }
    fun artist(code: String?) = artists.find { it.code == code }

    /** Notes that account [seq] gave artist [code] [count] votes or claps ([kind]: Record.VOTE, Record.CLAP) today. */
    fun record(kind: String, seq: Long, code: String, count: Long) {
        records += Record(kind, seq, code, count, today())
    }

    fun nextSeq() = (accounts.maxOfOrNull { it.seq } ?: 0L) + 1

    companion object {
        private val counter = AtomicLong(System.nanoTime() and 0xffffffffffffL)

        /** The store as the module's seed.json describes it. */
        fun load(): Store {
            val text = Store::class.java.getResource("/seed.json")!!.readText()
            return Gson().fromJson(text, Store::class.java).apply { runThisMonth() }
        }

        /** A fresh object id: 24 hex digits, time first. */
        fun newId(): String = String.format("%08x%016x", System.currentTimeMillis() / 1000, counter.incrementAndGet())

        /** The app reads every time as Asia/Seoul wall-clock time, whatever its zone letter. */
        val SEOUL: java.time.ZoneId = java.time.ZoneId.of("Asia/Seoul")
        private val FORMAT = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        /** Today as yyyy-MM-dd (Seoul). */
        fun today(): String = now().take(10)

        /** Now (or [at]) in the app's date format, yyyy-MM-dd'T'HH:mm:ss.SSS'Z', as Seoul wall-clock time. */
        fun now(at: java.time.Instant = java.time.Instant.now()): String =
            time(java.time.LocalDateTime.ofInstant(at, SEOUL))

        /** The Seoul wall-clock time [at] in the app's date format. */
        fun time(at: java.time.LocalDateTime): String = at.format(FORMAT)

        /** A fresh account key (the akey header). */
        fun newAkey(): String = UUID.randomUUID().toString().replace("-", "")
    }
}

/** What app/getVersionCheck answers (AppVersionData); [update] says a newer build than [ver_code] is out. */
data class Version(
    var os: String = "android",
    var ver_code: Int = 0,
    var ver_name: String = "",
    var force: Boolean = false,
    var update: Boolean = false
)

/** A user. [uid] is the Kakao id, [code] the code of the chosen artist (null: none yet). */
data class Account(
    var _id: String = "",
    var akey: String? = null,
    var seq: Long = 0,
    var uid: String? = null,
    var did: String? = null,
    var email: String? = null,
    var nick: String = "",
    var gender: Int? = null,
    var age: Int? = null,
    var atype: Int? = null,
    var lv: Int = 1,
    var exp: Long = 0,
    var point1: Long = 0,
    var point2: Long = 0,
    var cash: Long = 0,
    var code: String? = null,
    /** The day ("yyyy-MM-dd") the account chose its artist; its clap progress toward the round's goal. */
    var artist_date: String? = null,
    var pg: Long = 0,
    var pic: String? = null,
    var push: Boolean = true,
    var token: String? = null,
    /** The advertising id (customer/updateADID). */
    var adid: String? = null,
    var block: Boolean = false,
    /** Set when the account was unregistered: login and signup answer error_customer_unregister_date<this>. */
    var unregister_date: String? = null,
    /** Why the account was unregistered (customer/unregisterCustomer). */
    var unregister_reason: String? = null
) {
    /** The exp that the next level needs. */
    val next: Long get() = lv * 1000L
}

/**
 * An artist; [pic] names its image under fs/contents/artist/{org,thumb}/, [b] its banner under
 * fs/contents/artist_banner/ ("" for none). [dona] is what fans donated, in units of 10,000 won.
 */
data class Artist(
    var code: String = "",
    var name: String = "",
    var pic: String = "",
    var birth: String = "",
    var wiki: String? = null,
    var b: String = "",
    var dona: Long = 0
)

/** A popup notice, in the shape of the app's NoticePopupData. */
data class Notice(
    var seq: Long = 0,
    var _id: String = "",
    var pic: String = "",
    var wimg: String = "",
    var tid: String? = null,
    var url: String? = null
)

/** One message of an inquiry chat: [seq] is the account's, [reply] marks an answer to it. */
data class Inquiry(
    var _id: String = "",
    var seq: Long = 0,
    var msg: String = "",
    var adate: String = "",
    var reply: Boolean = false
)

/** [count] votes or claps ([kind]) that account [seq] gave artist [code] on [date] (yyyy-MM-dd). */
data class Record(
    var kind: String = VOTE,
    var seq: Long = 0,
    var code: String = "",
    var count: Long = 0,
    var date: String = ""
) {
    companion object {
        const val VOTE = "vote"
        const val CLAP = "clap"
    }
}

/** A report (ReportData: [type] 0 post, 1 reply, 2 cheer, 3 user, 4 picture, 5 banner) sent by account [by]. */
data class Report(
    var type: Int = 0,
    var tid: String? = null,
    var seq: Long? = null,
    var msg: String = "",
    var by: Long = 0,
    var adate: String = ""
)
