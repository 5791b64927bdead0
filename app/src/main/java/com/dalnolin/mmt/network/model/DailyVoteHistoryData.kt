/*
 * Writes an optional ranked list of DailyVoteData and an index string to a Parcel. Each entry is
 * written and read by DailyVoteData's own code. index comes after the last entry, so the reader
 * has to read every entry before it reads index.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class DailyVoteHistoryData(var rank: List<DailyVoteData>?, var index: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // A flag of 0 means null. An empty list writes 1 and then a count of 0, and reads back
            // as an empty list.
            if(rank == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(rank!!.size)
                rank!!.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }

            writeString(index)

        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object :  Parcelable.Creator<DailyVoteHistoryData> {
            override fun createFromParcel(parcel: Parcel): DailyVoteHistoryData {
                var rank: ArrayList<DailyVoteData>? = null

                val isRank = parcel.readInt()

                if(isRank != 0) {
                    val count = parcel.readInt()
                    // The list is pre-sized to count. For example, a count of 3 reads three
                    // DailyVoteData records in a row.
                    rank = ArrayList(count)

                    for(index in 0 until count) {
                        rank.add(DailyVoteData.CREATOR.createFromParcel(parcel))
                    }

                }

                return DailyVoteHistoryData(
                    rank = rank,
                    index = parcel.readString()!!
                )

            }

            override fun newArray(size: Int): Array<DailyVoteHistoryData?> = arrayOfNulls(size)
        }
    }
}
