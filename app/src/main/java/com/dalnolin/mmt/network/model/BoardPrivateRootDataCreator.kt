/*
 * Reads the size prefix, rebuilds each nested BoardPrivateData through its CREATOR, then reads the
 * remaining fields into a BoardPrivateRootData.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

class BoardPrivateRootDataCreator : Parcelable.Creator<BoardPrivateRootData> {

    override fun createFromParcel(parcel: Parcel?): BoardPrivateRootData {
        val p = parcel!!
        // A size of 0 gives an empty list and no nested reads.
        val size = p.readInt()
        val contents = ArrayList<BoardPrivateData>(size)
        (0 until size).forEach { _ ->
            contents.add(
                BoardPrivateData.CREATOR.createFromParcel(p)
            )
        }

        // These reads line up only after every nested entry has been consumed, and a null leader
        // throws through the !!.
        return BoardPrivateRootData(
            contents,
            p.readLong(),
            p.readLong(),
            p.readString()!!,
            p.readInt() != 0
        )
    }

    override fun newArray(size: Int): Array<BoardPrivateRootData?> {
        return arrayOfNulls(size)
    }
}
