/*
 * Holds point1, point2 and cash and writes them as three longs in that order, which
 * PointDataCreator reads back in the same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

// 사용자 소장석 정보
data class PointData (
        var point1: Long,
        var point2: Long,
        var cash: Long) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(point1)
        out.writeLong(point2)
        out.writeLong(cash)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PointData> = PointDataCreator()
    }
}
