/*
 * Parcels an optional PreviousVoteData, writing an int flag first so the reader knows whether
 * nested fields follow.
 */
package com.dalnolin.mmt._frame._main.vote

import android.os.Parcel
import android.os.Parcelable
import com.dalnolin.mmt.network.model.PreviousVoteData

data class LoungeSectionVotePrev(
    var vote: PreviousVoteData?
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Flag 0 means vote is null and nothing else is written; flag 1 means PreviousVoteData's
        // fields follow directly after it.
        if (vote == null) {
            parcel.writeInt(0)
        }
        else {
            parcel.writeInt(1)
            vote?.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoungeSectionVotePrev> {
        override fun createFromParcel(parcel: Parcel): LoungeSectionVotePrev {
            // The flag is read first, and any nonzero value, not only 1, makes it read the nested
            // PreviousVoteData.
            return LoungeSectionVotePrev(if (parcel.readInt() == 0) null else PreviousVoteData.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<LoungeSectionVotePrev?> {
            return arrayOfNulls(size)
        }
    }
}
