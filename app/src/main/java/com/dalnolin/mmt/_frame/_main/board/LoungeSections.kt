package com.dalnolin.mmt._frame._main.board

import android.os.Parcelable
import com.dalnolin.mmt.network.model.MissionSummaryData

/** A section of the board lounge: its posts (list) and the board that its "more" opens (board_type). */
class LoungeSectionBoard(
    var title: String,
    var type: MainBoardType,
    var list: List<Parcelable>? = null,
    artistBoardType: ArtistBoardType? = null
) {
    var board_type = artistBoardType
}

/** The mission card of the point lounge. */
class LoungeSectionPointMission(mission: MissionSummaryData) {
    val data = mission
}

/** The free and purchase cards of the point lounge. */
class LoungeSectionPointPurchase
