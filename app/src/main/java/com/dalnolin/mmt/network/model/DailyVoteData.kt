/*
 * Writes a vote entry's name, pic and code to a Parcel as three strings and reads them back in the
 * same order. DailyVoteHistoryData uses it as the element type of its rank list.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class DailyVoteData(var name: String,var pic: String,var code: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(name)
            writeString(pic)
            writeString(code)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object :  Parcelable.Creator<DailyVoteData> {
            override fun createFromParcel(parcel: Parcel): DailyVoteData {

                // All three properties are non-null, so the writer never stores null, and each !!
                // asserts that when reading.
                return DailyVoteData(
                    name = parcel.readString()!!,
                    pic = parcel.readString()!!,
                    code = parcel.readString()!!
                )

            }

            override fun newArray(size: Int): Array<DailyVoteData?> = arrayOfNulls(size)
        }
    }
}
