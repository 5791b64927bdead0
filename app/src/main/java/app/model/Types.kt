package app.model

/** Which vote ranking a screen shows. */
enum class VoteRankType {
    MONTH, DAILY, TOTAL
}

/** The trades of the point shop; the ordinal is ItemTradeData.type. */
enum class TradeType {
    CASH_T_POINT1, CASH_T_POINT2, POINT2_T_POINT1
}

/** Whose clap ranking: all supporters, or the supporters of one artist. The ordinal is sent as type_user. */
enum class TargetUser {
    TOTAL, ARTIST
}

/** The notice popups that the user asked never to see again. */
class NoticeIgnoreList {
    var ignore_list: ArrayList<Long>? = null
}
