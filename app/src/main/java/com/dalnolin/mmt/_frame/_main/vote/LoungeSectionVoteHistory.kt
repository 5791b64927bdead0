/*
 * Parcels a single title string, which defaults to empty when no argument is passed.
 */
package com.dalnolin.mmt._frame._main.vote

import android.os.Parcel
import android.os.Parcelable

data class LoungeSectionVoteHistory(
    var title: String = ""
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoungeSectionVoteHistory> {
        override fun createFromParcel(parcel: Parcel): LoungeSectionVoteHistory {
            // The !! throws if this position holds null, which writeToParcel never writes because
            // title is non-null.
            return LoungeSectionVoteHistory(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<LoungeSectionVoteHistory?> {
            return arrayOfNulls(size)
        }
    }
}
