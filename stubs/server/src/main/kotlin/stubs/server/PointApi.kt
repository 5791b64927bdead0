package stubs.server

import com.google.gson.Gson
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.random.Random

/** The point/, mission/ and item/ groups of ApiService, and service/clickPopupCount. */
fun pointRoutes(): Map<String, Handler> = mapOf(
    "point/getLoungePoint" to ::getLoungePoint,
    "point/getPointRoulettePrepare" to { call -> roulettePrepare(call.store, call.account) },
    "point/getRoulette" to ::getRoulette,
    "point/reduceRoulette" to ::reduceRoulette,
    "point/getPointFreePrepare" to ::getPointFreePrepare,
    "point/validateRequestReward" to { call -> rewardItem(call.store, call.account, call.need("data")); null },
    "point/requestRewardV2" to ::requestReward,
    "point/buyPointFreePassTicket" to ::buyPass,
    "point/getPointPurchasePrepare" to ::getPointPurchasePrepare,
    "point/requestTradePoint" to ::requestTradePoint,
    "point/getHistoryPointList" to ::getHistoryPointList,
    "mission/getMissionList" to { call -> missionSummary(call.store, call.account) },
    "mission/requestMissionReward" to ::requestMissionReward,
    "mission/requestAllClearReward" to ::requestAllClearReward,
    "item/validatedPlayStorePayment" to ::validatePayment,
    "service/clickPopupCount" to ::clickPopupCount,
)

/**
 * The point data of the store (seed key "point"): the rules of the all-clear reward, the roulette,
 * the free points and the pass, the trade offers, and what each account did with them. The
 * missions and the products are the store's `missions` and `products`.
 */
class PointStore {
    /** This many mission rewards taken give [clearReward] point2, once. */
    var clearGoal: Long = 3
    var clearReward: Int = 100
    var missionState: MutableList<MissionState> = mutableListOf()
    var clearTaken: MutableList<Long> = mutableListOf()
    var roulette = RouletteRule()
    var spins: MutableList<Spin> = mutableListOf()
    var free: MutableList<FreeItem> = mutableListOf()
    var stamps: MutableList<Stamp> = mutableListOf()
    var pass = PassRule()
    var passes: MutableList<Pass> = mutableListOf()
    var trades: MutableList<Trade> = mutableListOf()
    var history: MutableList<History> = mutableListOf()
    /** Taps on banners by banner _id (service/clickPopupCount). */
    var clicks: MutableMap<String, Int> = mutableMapOf()
}

/** A mission of the store's `missions`. */
data class MissionDef(var code: String = "", var name: String = "", var goal: Long = 1, var reward: Int = 0)

/** One account's progress in a mission; [clear]: its reward was taken. */
data class MissionState(var seq: Long = 0, var code: String = "", var progress: Long = 0, var clear: Boolean = false)

/** A spin gives point1 [rewards] of the index the server draws (the app's REWARD_VALUE); then a wait of [delay] hours, which an ad may cut by [time] minutes once. */
data class RouletteRule(
    var delay: Int = 3,
    var time: Int = 30,
    var key: String = "roulette",
    var fdpass: Boolean = false,
    var rewards: List<Int> = listOf(50, 5, 10, 5, 20, 5, 15, 5)
)

/** An account's last spin: the wait ends at [next]; [reduced]: the wait was cut; [index]: the drawn index. */
data class Spin(var seq: Long = 0, var next: String = "", var reduced: Boolean = false, var index: Int = 0)

/** A free-point offer: an ad gives [point] of point1 (type 0) or point2 (type 1), [max] times, [wait] minutes apart. */
data class FreeItem(
    var _id: String = "",
    var type: Int = 0,
    var name: String = "",
    var max: Int = 5,
    var point: Long = 0,
    var wait: Int = 0,
    var key: String = "",
    var pass: Boolean = true,
    var fdpass: Boolean = false,
    var ads: Int = 0
)

/** The stamps of an account on a free-point offer: [pg] taken, the next one from [next]. */
data class Stamp(var seq: Long = 0, var _id: String = "", var pg: Int = 0, var next: String = "")

