/*
 * Recreates PointData by reading three longs; the arguments are evaluated left to right, so they
 * match the write order point1, point2, cash.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

class PointDataCreator : Parcelable.Creator<PointData>{
    override fun createFromParcel(parcel: Parcel): PointData
            = PointData(parcel.readLong(), parcel.readLong(), parcel.readLong())

    override fun newArray(size: Int): Array<PointData?>  = arrayOfNulls(size)
}
