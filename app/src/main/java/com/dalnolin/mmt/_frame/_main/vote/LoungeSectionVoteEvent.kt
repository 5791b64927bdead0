/*
 * Parcels a title and ev pair, always title first.
 */
package com.dalnolin.mmt._frame._main.vote

import android.os.Parcel
import android.os.Parcelable

data class LoungeSectionVoteEvent(
    var title : String,
    var ev: Int
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(ev)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoungeSectionVoteEvent> {
        override fun createFromParcel(parcel: Parcel): LoungeSectionVoteEvent {
            // title is non-null, so writeToParcel never writes null here; a null read at this
            // position makes the !! throw instead of building an object.
            return LoungeSectionVoteEvent(parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<LoungeSectionVoteEvent?> {
            return arrayOfNulls(size)
        }
    }
}
