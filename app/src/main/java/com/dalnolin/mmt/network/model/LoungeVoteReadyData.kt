/*
 * Parcels a small set of ready-state fields by writing cut, now, prev, sdate and index in order,
 * then reading them back in the same order in CREATOR.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class LoungeVoteReadyData(var cut: Int = 0, var now: Int = 0, var prev: Int = 0, var sdate: String? = null, var index: String?):Parcelable{

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(cut)
        out.writeInt(now)
        out.writeInt(prev)
        // Both strings may be null, and readString hands a null back unchanged.
        out.writeString(sdate)
        out.writeString(index)
    }

    companion object {
        @JvmField
        val CREATOR   = object : Parcelable.Creator<LoungeVoteReadyData> {
            override fun createFromParcel(parcel: Parcel): LoungeVoteReadyData {
                return LoungeVoteReadyData(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<LoungeVoteReadyData?> = arrayOfNulls(size)
        }
    }
}
