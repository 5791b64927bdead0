/*
 * Wraps a VoteData between two numeric fields and parcels all three in order, nesting VoteData's
 * own serialization in the middle.
 */
package com.dalnolin.mmt._frame._main.vote

import android.os.Parcel
import android.os.Parcelable
import com.dalnolin.mmt.network.model.VoteData

data class LoungeSectionVote(
    var point2: Long = 0,
    var vote: VoteData,
    var nm: Int = 0
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(point2)
        // VoteData writes its fields inline with no type tag or presence flag, so createFromParcel
        // must call VoteData.CREATOR at exactly this position.
        vote.writeToParcel(parcel, flags)
        parcel.writeInt(nm)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoungeSectionVote> {
        override fun createFromParcel(parcel: Parcel): LoungeSectionVote {
            return LoungeSectionVote(parcel.readLong(), VoteData.CREATOR.createFromParcel(parcel), parcel.readInt())
        }

        override fun newArray(size: Int): Array<LoungeSectionVote?> {
            return arrayOfNulls(size)
        }
    }
}
