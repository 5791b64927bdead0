/*
 * Holds a past vote record with its artist details and lets it be passed between Android
 * components as a Parcel. Every field is non-null, and the Parcel constructor reads the values
 * back in the exact order writeToParcel writes them.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class VoteHistoryData(
    var _id: String,
    var title: String,
    var index: String,
    var sdate: String,
    var edate: String,
    var goal: Long,
    var progress: Long,
    var artist_code: String,
    var artist_name: String,
    var artist_pic: String,
    var link: String
) :
    Parcelable {
    /**
     * Each string read uses !!, so a parcel holding a null string, or one read out of order,
     * throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * The order is five strings, two longs, then four strings; a new field must go in the same
     * position here and in the constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(title)
        parcel.writeString(index)
        parcel.writeString(sdate)
        parcel.writeString(edate)
        parcel.writeLong(goal)
        parcel.writeLong(progress)
        parcel.writeString(artist_code)
        parcel.writeString(artist_name)
        parcel.writeString(artist_pic)
        parcel.writeString(link)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework finds this companion by the name CREATOR to rebuild instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<VoteHistoryData> {
        override fun createFromParcel(parcel: Parcel): VoteHistoryData {
            return VoteHistoryData(parcel)
        }

        override fun newArray(size: Int): Array<VoteHistoryData?> {
            return arrayOfNulls(size)
        }
    }

}
