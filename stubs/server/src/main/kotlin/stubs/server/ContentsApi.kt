package stubs.server

/**
 * The contents/ group of ApiService: the board lounge and lists, posts and replies, the cheer and
 * private boards and the artist pictures and banners; with the two artist/ writes of pictures and
 * banners, which belong to those lists.
 */
fun contentsRoutes(): Map<String, Handler> = mapOf(
    "contents/getLoungeBoardV2" to ::getLoungeBoard,
    "contents/getBoardContentsList" to ::getBoardContentsList,
    "contents/getBoardDetail" to ::getBoardDetail,
    "contents/writeReply" to ::writeReply,
    "contents/likeBoard" to ::likeBoard,
    "contents/deleteBoard" to ::deleteBoard,
    "contents/writeContents" to ::writeContents,
    "contents/getBoardCheerList" to ::getBoardCheerList,
    "contents/writeCheer" to ::writeCheer,
    "contents/getBoardPrivateListV4" to ::getBoardPrivateList,
    "contents/writePrivateV2" to ::writePrivate,
    "contents/pinBoardPrivate" to ::pinBoardPrivate,
    "contents/deleteBoardPrivate" to ::deleteBoardPrivate,
    "contents/getBoardPrivateLeaderList" to ::getBoardPrivateLeaderList,
    "contents/requestPrivateLeader" to ::requestPrivateLeader,
    "contents/deletePrivateLeader" to ::deletePrivateLeader,
    "contents/getBoardPrivateUserListV2" to ::getBoardPrivateUserList,
    "contents/getArtistPictureList" to { call -> pictureList(call, false) },
    "contents/getObroRenList" to { call -> pictureList(call, true) },
    "contents/getBoardArtistPictureDetail" to { call -> picture(call, false).toData(call.store, call.account.seq) },
    "contents/getBoardObroRenDetail" to { call -> picture(call, true).toData(call.store, call.account.seq) },
    "contents/likeBoardArtistPicture" to { call -> likePicture(call, false) },
    "contents/likeBoardObroRen" to { call -> likePicture(call, true) },
    "contents/deleteBoardArtistPicture" to { call -> deletePicture(call, false) },
    "contents/deleteBoardObroRen" to { call -> deletePicture(call, true) },
    "artist/writeArtistPicture" to { call -> writePicture(call, false) },
    "artist/writeObroRen" to { call -> writePicture(call, true) },
)

/** The app's ArtistBoardType, by ordinal (RequestBoardSkipLimit.type). */
val BOARD_TYPES = listOf("HELP", "NOTICE", "FREE", "INFO", "PLAY", "ARTIST", "ARTIST_INFO", "ARTIST_PICTURE", "ARTIST_PRIVATE")

/** The app's AppConstants.SIZE_MIN_TITLE and SIZE_MIN_CONTENTS. */
const val TITLE_MIN = 2
const val CONTENTS_MIN = 2

/** How many posts each section of the board lounge shows. */
const val LOUNGE_SECTION_SIZE = 5

// ---------------------------------------------------------------------------------------------
// Board lounge, lists, posts and replies
// ---------------------------------------------------------------------------------------------

/**
 * RequestBoardLounge -> LoungeBoardData: the banners and the newest posts of the notice, play, free
 * and info boards; f, i and p narrow free, info and play to the account's artist.
 */
private fun getLoungeBoard(call: Call): LoungeBoardData {
    val me = call.account
    val f = call.bool("f") ?: false
    val i = call.bool("i") ?: false
    val p = call.bool("p") ?: false
    fun section(type: String, mine: Boolean) = call.store.posts
        .filter { it.type == type && (!mine || it.code == (me.code ?: "")) }
        .sortedByDescending { it.adate }.take(LOUNGE_SECTION_SIZE).map { it.toData(call.store, me.seq) }
    return LoungeBoardData(
        call.store.banners, section("NOTICE", false), section("FREE", f), section("INFO", i), section("PLAY", p),
        f, i, p, 0, false
    )
}

/** RequestBoardSkipLimit -> [BoardContentsData]: one board (type), of one artist when code is set, newest first. */
private fun getBoardContentsList(call: Call): List<BoardContentsData> {
    val type = BOARD_TYPES.getOrNull(call.int("type") ?: -1) ?: throw ApiError(400, "error_invalid_request")
    val code = call.str("code") ?: ""
    val keyword = call.str("keyword") ?: ""
    return call.store.posts
        .filter { it.type == type && (code.isEmpty() || it.code == code) && it.title.contains(keyword, true) }
        .sortedByDescending { it.adate }
        .page(call).map { it.toData(call.store, call.account.seq) }
}

