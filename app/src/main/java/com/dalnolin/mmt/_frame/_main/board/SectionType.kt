package com.dalnolin.mmt._frame._main.board

/**
 * Stored in parcels by constant name, so renaming a constant breaks reading.
 */
enum class SectionType {
    BANNER,
    FREE,
    CHEER,
    PLAY,
    INFO,
    ARTIST_INFO;
}
