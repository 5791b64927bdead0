/*
 * Holds one vote entry, with its optional top list, the user's own entry and rank, and lets it be
 * passed between Android components as a Parcel. The Parcel constructor reads values in exactly
 * the order writeToParcel writes them. Each nullable nested value is preceded by an int flag, 1
 * when present and 0 when absent. The CREATOR companion is what the framework calls to rebuild
 * instances.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class VoteData(
    var _id: String,
    var status: Int,
    var title: String? = null,
    var sub: String? = null,
    var banner: String? = null,
    var sdate: String? = null,
    var edate: String? = null,
    var goal: Long,
    var progress: Long,
    var link: String? = null,
    var wimg: String? = null,
    var detail: String? = "",
    var vid: String? = null,
    var count: Long,
    var top: ArrayList<VoteContentsData>? = null,
    var my: VoteContentsData? = null,
    var my_rank: Int? = null
) :
    Parcelable {

    /**
     * Declared outside the primary constructor, so the data class equals, hashCode and copy ignore
     * it, and writeToParcel never writes it; an unparcelled object is always true.
     */
    var isbanner = true

    /**
     * _id is read with !!, so a parcel whose first string is null throws NullPointerException
     * here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        if (parcel.readInt() == 0) null else {
            // For example, a top list of 3 is written as 1, 3, then three entries; the flag 1
            // selects this branch, size becomes 3 and three entries are read.
            val size = parcel.readInt()
            val list = ArrayList<VoteContentsData>(size)
            repeat(size) {
                list.add(VoteContentsData.CREATOR.createFromParcel(parcel))
            }
            list
        },
        if (parcel.readInt() == 0) null else VoteContentsData.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeInt(status)
        parcel.writeString(title)
        parcel.writeString(sub)
        parcel.writeString(banner)
        parcel.writeString(sdate)
        parcel.writeString(edate)
        parcel.writeLong(goal)
        parcel.writeLong(progress)
        parcel.writeString(link)
        parcel.writeString(wimg)
        parcel.writeString(detail)
        parcel.writeString(vid)
        parcel.writeLong(count)
        // Without these presence flags the constructor could not tell null from present, and every
        // later read would land on the wrong bytes.
        top?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (data in it) {
                data.writeToParcel(parcel, flags)
            }
        } ?: run {
            parcel.writeInt(0)
        }
        my?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
        my_rank?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    /**
     * 0 declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework finds this companion by the name CREATOR; newArray returns an array of nulls
     * for it to fill.
     */
    companion object CREATOR : Parcelable.Creator<VoteData> {
        override fun createFromParcel(parcel: Parcel): VoteData {
            return VoteData(parcel)
        }

        override fun newArray(size: Int): Array<VoteData?> {
            return arrayOfNulls(size)
        }
    }
}
