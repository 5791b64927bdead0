package app.ui.section

/** The rows of the artist page. */
enum class SectionType {
    HEADER, BANNER, NUMBER, WINNER, USER
}

data class SectionArtist(val title: String?, val type: SectionType, val index: Int)
