/*
 * Declares two constants, HEADER and CLAP, with no other members.
 */
package com.dalnolin.mmt._frame._main.clap

enum class LoungeSectionClapKind {
    HEADER,
    CLAP
}
