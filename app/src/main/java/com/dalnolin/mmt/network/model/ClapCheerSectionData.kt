/*
 * Pairs a total and a today count and parcels them as two Longs, total first.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class ClapCheerSectionData(
    var total: Long,
    var today: Long
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * ClapCheerSectionDataCreator reads these two Longs back by position, so swapping them here
     * would silently exchange the values.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(total)
        out.writeLong(today)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClapCheerSectionData> = ClapCheerSectionDataCreator()
    }
}
