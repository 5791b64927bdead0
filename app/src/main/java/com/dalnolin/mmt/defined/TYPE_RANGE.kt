package com.dalnolin.mmt.defined

/** The range of a user vote ranking; its ordinal is sent as RequestVoteRankData.type. */
enum class TYPE_RANGE {
    MONTHLY, TOTAL
}
