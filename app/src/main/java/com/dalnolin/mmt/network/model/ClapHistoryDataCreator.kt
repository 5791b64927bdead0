/*
 * Reads a ClapHistoryData back in declaration order: a String, a Long, three Strings and then an
 * Int.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

class ClapHistoryDataCreator : Parcelable.Creator<ClapHistoryData> {

    override fun createFromParcel(parcel: Parcel?): ClapHistoryData {
        val p = parcel!!
        // A null parcel, or any string read back as null, throws a NullPointerException through
        // !!.
        return ClapHistoryData(
            p.readString()!!,
            p.readLong(),
            p.readString()!!,
            p.readString()!!,
            p.readString()!!,
            p.readInt()
        )
    }

    override fun newArray(size: Int): Array<ClapHistoryData?> {
        return arrayOfNulls(size)
    }
}
