/*
 * Declares four board kinds as plain constants with no extra data.
 */
package com.dalnolin.mmt._frame._main.board

enum class MissionBoardType {
    BANNER,
    MISSION,
    FREE_PURCHASE,
    ROULETTE;
}
