/*
 * Two kinds of section entry: a header or an artist.
 */
package com.dalnolin.mmt._frame.user.model

enum class SectionType {
    HEADER,
    ARTIST;
}