/** The ad-free pass: [price] cash for [range] days. */
data class PassRule(var price: Int = 10, var range: Int = 7)

data class Pass(var seq: Long = 0, var remain: String = "")

/** A trade offer: [type] is the app's TradeType ordinal; 1 of the source gives [ratio] of the target. */
data class Trade(var type: Int = 0, var ratio: Int = 1)

/**
 * A line of an account's point history: [kind] is the app's PointType ordinal (0 point1, 1 point2,
 * 2 cash), [action] 0 gained or 1 spent, [reason] an index of the app's point_reason array.
 */
data class History(
    var seq: Long = 0,
    var kind: Int = 0,
    var action: Int = 0,
    var reason: Int = 0,
    var value: Long = 0,
    var detail: String = "",
    var artist: String = "",
    var adate: String = ""
)

// The app's PointType ordinals and point_reason indexes.
const val POINT1 = 0
const val POINT2 = 1
const val CASH = 2
const val REASON_VOTE = 0
const val REASON_CLAP = 1
const val REASON_MISSION = 2
const val REASON_ALL_CLEAR = 3
const val REASON_ROULETTE = 4
const val REASON_AD = 5
const val REASON_PASS = 6
const val REASON_TRADE = 7
const val REASON_PURCHASE = 8

private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

fun timeText(t: LocalDateTime): String = t.format(TIME)
private fun passed(text: String) = text.isEmpty() || !LocalDateTime.parse(text, TIME).isAfter(LocalDateTime.now())

/** Moves [value] (negative: spends) of point [kind] of [account] and writes it into the history. */
fun Store.movePoint(account: Account, kind: Int, value: Long, reason: Int, detail: String = "") {
    when (kind) {
        POINT1 -> account.point1 += value
        POINT2 -> account.point2 += value
        else -> account.cash += value
    }
    point.history += History(
        account.seq, kind, if (value < 0) 1 else 0, reason, Math.abs(value), detail,
        artist(account.code)?.name ?: "", timeText(LocalDateTime.now())
    )
}

/** Adds [n] to [account]'s progress in the mission [code] (the screens where missions are done call this). */
fun Store.missionProgress(account: Account, code: String, n: Long = 1) {
    missionState(this, account, code).progress += n
}

private fun missionDefs(store: Store): List<MissionDef> = Gson().fromJson(store.missions, Array<MissionDef>::class.java).toList()

private fun missionState(store: Store, account: Account, code: String) =
    store.point.missionState.find { it.seq == account.seq && it.code == code }
        ?: MissionState(account.seq, code).also { store.point.missionState += it }

/** LoungePointData: the banners, the mission summary, the roulette; ads (the lounge's ad banner) unless a pass is active. */
private fun getLoungePoint(call: Call): LoungePointData {
    val store = call.store
    val account = call.account
    return LoungePointData(store.banners, missionSummary(store, account), roulettePrepare(store, account), activePass(store, account) == null)
}

/** MissionSummaryData: the missions with the account's progress; progress = rewards taken. */
private fun missionSummary(store: Store, account: Account): MissionSummaryData {
    val missions = missionDefs(store).map {
        val state = missionState(store, account, it.code)
        MissionData(it.goal, it.name, it.code, it.reward, state.progress, state.clear)
    }
    val end = timeText(LocalDateTime.now().toLocalDate().plusDays(1).atStartOfDay())
    return MissionSummaryData(
        store.point.clearGoal, missions.count { it.clear }.toLong(), end, account.seq in store.point.clearTaken,
        store.point.clearReward, missions, account.point1, account.point2
    )
}

/** RequestSingleData(code) -> CustomerPointData: a reached mission's reward in point1, once. */
private fun requestMissionReward(call: Call): CustomerPointData {
    val store = call.store
    val account = call.account
    val def = missionDefs(store).find { it.code == call.need("data") } ?: throw ApiError(400, "error_mission_not_found")
    val state = missionState(store, account, def.code)
    if (state.clear) throw ApiError(400, "error_mission_reward_done")
    if (state.progress < def.goal) throw ApiError(400, "error_mission_not_done")
    state.clear = true
    store.movePoint(account, POINT1, def.reward.toLong(), REASON_MISSION, def.name)
    return CustomerPointData(account.point1, account.point2, account.cash)
}

