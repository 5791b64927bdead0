/*
 * Wraps a ranking result made of a point2 value, an optional list of VoteRankData and an optional
 * VoteData so it can be passed in an Android Parcel. writeToParcel writes point2, then for each
 * nullable part a 0 or 1 flag followed by its content. createFromParcel reads the same sequence
 * back and hands each nested value to that type's own CREATOR.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class VoteRankRootData(var point2: Long, var data: List<VoteRankData>?, var vote: VoteData?): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(point2)
        // a leading int marks whether the nullable value follows
        if(data == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            // The count goes before the items so the reader knows how many records to pull; a
            // two-item list writes 1, 2, then both entries.
            parcel.writeInt(data!!.size)
            for(item in data!!){
                item.writeToParcel(parcel, flags)
            }
        }
        if (vote == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // VoteData's own writer fills this part of the stream, so its CREATOR must read back
            // exactly what it writes, or nothing after it can be read correctly.
            vote!!.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VoteRankRootData> {
            override fun createFromParcel(parcel: Parcel): VoteRankRootData {
                val point2 = parcel.readLong()
                var data : ArrayList<VoteRankData>? = null
                if(parcel.readInt() == 0){
                    data = null
                }else{
                    val size = parcel.readInt()
                    data = ArrayList<VoteRankData>(size)
                    // For a stored empty list the size is 0, so 0..-1 is an empty range and an
                    // empty, non-null list comes back, kept apart from null by the flag.
                    for(i in 0..size-1){
                        data!!.add(com.dalnolin.mmt.network.model.VoteRankData.CREATOR.createFromParcel(parcel))
                    }
                }
                var vote : VoteData? = null
                if(parcel.readInt() == 0){
                    vote = null
                }else{
                    vote = com.dalnolin.mmt.network.model.VoteData.CREATOR.createFromParcel(
                        parcel
                    )
                }
                return VoteRankRootData(point2, data, vote)
            }

            override fun newArray(size: Int): Array<VoteRankRootData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