/** RequestBoardDetail -> BoardDetailData: the post and one page of its replies, newest first. */
private fun getBoardDetail(call: Call): BoardDetailData {
    val seq = call.account.seq
    val post = post(call.store, call.need("_id"))
    return BoardDetailData(post.toData(call.store, seq), post.replies.page(call).map { it.toData(call.store, seq) })
}

/** RequestWriteReply -> DataValue(the post's id, its reply count). */
private fun writeReply(call: Call): DataValue {
    val me = call.account
    val post = post(call.store, call.need("tid"))
    val text = call.need("contents").trim()
    post.replies.add(0, Reply(Store.newId(), text, Store.now(), me.seq))
    return DataValue(post._id, post.replies.size.toLong(), true)
}

/** RequestBoardAction -> DataValue(the post's or reply's id, its like count, whether the account likes it now). */
private fun likeBoard(call: Call): DataValue {
    val seq = call.account.seq
    val tid = call.need("tid")
    val likes = if (call.bool("reply") == true) reply(call.store, tid).second.likes else post(call.store, tid).likes
    val liked = toggle(likes, seq)
    return DataValue(tid, likes.size.toLong(), liked)
}

/**
 * RequestBoardAction -> DataValue: the writer deletes a post (its id) or a reply (the post's id and
 * its reply count).
 */
private fun deleteBoard(call: Call): DataValue {
    val seq = call.account.seq
    val tid = call.need("tid")
    if (call.bool("reply") == true) {
        val (post, reply) = reply(call.store, tid)
        if (reply.writer != seq) throw ApiError(400, "error_not_allowed")
        post.replies.remove(reply)
        return DataValue(post._id, post.replies.size.toLong(), true)
    }
    val post = post(call.store, tid)
    if (post.writer != seq) throw ApiError(400, "error_not_allowed")
    call.store.posts.remove(post)
    return DataValue(post._id, 0, true)
}

/**
 * RequestWriteContents -> ObjectIDData: a post of the account on board type (of artist code when it
 * is set) under the given id; pic holds only when the picture was uploaded under that id.
 */
private fun writeContents(call: Call): ObjectIDData {
    val me = call.account
    val type = call.str("type")?.takeIf { it in BOARD_TYPES } ?: throw ApiError(400, "error_invalid_request")
    val title = call.str("title")?.trim() ?: ""
    val contents = call.str("contents")?.trim() ?: ""
    val vid = call.str("vid") ?: ""
    if (title.length < TITLE_MIN) throw ApiError(400, "error_title_length")
    if (type != "PLAY" && contents.length < CONTENTS_MIN) throw ApiError(400, "error_contents_length")
    if (type == "PLAY" && vid.isEmpty()) throw ApiError(400, "error_invalid_request")
    val id = call.str("_id")?.takeIf { it.isNotBlank() } ?: Store.newId()
    val pic = call.bool("pic") == true && call.store.files.containsKey("contents/board/org/$id")
    call.store.posts += Post(id, type, call.str("code") ?: "", title, contents, Store.now(), me.seq, pic, vid)
    return ObjectIDData(id)
}

// ---------------------------------------------------------------------------------------------
// Cheer board
// ---------------------------------------------------------------------------------------------

/** RequestDataSkipLimit (data: the artist code, "" for the account's artist) -> [BoardCheerData], newest first. */
private fun getBoardCheerList(call: Call): List<BoardCheerData> {
    val me = call.account
    val code = call.str("data")?.takeIf { it.isNotEmpty() } ?: me.code ?: ""
    return call.store.cheers.filter { it.code == code }.sortedByDescending { it.adate }.page(call)
        .map { BoardCheerData(it._id, it.msg, it.adate, it.writer == me.seq, writer(call.store, it.writer)) }
}

/** RequestSingleData (the cheer) -> {}: a cheer of the account on its artist's board. */
private fun writeCheer(call: Call): Any? {
    val me = call.account
    val code = me.code ?: throw ApiError(400, "error_no_artist")
    call.store.cheers += Cheer(Store.newId(), code, call.need("data").trim(), Store.now(), me.seq)
    return null
}

// ---------------------------------------------------------------------------------------------
// Private board: the board of the account's artist (a code in the request opens another's)
// ---------------------------------------------------------------------------------------------

/**
 * RequestPrivateList -> BoardPrivateRootData: the pinned messages first, then the newest; keyword
 * narrows to messages or writers that contain it. With the board come its leader (the candidate
 * with the most likes), whether the account runs for leader, and how many members wrote today.
 */
