/*
 * Rebuilds a BoardPrivatePrepare by reading four Longs, an Int flag and a String in exactly the
 * order writeToParcel wrote them.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

class BoardPrivatePrepareCreator : Parcelable.Creator<BoardPrivatePrepare> {

    override fun createFromParcel(parcel: Parcel?): BoardPrivatePrepare {
        val p = parcel!!
        // A null parcel, or a null msg string read back, throws a NullPointerException.
        return BoardPrivatePrepare(
            p.readLong(),
            p.readLong(),
            p.readLong(),
            p.readLong(),
            p.readInt() != 0,
            p.readString()!!
        )
    }

    override fun newArray(size: Int): Array<BoardPrivatePrepare?> {
        return arrayOfNulls(size)
    }
}
