/*
 * Carries a list of BoardPrivateData entries plus today, leader and joined fields, and writes them
 * to a Parcel that BoardPrivateRootDataCreator reads back in the same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class BoardPrivateRootData(
    var contents: List<BoardPrivateData>,
    var today: Long,
    var leader_seq: Long,
    var leader: String,
    var joined: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The list size goes first so the reader knows how many nested entries to read; with two
        // entries the layout is 2, entry, entry, then today.
        out.writeInt(contents.size)
        contents.forEach { data ->
            data.writeToParcel(out, flags)
        }
        out.writeLong(today)
        out.writeLong(leader_seq)
        out.writeString(leader)
        out.writeInt(if (joined) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BoardPrivateRootData> = BoardPrivateRootDataCreator()
    }
}