private fun getBoardPrivateList(call: Call): BoardPrivateRootData {
    val me = call.account
    val store = call.store
    val code = call.str("code")?.takeIf { it.isNotEmpty() } ?: me.code ?: ""
    val keyword = call.str("keyword")?.trim() ?: ""
    val contents = store.privates.filter { it.code == code }
        .filter { keyword.isEmpty() || it.msg.contains(keyword, true) || nick(store, it.writer).contains(keyword, true) }
        .sortedWith(compareByDescending<PrivateMessage> { it.pin }.thenByDescending { it.adate })
        .page(call)
        .map { BoardPrivateData(it._id, it.msg, it.adate, it.writer == me.seq, it.pin, writer(store, it.writer)) }
    val leader = leader(store, code)
    val today = Store.today()
    val wroteToday = store.privates.filter { it.code == code && it.adate.startsWith(today) }.map { it.writer }.toSet()
    return BoardPrivateRootData(
        contents, wroteToday.size.toLong(), leader?.seq ?: 0, leader?.let { nick(store, it.seq) } ?: "",
        store.leaders.any { it.code == code && it.seq == me.seq }
    )
}

/** RequestPrivate -> {}: a message on the account's artist's board; target is the #word its push goes to. */
private fun writePrivate(call: Call): Any? {
    val me = call.account
    val code = me.code ?: throw ApiError(400, "error_no_artist")
    call.store.privates += PrivateMessage(Store.newId(), code, call.need("text").trim(), Store.now(), me.seq, false, call.str("target") ?: "")
    return null
}

/** RequestBoardPrivate -> DataValue(tid, 0, pin): the board's leader pins or unpins a message. */
private fun pinBoardPrivate(call: Call): DataValue {
    val me = call.account
    val message = privateMessage(call.store, call.need("tid"))
    if (leader(call.store, message.code)?.seq != me.seq) throw ApiError(400, "error_not_allowed")
    message.pin = call.bool("pin") ?: false
    return DataValue(message._id, 0, message.pin)
}

/** ObjectIDData -> DataValue(_id): the writer or the board's leader deletes a message. */
private fun deleteBoardPrivate(call: Call): DataValue {
    val me = call.account
    val message = privateMessage(call.store, call.need("_id"))
    if (message.writer != me.seq && leader(call.store, message.code)?.seq != me.seq) throw ApiError(400, "error_not_allowed")
    call.store.privates.remove(message)
    return DataValue(message._id, 0, true)
}

/** RequestSkipLimit -> [UserPrivateData]: the leader candidates of the account's artist, most likes first. */
private fun getBoardPrivateLeaderList(call: Call): List<UserPrivateData> {
    val me = call.account
    val store = call.store
    return store.leaders.filter { it.code == (me.code ?: "") }
        .sortedWith(compareByDescending<Leader> { it.likes.size }.thenBy { it.adate })
        .page(call).mapNotNull { leader ->
            store.accountBySeq(leader.seq)?.let {
                UserPrivateData(it.seq, it.pic ?: "", it.nick, it.lv, leader.adate, me.seq in leader.likes, leader.likes.size.toLong(), 0, it.seq == me.seq)
            }
        }
}

/** -> {}: the account runs for leader of its artist's board (again: no change). */
private fun requestPrivateLeader(call: Call): Any? {
    val me = call.account
    val code = me.code ?: throw ApiError(400, "error_no_artist")
    if (call.store.leaders.none { it.code == code && it.seq == me.seq }) call.store.leaders += Leader(me.seq, code, Store.now())
    return null
}

/** -> {}: the account withdraws from the leader race of its artist's board. */
private fun deletePrivateLeader(call: Call): Any? {
    val me = call.account
    call.store.leaders.removeAll { it.code == (me.code ?: "") && it.seq == me.seq }
    return null
}

/** RequestSkipLimit -> [UserPrivateData]: the members who wrote on the account's artist's board, latest writer first. */
private fun getBoardPrivateUserList(call: Call): List<UserPrivateData> {
    val me = call.account
    val store = call.store
    return store.privates.filter { it.code == (me.code ?: "") }
        .groupBy { it.writer }.map { (seq, list) -> seq to list.maxOf { it.adate } }
        .sortedByDescending { it.second }
        .page(call).mapNotNull { (seq, adate) ->
            store.accountBySeq(seq)?.let { UserPrivateData(it.seq, it.pic ?: "", it.nick, it.lv, adate, false, 0, 0, it.seq == me.seq) }
        }
}

