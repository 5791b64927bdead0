/*
 * Parcels three ints and two nullable strings in declaration order. createFromParcel reads them
 * back by position, so reordering either side shifts every later field.
 */
package com.dalnolin.mmt._frame._main.vote

import android.os.Parcel
import android.os.Parcelable

/**
 * index has no default value, so every caller must pass it explicitly, even when the value is
 * null.
 */
data class LoungeSectionVoteReady (
        var cut: Int = 0,
        var now: Int = 0,
        var prev: Int = 0,
        var sdate: String? = null,
        var index: String?
) : Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cut)
        parcel.writeInt(now)
        parcel.writeInt(prev)
        // sdate and index may be null; writeString and readString keep null as null.
        parcel.writeString(sdate)
        parcel.writeString(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoungeSectionVoteReady> {
        override fun createFromParcel(parcel: Parcel): LoungeSectionVoteReady {
            return LoungeSectionVoteReady(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LoungeSectionVoteReady?> {
            return arrayOfNulls(size)
        }
    }
}
