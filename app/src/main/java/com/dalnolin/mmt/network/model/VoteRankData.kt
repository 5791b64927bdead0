/*
 * Holds one ranking entry (picture, code, name, total) and moves it through an Android Parcel,
 * with writeToParcel writing the four constructor values and CREATOR reading them back in the same
 * order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class VoteRankData(var pic: String, var code: String, var name: String, var total: Long): Parcelable {
    /**
     * Declared in the body, so rank, btop and index are left out of equals, hashCode and copy and
     * are not written to the parcel; a copy rebuilt by CREATOR has them at 0, false and 0.
     */
    var rank: Int = 0
    var btop: Boolean = false
    var index: Long = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pic)
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeLong(total)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VoteRankData> {
            override fun createFromParcel(parcel: Parcel): VoteRankData {
                // The reads follow the write order exactly, and a null string read here throws a
                // NullPointerException through the !! operator.
                return VoteRankData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<VoteRankData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