/** -> CustomerPointData: the all-clear reward in point2, once, when clearGoal rewards were taken. */
private fun requestAllClearReward(call: Call): CustomerPointData {
    val store = call.store
    val account = call.account
    val summary = missionSummary(store, account)
    if (summary.clear) throw ApiError(400, "error_mission_reward_done")
    if (summary.progress < summary.goal) throw ApiError(400, "error_mission_not_done")
    store.point.clearTaken += account.seq
    store.movePoint(account, POINT2, store.point.clearReward.toLong(), REASON_ALL_CLEAR)
    return CustomerPointData(account.point1, account.point2, account.cash)
}

private fun spin(store: Store, account: Account) = store.point.spins.find { it.seq == account.seq }

/** RoulettePrepare: active when the account's wait is over; reduce while a wait runs that wasn't cut. */
private fun roulettePrepare(store: Store, account: Account): RoulettePrepare {
    val rule = store.point.roulette
    val spin = spin(store, account)
    val active = spin == null || passed(spin.next)
    return RoulettePrepare(rule.delay, spin?.next ?: "", active, rule.key, rule.fdpass, !active && spin?.reduced == false, rule.time)
}

/** -> RequestSingleData(index): draws an index of the wheel, gives its reward in point1 and starts the wait. */
private fun getRoulette(call: Call): RequestSingleData {
    val store = call.store
    val account = call.account
    if (!roulettePrepare(store, account).active) throw ApiError(400, "error_roulette_wait")
    val rule = store.point.roulette
    val index = Random.nextInt(rule.rewards.size)
    val spin = spin(store, account) ?: Spin(account.seq).also { store.point.spins += it }
    spin.next = timeText(LocalDateTime.now().plusHours(rule.delay.toLong()))
    spin.reduced = false
    spin.index = index
    store.movePoint(account, POINT1, rule.rewards[index].toLong(), REASON_ROULETTE)
    return RequestSingleData(index.toString())
}

/** Cuts a running wait by the rule's time, once per wait. */
private fun reduceRoulette(call: Call): Any? {
    val store = call.store
    val prepare = roulettePrepare(store, call.account)
    if (!prepare.reduce) throw ApiError(400, "error_roulette_reduce")
    val spin = spin(store, call.account)!!
    spin.next = timeText(LocalDateTime.parse(spin.next, TIME).minusMinutes(store.point.roulette.time.toLong()))
    spin.reduced = true
    return null
}

private fun activePass(store: Store, account: Account) =
    store.point.passes.find { it.seq == account.seq && !passed(it.remain) }

private fun stamp(store: Store, account: Account, id: String) =
    store.point.stamps.find { it.seq == account.seq && it._id == id }
        ?: Stamp(account.seq, id).also { store.point.stamps += it }

/** The free-point offer [id], if the account may take its reward now. */
private fun rewardItem(store: Store, account: Account, id: String): FreeItem {
    val item = store.point.free.find { it._id == id } ?: throw ApiError(400, "error_reward_not_found")
    val stamp = stamp(store, account, id)
    if (stamp.pg >= item.max) throw ApiError(400, "error_reward_limit")
    if (!passed(stamp.next)) throw ApiError(400, "error_reward_wait")
    return item
}

/** LoungePointFreeData: the pass, the banners, the offers with the account's stamps, the balances. */
private fun getPointFreePrepare(call: Call): LoungePointFreeData {
    val store = call.store
    val account = call.account
    val active = activePass(store, account)
    val items = store.point.free.map {
        val stamp = stamp(store, account, it._id)
        PointFreePrepare(it._id, it.type, it.name, stamp.pg, it.max, it.point, stamp.next, it.key, it.pass, it.fdpass, it.ads)
    }
    val pass = PointFreePassData(store.point.pass.price, store.point.pass.range, active?.remain, active != null)
    return LoungePointFreeData(pass, store.banners, items, account.point1, account.point2, account.cash)
}

