/*
 * Rebuilds a ClapCheerSectionData from two Longs read in write order: the first becomes total and
 * the second today.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

class ClapCheerSectionDataCreator : Parcelable.Creator<ClapCheerSectionData> {

    override fun createFromParcel(parcel: Parcel?): ClapCheerSectionData {
        // A null parcel throws a NullPointerException here.
        val p = parcel!!
        return ClapCheerSectionData(
            p.readLong(),
            p.readLong()
        )
    }

    override fun newArray(size: Int): Array<ClapCheerSectionData?> {
        return arrayOfNulls(size)
    }
}
