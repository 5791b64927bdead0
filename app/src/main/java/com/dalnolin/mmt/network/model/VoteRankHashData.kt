/*
 * Carries the picture, code and name of a ranked item through an Android Parcel: writeToParcel
 * writes the three strings, and CREATOR reads them back in the same order to rebuild the object.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class VoteRankHashData(var pic: String, var code: String, var name: String): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pic)
        parcel.writeString(code)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VoteRankHashData> {
            override fun createFromParcel(parcel: Parcel): VoteRankHashData {
                // The reads must match the write order of pic, code, name; a null string throws a
                // NullPointerException through the !! operator.
                return VoteRankHashData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<VoteRankHashData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