// ---------------------------------------------------------------------------------------------
// Artist pictures and banners ([banner]: the banners, "ObroRen")
// ---------------------------------------------------------------------------------------------

/**
 * RequestBoardArtistPictureSkipLimit -> [BoardArtistPictureData]: of artist code (the account's
 * artist when empty), newest first, or with sort 1 the most liked first.
 */
private fun pictureList(call: Call, banner: Boolean): List<BoardArtistPictureData> {
    val me = call.account
    val code = call.str("code")?.takeIf { it.isNotEmpty() } ?: me.code ?: ""
    val list = call.store.pictures.filter { it.banner == banner && it.code == code }
    val sorted = if (call.int("sort") == 1) list.sortedWith(compareByDescending<Picture> { it.likes.size }.thenByDescending { it.adate })
    else list.sortedByDescending { it.adate }
    return sorted.page(call).map { it.toData(call.store, me.seq) }
}

/** ResponseObjectId -> DataValue(_id, like count, whether the account likes it now). */
private fun likePicture(call: Call, banner: Boolean): DataValue {
    val seq = call.account.seq
    val picture = picture(call, banner)
    val liked = toggle(picture.likes, seq)
    return DataValue(picture._id, picture.likes.size.toLong(), liked)
}

/** ResponseObjectId -> DataValue(_id): the writer deletes it, and its files. */
private fun deletePicture(call: Call, banner: Boolean): DataValue {
    val seq = call.account.seq
    val picture = picture(call, banner)
    if (picture.writer != seq) throw ApiError(400, "error_not_allowed")
    call.store.pictures.remove(picture)
    picturePaths(picture._id, banner).forEach { call.store.files.remove(it) }
    return DataValue(picture._id, 0, true)
}

/**
 * RequestWriteArtistPicture -> ObjectIDData: a picture (banner) of the account's artist under the
 * id whose image the app uploaded before (contents/artist/org/<id>, contents/artist_banner/<id>).
 */
private fun writePicture(call: Call, banner: Boolean): ObjectIDData {
    val me = call.account
    val code = me.code ?: throw ApiError(400, "error_no_artist")
    val id = call.need("_id")
    val title = call.str("title")?.trim() ?: ""
    if (title.length < TITLE_MIN) throw ApiError(400, "error_title_length")
    if (!call.store.files.containsKey(picturePaths(id, banner).first())) throw ApiError(400, "error_image_not_found")
    call.store.pictures += Picture(id, banner, code, title, Store.now(), me.seq)
    return ObjectIDData(id)
}

private fun picturePaths(id: String, banner: Boolean) =
    if (banner) listOf("contents/artist_banner/$id") else listOf("contents/artist/org/$id", "contents/artist/thumb/$id")

private fun picture(call: Call, banner: Boolean): Picture {
    val id = call.need("_id")
    return call.store.pictures.find { it._id == id && it.banner == banner } ?: throw ApiError(400, "error_contents_not_found")
}

// ---------------------------------------------------------------------------------------------
// Helpers
// ---------------------------------------------------------------------------------------------

/** Adds or removes [seq]; true when it is in the list afterwards. */
private fun toggle(likes: MutableList<Long>, seq: Long): Boolean =
    if (likes.remove(seq)) false else likes.add(seq)

private fun post(store: Store, id: String) = store.posts.find { it._id == id } ?: throw ApiError(400, "error_contents_not_found")

private fun reply(store: Store, id: String): Pair<Post, Reply> {
    for (post in store.posts) post.replies.find { it._id == id }?.let { return post to it }
    throw ApiError(400, "error_contents_not_found")
}

private fun privateMessage(store: Store, id: String) =
    store.privates.find { it._id == id } ?: throw ApiError(400, "error_contents_not_found")

/** The leader of artist [code]'s private board: its candidate with the most likes, the earliest on a tie. */
private fun leader(store: Store, code: String) =
    store.leaders.filter { it.code == code }.sortedWith(compareByDescending<Leader> { it.likes.size }.thenBy { it.adate }).firstOrNull()

private fun nick(store: Store, seq: Long) = store.accountBySeq(seq)?.nick ?: ""

private fun writer(store: Store, seq: Long): PostWriter {
    val account = store.accountBySeq(seq)
    return PostWriter(seq, account?.pic ?: "", account?.nick ?: "", account?.lv ?: 1)
}

private fun Post.toData(store: Store, me: Long) = BoardContentsData(
    _id, pic, title, contents, likes.size.toLong(), replies.size.toLong(), adate, "", vid,
    writer == me, me in likes, writer(store, writer), wimg, is_link
)

