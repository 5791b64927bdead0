/*
 * Declares eight board kinds, BANNER through EVENT, as plain enum constants.
 */
package com.dalnolin.mmt._frame._main.board

enum class MainBoardType {
    BANNER,
    NOTICE,
    FREE,
    INFO,
    PLAY,
    CARD,
    CHALLENGE,
    EVENT;
}
