/*
 * Declares eight fixed vote menu kinds as enum constants.
 */
package com.dalnolin.mmt._frame._main.vote

enum class VoteMenuType {
    POINT,
    VOTE,
    VOTE_READY,
    PREV,
    HISTORY,
    BANNER,
    DAILY,
    EVENT
}
