/*
 * Holds one user's ranking row (sequence number, picture, code, name, artist, point and lv) and
 * moves it through an Android Parcel, with writeToParcel and CREATOR handling the seven
 * constructor values in the same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class VoteRankUserData(
    var seq: Long,
    var pic: String,
    var code: String,
    var name: String,
    var artist: String,
    var point: Long,
    var lv: Int
): Parcelable {
    /**
     * Declared in the body, so isBanner and rank are outside equals, hashCode and copy and are not
     * parcelled; an unparcelled copy starts with false and 0.
     */
    var isBanner: Boolean = false
    var rank: Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(seq)
        parcel.writeString(pic)
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(artist)
        parcel.writeLong(point)
        parcel.writeInt(lv)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VoteRankUserData> {
            override fun createFromParcel(parcel: Parcel): VoteRankUserData {
                // The reads follow the write order of Long, four Strings, Long and Int; a null
                // string throws a NullPointerException through the !! operator.
                return VoteRankUserData(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<VoteRankUserData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
