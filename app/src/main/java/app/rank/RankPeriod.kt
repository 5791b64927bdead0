package app.rank

/** The period of a ranking; its ordinal is what the server is sent. */
enum class RankPeriod {
    MONTHLY, TOTAL, DAILY_MONTHLY
}