private fun Reply.toData(store: Store, me: Long) =
    BoardReplyData(_id, contents, likes.size.toLong(), adate, writer == me, me in likes, writer(store, writer))

private fun Picture.toData(store: Store, me: Long) = BoardArtistPictureData(
    _id, title, likes.size.toLong(), 0, adate, writer == me, me in likes, writer(store, writer)
)

// ---------------------------------------------------------------------------------------------
// Stored data (Store.posts, cheers, privates, leaders, pictures, videos)
// ---------------------------------------------------------------------------------------------

/**
 * A board post: [type] is its ArtistBoardType name, [code] the artist whose board it is on ("" for
 * the common board), [writer] an account seq, [likes] the seqs that like it, [replies] newest first.
 */
data class Post(
    var _id: String = "",
    var type: String = "FREE",
    var code: String = "",
    var title: String = "",
    var contents: String = "",
    var adate: String = "",
    var writer: Long = 0,
    var pic: Boolean = false,
    var vid: String = "",
    var wimg: String = "",
    var is_link: Boolean = false,
    var likes: MutableList<Long> = mutableListOf(),
    var replies: MutableList<Reply> = mutableListOf()
)

data class Reply(
    var _id: String = "",
    var contents: String = "",
    var adate: String = "",
    var writer: Long = 0,
    var likes: MutableList<Long> = mutableListOf()
)

/** A cheer on artist [code]'s cheer board. */
data class Cheer(var _id: String = "", var code: String = "", var msg: String = "", var adate: String = "", var writer: Long = 0)

/** A message on artist [code]'s private board; [target] is the #word its push went to ("" for none). */
data class PrivateMessage(
    var _id: String = "",
    var code: String = "",
    var msg: String = "",
    var adate: String = "",
    var writer: Long = 0,
    var pin: Boolean = false,
    var target: String = ""
)

/** A leader candidate [seq] of artist [code]'s private board since [adate]; [likes]: the seqs that back it. */
data class Leader(var seq: Long = 0, var code: String = "", var adate: String = "", var likes: MutableList<Long> = mutableListOf())

/** An artist picture, or with [banner] an artist banner, of artist [code]. Its image is stored under its id. */
data class Picture(
    var _id: String = "",
    var banner: Boolean = false,
    var code: String = "",
    var title: String = "",
    var adate: String = "",
    var writer: Long = 0,
    var likes: MutableList<Long> = mutableListOf()
)

/** A YouTube video that the stand-in's /oembed knows, with its title. */
data class Video(var vid: String = "", var title: String = "")

// ---------------------------------------------------------------------------------------------
// Replies, shaped like the app's models
// ---------------------------------------------------------------------------------------------

/** The app's UserData: a post's writer. */
data class PostWriter(val seq: Long, val pic: String, val name: String, val lv: Int)

data class DataValue(val _id: String, val value: Long, val flag: Boolean)

data class BoardContentsData(
    val _id: String, val pic: Boolean, val title: String, val contents: String, val like: Long, val reply: Long,
    val adate: String, val op: String, val vid: String, val is_my: Boolean, val is_like: Boolean,
    val writer: PostWriter, val wimg: String, val is_link: Boolean
)

data class BoardReplyData(
    val _id: String, val contents: String, val like: Long, val adate: String, val is_my: Boolean, val is_like: Boolean,
    val writer: PostWriter
)

data class BoardDetailData(val contents: BoardContentsData, val reply: List<BoardReplyData>)

data class LoungeBoardData(
    val banner: Any, val notice: List<BoardContentsData>, val free: List<BoardContentsData>,
    val info: List<BoardContentsData>, val play: List<BoardContentsData>,
    val f: Boolean, val i: Boolean, val p: Boolean, val ev: Int, val poff: Boolean
)

data class BoardCheerData(val _id: String, val msg: String, val adate: String, val is_my: Boolean, val writer: PostWriter)

data class BoardPrivateData(
    val _id: String, val msg: String, val adate: String, val is_my: Boolean, val pin: Boolean, val writer: PostWriter
)

data class BoardPrivateRootData(
    val contents: List<BoardPrivateData>, val today: Long, val leader_seq: Long, val leader: String, val joined: Boolean
)

data class UserPrivateData(
    val seq: Long, val pic: String, val name: String, val lv: Int, val adate: String?, val like: Boolean,
    val total: Long, val rank: Int, val is_my: Boolean
)

data class BoardArtistPictureData(
    val _id: String, val title: String, val like: Long, val reply: Long, val adate: String, val is_my: Boolean,
    val is_like: Boolean, val writer: PostWriter
)
