/*
 * Moves three balances through a Parcel as three longs. createFromParcel reads them back by
 * position, so its order must match writeToParcel's.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class CustomerPointData (
    var point1: Long,
    var point2: Long,
    var cash: Long
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeLong(point1)
            writeLong(point2)
            writeLong(cash)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object :  Parcelable.Creator<CustomerPointData> {
            override fun createFromParcel(parcel: Parcel): CustomerPointData {

                // Named arguments are evaluated top to bottom, so the reads run point1, point2,
                // cash, the same order as the writes.
                return CustomerPointData(
                    point1 = parcel.readLong(),
                    point2 = parcel.readLong(),
                    cash = parcel.readLong()
                )

            }

            override fun newArray(size: Int): Array<CustomerPointData?> = arrayOfNulls(size)
        }
    }
}