/** RequestRewardData(_id) -> RequestSingleData(points): an offer's reward and a stamp. */
private fun requestReward(call: Call): RequestSingleData {
    val store = call.store
    val account = call.account
    val item = rewardItem(store, account, call.need("_id"))
    val stamp = stamp(store, account, item._id)
    stamp.pg++
    stamp.next = if (item.wait > 0) timeText(LocalDateTime.now().plusMinutes(item.wait.toLong())) else ""
    store.movePoint(account, if (item.type == 0) POINT1 else POINT2, item.point, REASON_AD, item.name)
    return RequestSingleData(item.point.toString())
}

/** Buys the ad-free pass with cash. */
private fun buyPass(call: Call): Any? {
    val store = call.store
    val account = call.account
    val rule = store.point.pass
    if (activePass(store, account) != null) throw ApiError(400, "error_pass_active")
    if (account.cash < rule.price) throw ApiError(400, "error_pass_no_cash")
    store.movePoint(account, CASH, -rule.price.toLong(), REASON_PASS)
    val remain = timeText(LocalDateTime.now().plusDays(rule.range.toLong()))
    store.point.passes.removeIf { it.seq == account.seq }
    store.point.passes += Pass(account.seq, remain)
    return null
}

/** LoungePointPurchaseData: the banners, the trade offers, the products, the balances. */
private fun getPointPurchasePrepare(call: Call): LoungePointPurchaseData {
    val account = call.account
    return LoungePointPurchaseData(call.store.banners, call.store.point.trades, call.store.products, account.point1, account.point2, account.cash)
}

/** RequestTradePoint(type, point): spends point of the offer's source, gives point × ratio of its target. */
private fun requestTradePoint(call: Call): Any? {
    val store = call.store
    val account = call.account
    val trade = store.point.trades.find { it.type == call.int("type") } ?: throw ApiError(400, "error_trade_not_found")
    val point = call.long("point") ?: 0
    if (point < 1) throw ApiError(400, "error_invalid_request")
    // TradeType: 0 cash to point1, 1 cash to point2, 2 point2 to point1.
    val (from, to) = when (trade.type) {
        0 -> CASH to POINT1
        1 -> CASH to POINT2
        else -> POINT2 to POINT1
    }
    val balance = if (from == CASH) account.cash else account.point2
    if (point > balance) throw ApiError(400, if (from == CASH) "error_trade_no_cash" else "error_trade_no_point2")
    store.movePoint(account, from, -point, REASON_TRADE)
    store.movePoint(account, to, point * trade.ratio, REASON_TRADE)
    return null
}

/** RequestDataSkipLimit(data = kind) -> [HistoryPointData]: the account's history of that kind, newest first. */
private fun getHistoryPointList(call: Call): List<HistoryPointData> {
    val seq = call.account.seq
    val kind = call.str("data")?.toIntOrNull() ?: POINT1
    val skip = call.int("skip") ?: 0
    val limit = call.int("limit") ?: 20
    return call.store.point.history.filter { it.seq == seq && it.kind == kind }.asReversed()
        .drop(skip).take(limit)
        .map { HistoryPointData(it.action, it.reason, it.value, it.detail, it.artist, it.adate) }
}

/**
 * RequestPurchaseData(payload, _id): a purchase is valid only with the store's signed receipt,
 * which can't be had here: there is no store, so no purchase is valid and nothing is added.
 */
private fun validatePayment(call: Call): Any? {
    call.account
    call.need("payload")
    throw ApiError(400, "error_purchase_invalid")
}

/** ObjectIDData(_id): counts a tap on a banner. */
private fun clickPopupCount(call: Call): Any? {
    val id = call.need("_id")
    call.store.point.clicks[id] = (call.store.point.clicks[id] ?: 0) + 1
    return null
}
