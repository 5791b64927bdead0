/*
 * Declares nine board kinds; SectionArtistBoard parcels these by constant name.
 */
package com.dalnolin.mmt._frame._main.board

enum class ArtistBoardType {
    HELP,
    NOTICE,
    FREE,
    INFO,
    PLAY,
    ARTIST,
    ARTIST_INFO,
    ARTIST_PICTURE,
    ARTIST_PRIVATE;
}
